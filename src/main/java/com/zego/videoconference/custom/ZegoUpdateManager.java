/*
 * Requests version checks through ZegoUpdate, keeps the parsed answer as one shared update info,
 * and drives the update flow from it. checkVersionUpdate sends a request whose sequence number
 * keys an optional caller callback. A single registered ZegoCheckUpdateCallback routes each
 * response back by that number and retries failed checks with a growing delay. A successful check
 * with no caller callback goes to onAutoCheck, which may show the update dialog on the current
 * activity. From there, confirm opens a download dialog, a failed download offers a browser
 * download, and installAPK opens a given APK file in the system installer.
 */
package com.zego.videoconference.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.zego.appdc.update.IZegoUpdateCallback;
import com.zego.appdc.update.ZegoUpdate;
import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.business.activity.entry.EntryActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.widget.dialog.ZegoAlertDialog;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.bean.UpdateInfo;
import com.zego.zegosdk.manager.ZegoApiManager;
import com.zego.zegosdk.utils.SharedPreferencesUtil;
import com.zego.zegosdk.utils.StorageUtils;
import com.zego.zegosdk.utils.ZegoJavaUtil;
import com.zego.zegosdk.utils.download.DownloadFileListener;
import com.zego.zegosdk.utils.download.Downloader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ZegoUpdateManager {
    private static final String TAG = "ZegoUpdateManager";

    /**
     * Null when the last successful check reported no newer version. hasNewVersion and
     * shouldShowUpdateDialog test for null, but showUpdateDialog, startDownloadApk and the
     * failed-download dialog use it directly, so they need a prior check that found an update.
     */
    private UpdateInfo updateInfo;

    private ZegoUpdateManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization guarantees there is only one.
     */
    private static final class Holder {
        private static final ZegoUpdateManager INSTANCE = new ZegoUpdateManager();
    }

    public static ZegoUpdateManager getInstance() {
        return ZegoUpdateManager.Holder.INSTANCE;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
    }


    /**
     * Passing null stores no caller callback, so a successful response goes through onAutoCheck
     * instead.
     */
    public int autoCheckVersionUpdate() {
        return checkVersionUpdate(null);
    }

    // check update
    public synchronized int checkVersionUpdate(CheckUpdateCallback checkUpdateCallback) {
        // The map and the response handler are created on first use, and the handler is registered
        // only once, so each response reaches one handler; the method lock keeps this setup and
        // the map insert from interleaving with responses.
        if (mCheckUpdateCallbacks == null) {
            mCheckUpdateCallbacks = new SparseArray<>();
        }
        if (mZegoCheckUpdateCallback == null) {
            mZegoCheckUpdateCallback = new ZegoCheckUpdateCallback();
            ZegoUpdate.getInstance().registerCallback(mZegoCheckUpdateCallback);
        }
        // The returned sequence number is the key under which the response will look up this
        // request's caller callback.
        int checkUpdateSeq = ZegoUpdate.getInstance().checkUpdate(1);
        if (checkUpdateCallback != null) {
            mCheckUpdateCallbacks.append(checkUpdateSeq, checkUpdateCallback);
        }
        return checkUpdateSeq;
    }

    /**
     * Maps a request sequence number to its caller callback; an entry is removed once a final
     * answer has been delivered.
     */
    private SparseArray<CheckUpdateCallback> mCheckUpdateCallbacks;
    private ZegoCheckUpdateCallback mZegoCheckUpdateCallback;

    private synchronized CheckUpdateCallback getCheckUpdateCallback(int seq) {
        return mCheckUpdateCallbacks.get(seq);
    }

    private synchronized void removeCheckUpdateCallback(int seq) {
        mCheckUpdateCallbacks.remove(seq);
    }


    public class ZegoCheckUpdateCallback implements IZegoUpdateCallback {
        /**
         * Delay in milliseconds before the next retry. There is one handler instance, so all
         * requests share this value; it resets to 200 after a success or when retries run out.
         */
        private long retryTime = 200;

        @Override
        public void onCheckUpdate(int seq, int result, String updateInfoJson) {
            Logger.printLog(TAG, "onCheckUpdate() called with: seq = [" + seq + "], errorCode = [" + result + "], updateInfoJson = [" + updateInfoJson + "]");
            CheckUpdateCallback checkUpdateCallback = getCheckUpdateCallback(seq);
            if (result == 0) {
                retryTime = 200;
                UpdateInfo info;
                boolean isNeedUpdate = false;
                try {
                    // Gson returns null for an empty JSON string, which counts as no new version;
                    // setUpdateInfo still runs, so stale info is cleared.
                    info = ZegoApiManager.gson.fromJson(updateInfoJson, UpdateInfo.class);
                    if (info != null) {
                        isNeedUpdate = true;
                    }
                    setUpdateInfo(info);
                    if (checkUpdateCallback != null) {
                        checkUpdateCallback.onCheckResponse(result, isNeedUpdate);
                        removeCheckUpdateCallback(seq);
                    } else {
                        // Responses with no caller callback, such as those from
                        // autoCheckVersionUpdate, decide here whether to show the dialog.
                        onAutoCheck();
                    }
                } catch (Exception e) {
                    // If Gson throws, updateInfo keeps its previous value; the caller receives
                    // result 0 with haveNewVersion false, and the stack trace is logged line by
                    // line.
                    e.printStackTrace();
                    removeCheckUpdateCallback(seq);
                    if (checkUpdateCallback != null) {
                        checkUpdateCallback.onCheckResponse(result, false);
                    }
                    final StackTraceElement[] stack = e.getStackTrace();
                    for (int i = 0, length = stack.length; i < length; i++) {
                        StackTraceElement stackTraceElement = stack[i];
                        Logger.printLog(TAG, "getConferenceDetail,error: " + stackTraceElement.toString());
                    }
                }
            } else {
                // retry with a doubled delay until it exceeds 1600 ms
                retryTime *= 2;
                // Trace: the delay doubles from 200 to 400, 800 and then 1600, giving three
                // retries; the next failure makes it 3200, so the caller receives the error code
                // with haveNewVersion false.
                if (retryTime <= 1600) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each retry has its own one-shot Timer, cancelled inside its own task
                            // so that its thread ends after the run.
                            timer.cancel();
                            // The old sequence entry is replaced by one under the new request's
                            // number, carrying the same caller callback, so the later response
                            // still finds it; the lock is the same one that checkVersionUpdate
                            // uses.
                            synchronized (ZegoUpdateManager.this) {
                                mCheckUpdateCallbacks.remove(seq);
                                int checkUpdateSeq = ZegoUpdate.getInstance().checkUpdate(1);
                                mCheckUpdateCallbacks.append(checkUpdateSeq, checkUpdateCallback);
                            }
                        }
                    }, retryTime);
                } else {
                    if (checkUpdateCallback != null) {
                        checkUpdateCallback.onCheckResponse(result, false);
                    }
                    retryTime = 200;
                    removeCheckUpdateCallback(seq);
                }
            }
        }
    }


    public interface CheckUpdateCallback {
        /**
         * Check update response
         * @param errorCode         Error Code
         * @param haveNewVersion    Has new version
         */
        void onCheckResponse(int errorCode, boolean haveNewVersion);
    }

    /**
     * shows update detail dialog
     */
    public static void showUpdateDialog(NormalActivity activity) {
        // Cancel passes the forced-update flag to the activity, and confirm starts the download.
        Logger.printLog(TAG, "showUpdateDialog() called with: activity = [" + activity + "]");
        ZegoUpdateManager manager = ZegoUpdateManager.getInstance();
        UpdateInfo item = manager.getUpdateInfo();
        String releaseNote = item.getReleaseNotes();
        String targetVersionName = item.getTargetVersionName();
        boolean isForceUpdate = item.isForceUpdate();
        UpdateDialogFragment fragment =
                UpdateDialogFragment.newInstance(targetVersionName, releaseNote, isForceUpdate);
        fragment.setUpdateClickListener(new UpdateDialogFragment.UpdateClickListener() {
            @Override
            public void onCancel() {
                activity.onCancelUpdate(isForceUpdate);
            }

            @Override
            public void onConfirm() {
                startDownload(activity);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), UpdateDialogFragment.class.getSimpleName());
    }

    /**
     * shows download dialog
     */
    public static void startDownload(NormalActivity activity) {
        DownloadDialogFragment progressDialogFragment = new DownloadDialogFragment();
        // The failure listener is attached before show and startDownload, so a failure during the
        // download reaches showUpdateFailedDialog.
        progressDialogFragment.setDownloadFailedListener(() -> showUpdateFailedDialog(activity));
        progressDialogFragment.show(activity.getSupportFragmentManager(), null);
        progressDialogFragment.startDownload();
    }

    /**
     * shows update failed dialog
     * @param activity
     */
    public static void showUpdateFailedDialog(NormalActivity activity) {
        Resources resources = activity.getResources();
        ZegoAlertDialog failedAlertDialog = ZegoAlertDialog.newInstance(
                resources.getString(R.string.update_failed),
                resources.getString(R.string.update_failed_description),
                resources.getString(R.string.cancel),
                resources.getString(R.string.download),
                false);
        // Both buttons end with SDK shutdown and app exit; the right button first opens the target
        // file URL through downloadFromBrowser.
        failedAlertDialog.setDialogClickListener(new ZegoAlertDialog.DialogClickListener() {
            @Override
            public void onLeftClick(DialogFragment dialog) {
                ZegoApiManager.getInstance().unInitSdk();
                VideoConferenceApplication.getAppApplication().exitApp();
            }

            @Override
            public void onRightClick(DialogFragment dialog) {
                ZegoUpdateManager.downloadFromBrowser(activity, ZegoUpdateManager.getInstance().getUpdateInfo().getTargetFileUrl());
                ZegoApiManager.getInstance().unInitSdk();
                VideoConferenceApplication.getAppApplication().exitApp();
            }
        });
        failedAlertDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * show Update Dialog Fragment if needed
     * @return
     */
    public boolean shouldShowUpdateDialog() {
        // Example: a forced update is always shown. Otherwise the dialog shows when the stored
        // last detected version differs from the target version, or when more than 259,200,000 ms
        // have passed since the last detect time.
        if (updateInfo == null) return false;
        // update if it is forceUpdate
        if (updateInfo.isForceUpdate()) {
            return true;
        }
        // update if the target version differs from the last detected one, or more than 3 days have passed
        return SharedPreferencesUtil.getInstance().getLastDetectVersionCode(607125684)
                != updateInfo.getTargetVersion()
                || System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLastDetectTime()
                > 1000 * 60 * 60 * 24 * 3;
    }

    /**
     * if has new version
     *
     * @return
     */
    public boolean hasNewVersion() {
        return updateInfo != null;
    }

    /**
     * Download the target apk file
     * @param listener
     */
    public void startDownloadApk(DownloadFileListener listener) {
        if (listener == null) {
            return;
        }
        // Needs updateInfo to be non-null. When external storage is not mounted, nothing is
        // downloaded and the listener receives failure code 2.
        String targetFileUrl = updateInfo.getTargetFileUrl();

        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            String targetFilePath = StorageUtils.getDownloadFolder();
            Downloader.getInstance().startOkHttpDownload(targetFileUrl, targetFilePath, getApkFileName(updateInfo.getTargetVersionName()), listener);
        } else {
            listener.downloadFailed(2);
        }
    }

    /**
     * download from browser,if download failed
     * @param activity
     * @param updateUrl
     */
    public static void downloadFromBrowser(AppCompatActivity activity, String updateUrl) {
        Intent intent = new Intent();
        // ACTION_VIEW with an http URL lets the system pick a browser to fetch the file.
        intent.setData(Uri.parse(updateUrl));// Set url
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
    }

    /**
     * get apk file name
     * @param versionName
     * @return
     */
    public String getApkFileName(String versionName) {
        // getName keeps only the part after the last separator, so a version name such as "a/1.2"
        // becomes "1.2" and cannot add directories to the file name.
        String name = versionName == null ? null : new File(versionName).getName();
        return "com.zego.galtalin" + name + ".apk";
    }


    public static boolean installAPK(String filepath, Activity activity) {
        Logger.printLog(TAG, "installAPK() called with: filePath = [" + filepath + "], activity = [" + activity + "]");
        try {
            // Returns false instead of throwing for an empty path, a missing file, or any
            // Exception or Error raised while building or starting the intent.
            if (ZegoJavaUtil.isStringEmpty(filepath)) return false;
            File file = new File(filepath);
            if (!file.exists()) return false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Provide read access permissions to mobile phones are greater than or equal to 7.0
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Uri apkUri;
            // On API 24 and above, a file URI in an intent raises FileUriExposedException, so a
            // FileProvider content URI is used, with the read permission granted above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = getPathUri(activity, filepath);
            } else {
                apkUri = Uri.fromFile(new File(filepath));
            }

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * get Uri
     * @param context
     * @param strFilename
     * @return
     */
    public static Uri getPathUri(Context context, String strFilename) {
        // The authority is the package name plus ".fileProvider" and must match the declared
        // provider; files outside the provider's configured paths make getUriForFile throw.
        Uri data;
        // >=7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // may throw java.lang.IllegalArgumentException
            data = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider",
                    new File(strFilename));
        } else {
            data = Uri.fromFile(new File(strFilename));
        }
        return data;
    }

    /**
     * The dialog is skipped on the meeting, splash and entry screens; any other activity that is
     * not a NormalActivity only gets a log line.
     */
    private void onAutoCheck() {
        if (shouldShowUpdateDialog()) {

            Activity activity = VideoConferenceApplication.getAppApplication().getCurrentActivity();
            if (activity instanceof MeetingActivity ||
                    activity instanceof SplashActivity ||
                    activity instanceof EntryActivity) {
                return;
            }
            if (activity instanceof NormalActivity) {
                showUpdateDialog((NormalActivity) activity);
            } else {
                Logger.printLog(TAG, "onAutoCheck() currentActivity = " + activity);
            }
        }
    }
}
