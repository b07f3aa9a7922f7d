/*
 * Runs the app's update flow as one process-wide instance. checkVersionUpdate registers a one-shot
 * answer listener with ZegoUpdate, starts the check, parses the JSON answer into updateInfo,
 * decides whether to offer the update and tells the CheckUpdateCallback. Failed checks are retried
 * with a doubling delay before giving up. Accepting the update dialog starts a download of the
 * APK, either straight from the target URL or from a URL resolved on a background thread. The
 * download listener's events are moved to the main thread, where the progress dialog is updated,
 * the installer is launched and the app exits.
 */
package com.zego.videoconference.model.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zego.appdc.update.ZegoUpdate;
import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.entry.EntryActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.utils.AlertDialogUtils;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.videoconference.utils.StorageUtils;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.widget.DownloadProgressDialog;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;
import com.zego.videoconference.utils.download.DownloadFileListener;
import com.zego.videoconference.utils.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZegoUpdateManager {
    private static final String TAG = "ZegoUpdateManager";

    /**
     * The single %s takes the app key; the response's final request URL, after OkHttp follows any
     * redirects, is what gets downloaded.
     */
    public static final String REQUEST_LATEST_APK_DOWNLOAD_URL = "https://www.pgyer.com/apiv2/app/installAPK" +
            "?_api_key=YOUR_PGYER_API_KEY" +
            "&appKey=%s";

    /**
     * Every download listener event is posted here, so dialog, toast and activity work runs on the
     * main thread whichever thread the listener is called from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ZegoUpdateManager() {
    }

    /**
     * Holder idiom: the instance is created lazily and once, guarded by the JVM's class
     * initialization.
     */
    private static final class Holder {
        private static final ZegoUpdateManager INSTANCE = new ZegoUpdateManager();
    }

    public static ZegoUpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    private AlertDialog mUpdateDialog;
    private DownloadProgressDialog mDownloadProgressDialog;
    private boolean mHasNewVersion;
    private boolean mIsDownloading;
    private DownloadFileListener downloadFileListener;
    private UpdateInfo updateInfo;
    private CheckUpdateCallback updateCallback;
    /**
     * Becomes true once a check has ended, whether it succeeded or gave up; isCheckUpdateSuccessed
     * tells which.
     */
    private boolean isUpdateChecked;
    private boolean isCheckUpdateSuccessed;
    /**
     * Doubled before each retry, so retries wait 400, 800 and 1600 ms; the next doubling to 3200
     * ends retrying. It is only ever doubled, so a later checkVersionUpdate call continues from
     * the value left here.
     */
    private long retryTime = 200;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void checkVersionUpdate() {
        // The listener is registered before checkUpdate so the answer has a receiver; every final
        // branch below unregisters it by passing null.
        ZegoUpdate.getInstance().registerCallback((seq, errorCode, updateInfoJson) -> {
            Logger.printLog(TAG, "IZegoUpdateCallback onCheckUpdate() seq = " + seq
                    + ", errorCode = " + errorCode
                    + ", updateInfoJson = " + updateInfoJson
            );
            if (errorCode == 0) {
                isCheckUpdateSuccessed = true;
                isUpdateChecked = true;
                try {
                    // On malformed JSON the exception is swallowed and updateInfo keeps its
                    // previous value, which is null if no answer was parsed before.
                    updateInfo = new Gson().fromJson(updateInfoJson, UpdateInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (updateInfo != null) {
                    // A forced update is always offered. An optional one is held back when its
                    // target version equals the version code stored in preferences and that stored
                    // time is at most 3 days (259,200,000 ms) old.
                    if (updateInfo.isForceUpdate()) {
                        mHasNewVersion = true;
                    } else {
                        // 如果跟历史记录的版本一样，并且已操作小于3天
                        if (SharedPreferencesUtil.getInstance().getLastDetectVersionCode().equals(String.valueOf(updateInfo.getTargetVersion())) &&
                                System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLastDetectTime() <= 3L * 24L * 60L * 60L * 1000L) {
                            mHasNewVersion = false;
                        } else {
                            mHasNewVersion = true;
                        }
                    }
                }
                // The callback fires before the dialog decision, so a listening screen sees the
                // final mHasNewVersion value.
                if (updateCallback != null) {
                    updateCallback.onCheckUpdate();
                }
                if (hasNewVersion()) {
                    Activity currentActivity = VideoConferenceApplication.getAppApplication().getCurrentActivity();
                    // The dialog is not shown over the meeting, splash or entry screens, nor when
                    // no activity is current.
                    if (currentActivity != null && !(currentActivity instanceof MeetingActivity) && !(currentActivity instanceof SplashActivity) &&
                            !(currentActivity instanceof EntryActivity)) {
                        showUpdateDialog(currentActivity);
                    }
                }
                ZegoUpdate.getInstance().registerCallback(null);
            } else {
                // A failed answer schedules one more checkUpdate call after the doubled delay
                // instead of notifying, keeping the same listener registered.
                retryTime *= 2;
                // 超过 1600 毫秒不再重试
                if (retryTime <= 1600) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the task ends the Timer's thread after this single
                            // run.
                            timer.cancel();
                            ZegoUpdate.getInstance().checkUpdate(1);
                        }
                    }, retryTime);
                } else {
                    // Out of retries: the check counts as finished but unsuccessful, and the
                    // callback fires once.
                    isCheckUpdateSuccessed = false;
                    isUpdateChecked = true;
                    if (updateCallback != null) {
                        updateCallback.onCheckUpdate();
                    }
                    ZegoUpdate.getInstance().registerCallback(null);
                }
            }
        });

        int checkResult = ZegoUpdate.getInstance().checkUpdate(1);

        // A return of 0 from checkUpdate is handled here as a finished, unsuccessful check with
        // the listener removed, without waiting for an answer.
        if (checkResult == 0) {
            isUpdateChecked = true;
            isCheckUpdateSuccessed = false;
            if (updateCallback != null) {
                updateCallback.onCheckUpdate();
            }
            ZegoUpdate.getInstance().registerCallback(null);
        }

    }

    public boolean isUpdateChecked() {
        return isUpdateChecked;
    }

    public boolean isCheckUpdateSuccessed() {
        return isCheckUpdateSuccessed;
    }

    public void setUpdateCallback(CheckUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public boolean hasNewVersion() {
        return mHasNewVersion;
    }

    /**
     * The update type of the last check's answer, 0 before an answer.
     */
    public int getUpdateType() {
        return updateInfo == null ? 0 : updateInfo.getUpdateType();
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.mHasNewVersion = hasNewVersion;
    }

    /**
     * 开始下载 apk
     */
    public void startDownloadApk(final Activity activity) {
        // Clears the stored version record before downloading.
        SharedPreferencesUtil.getInstance().clearCacheVersion();
        // Precondition: updateInfo must be set by a successful check, or this and the later
        // updateInfo reads throw NullPointerException.
        String targetFileUrl = updateInfo.getTargetFileUrl();
        mIsDownloading = true;
        showDownloadDialog(activity);

        // Set before the download starts because startDownload and the request thread read
        // downloadFileListener when reporting.
        setDownloadFileListener(new DownloadFileListener() {
            @Override
            public void downloadFailed(int failedCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsDownloading = false;
                        dismissDownloadDialog();
                        // Code 1 comes from the URL request thread on connection failure and
                        // offers the browser instead; code 2 means external storage is
                        // unavailable.
                        if (failedCode == 1) {
                            Activity currentActivity = VideoConferenceApplication.getAppApplication().getCurrentActivity();
                            AlertDialogUtils.showUpdateFailedDialog(currentActivity, new AlertDialogUtils.OnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    downloadFromBrowser(currentActivity, targetFileUrl);
                                    exitAppIfForceUpdate();
                                }

                                @Override
                                public void onNegativeClick() {
                                    exitAppIfForceUpdate();
                                }
                            });
                        } else {
                            ToastUtils.showCenterToast(R.string.sdcard_not_available);
                            exitAppIfForceUpdate();
                        }

                    }
                });
            }

            @Override
            public void downloadSuccess(final Uri uri) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsDownloading = false;
                        dismissDownloadDialog();

                        boolean result = false;

                        File file = new File(StorageUtils.getDownloadFolder(), getApkFileName(updateInfo.getTargetVersionName()));
                        if (file.exists() && file.length() > 0) {
                            result = installAPK(uri.getPath(), activity);
                        } else {
                            ToastUtils.showCenterToast(R.string.download_failed);
                        }
                        if (result) {
                            // The 500 ms delay lets the installer activity start before the app
                            // exits.
                            mainHandler.postDelayed(() -> {
                                //app 跳转安装 apk 后，退出应用
                                ZegoApiManager.getInstance().exitApp();
                            }, 500);
                        } else {
                            exitAppIfForceUpdate();
                        }

                        Logger.printLog(TAG, "downloadSuccess,installAPK: " + result);
                    }
                });
            }

            @Override
            public void onProgressUpdate(final Integer... progress) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadProgressDialog != null) {
                            mDownloadProgressDialog.setProgressBarProgress(progress[0]);
                        }
                    }
                });
            }
        });

        // A URL ending in .apk is fetched directly; any other is resolved by a network request off
        // the main thread.
        if (targetFileUrl.endsWith(".apk")) {
            startDownload(targetFileUrl);
        } else {
            Logger.printLog(TAG, "startDownloadApk() error url targetFileUrl = " + targetFileUrl);
            new RequestLatestApkDownloadUrlThread().start();
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, normally a browser.
     */
    private void downloadFromBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction("android.intent.action.VIEW");
        activity.startActivity(intent);
    }

    /**
     * A failed download ends the app only when the update is forced; after an optional one the
     * old version stays usable.
     */
    private void exitAppIfForceUpdate() {
        if (updateInfo.isForceUpdate()) {
            ZegoApiManager.getInstance().exitApp();
        }
    }

    public void setDownloadFileListener(DownloadFileListener listener) {
        this.downloadFileListener = listener;
    }

    private String getApkFileName(String version) {
        return "com.zego.galtalin" + version + ".apk";
    }

    private void startDownload(String url) {
        // Without mounted external storage the failure is reported at once with code 2 on the
        // calling thread; the listener then posts it to the main thread.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Downloader.getInstance().startOkHttpDownload(url, StorageUtils.getDownloadFolder(),
                    getApkFileName(updateInfo.getTargetVersionName()), downloadFileListener);
        } else {
            if (downloadFileListener != null) {
                // 2: 存储不可用
                downloadFileListener.downloadFailed(2);
            }
        }
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Returns true only once the install activity is launched; an empty path, a missing file or
     * any Throwable from the launch returns false.
     */
    private boolean installAPK(String filePath, Activity activity) {
        Logger.printLog(TAG, "installAPK() called with: filePath = [" + filePath + "], activity = [" + activity + "]");
        try {
            if (ZegoJavaUtil.isStringEmpty(filePath)) {
                return false;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 the APK is passed as a content Uri, so the installer needs a read grant
            // for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0 以上的版本（含 7.0）
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(getPathUri(activity, filePath), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取对应文件所在 Uri 地址
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return 获取的 uri 地址
     */
    public static Uri getPathUri(Context context, String filePath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0 以上的版本（含 7.0）
            // From API 24 a file Uri may not leave the app, so FileProvider builds a content Uri;
            // the authority must match a provider declared as package name plus .fileProvider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        return uri;
    }

    /**
     * 下载中显示的弹窗
     */
    public void showDownloadDialog(Context context) {
        // An existing dialog is reused, bound to the context it was first created with; the
        // progress is reset to 0 on each show.
        if (mDownloadProgressDialog == null) {
            mDownloadProgressDialog = new DownloadProgressDialog(context, R.style.MiguDialogStyle);
        }
        mDownloadProgressDialog.show();
        mDownloadProgressDialog.reSizeDialog();
        mDownloadProgressDialog.setProgressBarProgress(0);
    }

    /**
     * 下载中显示的弹窗 dismiss
     */
    public void dismissDownloadDialog() {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
        }
        // Cleared even when already null, so the next download builds a dialog on that call's
        // context.
        mDownloadProgressDialog = null;
    }

    /**
     * 更新 dialog
     */
    public void showUpdateDialog(final Activity activity) {
        final String title = updateInfo.getReleaseNotes();
        final boolean isForceUpdate = updateInfo.isForceUpdate();
        String targetVersionName = updateInfo.getTargetVersionName();

        // 已有弹窗时直接复用
        if (mUpdateDialog == null) {
            mUpdateDialog = AlertDialogUtils.createUpdateDialog(activity, targetVersionName, title,
                    new AlertDialogUtils.OnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Cleared before downloading so a later showUpdateDialog builds a
                            // fresh dialog for its own activity.
                            mUpdateDialog = null;
                            ZegoUpdateManager.getInstance().startDownloadApk(activity);
                        }

                        @Override
                        public void onNegativeClick() {
                            mUpdateDialog = null;
                            if (isForceUpdate) {
                                ZegoApiManager.getInstance().exitApp();
                            } else {
                                // Declining an optional update stores the target version and
                                // clears the flag.
                                SharedPreferencesUtil.getInstance().cacheServerVersion(String.valueOf(updateInfo.getTargetVersion()));
                                mHasNewVersion = false;
                            }
                        }
                    });
        }
        // Reused dialogs may already be visible; showing again is skipped.
        if (!mUpdateDialog.isShowing()) {
            mUpdateDialog.show();
        }
    }

    public void disMissUpdateDialog() {
        // The reference is dropped only when the dialog was showing, so a hidden dialog stays
        // cached for reuse.
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }

    /**
     * The blocking OkHttp execute call needs its own thread, since network access on the main
     * thread is disallowed.
     */
    private class RequestLatestApkDownloadUrlThread extends Thread {
        @Override
        public void run() {
            Logger.printLog(TAG, "RequestLatestApkDownloadUrlThread run() ");
            Request request = new Request.Builder()
                    .url(String.format(REQUEST_LATEST_APK_DOWNLOAD_URL, "YOUR_PGYER_APP_KEY"))
                    .get()
                    .build();
            Call call = new OkHttpClient().newCall(request);

            // try-with-resources closes the response body whichever branch runs.
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    Logger.printLog(TAG, "RequestLatestApkDownloadUrlThread run() ");
                    // The final URL after redirects, not the request URL built above, is passed to
                    // startDownload.
                    HttpUrl httpUrl = response.request().url();
                    startDownload(httpUrl.toString());
                } else {
                    if (downloadFileListener != null) {
                        // 1: 连接失败
                        downloadFileListener.downloadFailed(1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (downloadFileListener != null) {
                    // I/O failures report code 1 like an unsuccessful response, which leads to the
                    // browser-download offer.
                    downloadFileListener.downloadFailed(1);
                }
            }
        }
    }

    /**
     * Fired once per checkVersionUpdate call, when the check ends with an answer, after the last
     * retry, or on a 0 return from checkUpdate.
     */
    public interface CheckUpdateCallback {
        void onCheckUpdate();
    }
}
