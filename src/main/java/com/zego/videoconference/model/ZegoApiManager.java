/*
 * Singleton that drives the app's start-up, room lifecycle and shutdown in a fixed order. initSdk
 * sets storage paths, the media SDK, logging and preferences. initAppDcSdk then registers a
 * listener and starts AppDC. Only when AppDC answers does the listener pull preferences,
 * initialise the entry, person and conference managers and call the caller back. AppDC errors are
 * turned into dialogs on the foreground screen. The room managers are initialised, cleared and
 * uninitialised as a group. exitApp releases both SDKs and kills the process.
 */
package com.zego.videoconference.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zego.ZegoSDK;
import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.appdc.logger.ZegoLogger;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.person.ZegoPersonManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.sdk.ZegoSDKManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.update.ZegoUpdateManager;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.StorageUtils;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoSdkConstant;

/**
 * 文件名：ZegoApiManager
 * <p>
 * 描述：API管理类Manager，集中管理对于Zego SDK接口的调用，即SDK的使用接口集中调用在此
 * 其他不属于SDK调用的接口一般放在对应的Manager中
 * 功能：1.初始化SDK
 * 2.初始化AppDC
 * 3.释放SDK
 * <p>
 */
public final class ZegoApiManager {

    private static final String TAG = "ZegoApiManager";

    /**
     * SDk日志文件的最大容量限制。单位字节
     */
    private final static int APP_LOG_FILE_MAX_SIZE = 15 * 1024 * 1024;

    /**
     * Set to true the first time AppDC's onInit fires, whatever its error code. It means AppDC has
     * answered, not that it succeeded, and hasInit combines it with the media SDK's own state.
     */
    private boolean isAppDcInit = false;

    /**
     * A private constructor plus the Holder class make getInstance the only way to get the object,
     * created once when Holder is loaded.
     */
    private ZegoApiManager() {

    }

    public static ZegoApiManager getInstance() {
        return ZegoApiManager.Holder.INSTANCE;
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        // 初始化文件存储的路径
        StorageUtils.setExternalPathBase(context.getExternalFilesDir(null).getAbsolutePath());
        // Both storage bases are set before anything else, ahead of the SDK log folder that is
        // later taken from StorageUtils.
        StorageUtils.setInternalPathBase(context.getFilesDir().getAbsolutePath());

        // 初始化SDK
        ZegoSDKManager.getInstance().init(true);

        // 设置Logger日志
        Logger.logSettings(false);

        // 初始化SDK日志文件夹和日志大小
        ZegoLogger.getInstance().setFolder(StorageUtils.getSdkLogPath(), APP_LOG_FILE_MAX_SIZE);

        // 初始化首选项参数
        ZegoPreferenceManager.getInstance().init();

    }

    /**
     * 初始化AppDcSdk
     */
    public void initAppDcSdk(IZegoAPPDCSDKCallback callback) {

        // 设置是否使用测试环境
        ZegoAPPDCSDK.getInstance().setTestEnv(false);

        // 设置SDK版本号
        ZegoAPPDCSDK.getInstance().setExtraVersion(ZegoSDK.getInstance().SDKVersion(), ZegoSDK.getInstance().engineVersion());

        // 设置发行编号
        ZegoAPPDCSDK.getInstance().setDistNumber(0);

        // Logged after the test environment, version and distribution number are set, but before
        // the listener is registered and init is called.
        Logger.printLog(TAG, "initAppDcSdk,APPDC Version(): " + ZegoAPPDCSDK.getInstance().getVersion()
                + ",setTestEnv:false");

        // 注册APPDC的Callback
        ZegoAPPDCSDK.getInstance().registerCallback(new IZegoAPPDCSDKCallback() {
            @Override
            public void onInit(int errorCode) {
                // Runs for any error code. Preferences are read from the SDK even when init
                // failed, and they are only pushed back with update on 0.
                Logger.printLog(TAG, "ZegoAPPDCSDK.init() callback with: error = [" + errorCode + "]");
                // 从SDK中获取最新的参数值
                ZegoPreferenceManager.getInstance().getPreferenceValuesFromSDK();

                isAppDcInit = true;

                // AppDCSdk初始化成功时更新首选项
                if (errorCode == 0) {
                    // 更新首选项
                    ZegoPreferenceManager.getInstance().update();
                }

                ZegoVideoExternalCapture.getInstance().enableCapture(1, true, 4);
                // These managers are started only after AppDC has answered, whatever its result,
                // so they never run ahead of it.
                ZegoEntryManager.getInstance().init();
                ZegoPersonManager.getInstance().init();
                ZegoConferenceManager.getInstance().init();

                // 检查更新
                ZegoUpdateManager.getInstance().checkVersionUpdate();

                // The caller is told last, after every manager above has been initialised, so it
                // can use them at once.
                if (callback != null) {
                    callback.onInit(errorCode);
                }
            }

            @Override
            public void onAppError(int errorCode, String errorMessage) {

                Logger.printLog(TAG, "onAppError() called with: errorCode = ["
                        + errorCode + "], description = [" + errorMessage + "]");

                // Multi-login is reported to the entry manager before any UI handling, whichever
                // screen is in front.
                if (errorCode == ZegoSdkConstant.AppDCError.ANOTHER_PHONE_ALREADY_LOGIN) {
                    ZegoEntryManager.getInstance().onMultiLogin();
                }

                // 显示的错误码以UI层为主，错误码需根据实际情况做处理
                Activity activity = VideoConferenceApplication.getAppApplication().getCurrentActivity();

                // Only a BaseActivity in front gets a dialog here, and only while logged in. Other
                // error codes are just logged. The meeting screen is a BaseActivity too; it takes
                // the branch below.
                if (activity instanceof BaseActivity && !(activity instanceof MeetingActivity)) {
                    BaseActivity baseActivity = (BaseActivity) activity;

                    if (ZegoEntryManager.getInstance().isLogin()) {
                        // Inside a logged-in non-meeting screen, codes 10012 and 1 open the
                        // session-expired dialog, and 13 and 14 open the account-error dialog.
                        if (errorCode == 10012 || errorCode == 1) {
                            // 目前是在前台弹窗，可根据实际需求修改弹窗或通知方式
                            baseActivity.showSessionExpiredDialog();
                        } else if (errorCode == 13 || errorCode == 14) {
                            // 目前是在前台弹窗，可根据实际需求修改弹窗或通知方式
                            baseActivity.showAccountErrorDialog();
                        }
                    }
                } else if (activity instanceof MeetingActivity) {
                    // 处理在会议中的异常信息
                    ((MeetingActivity) activity).setAccountMultiLogin();

                    // 延迟500ms后，若仍已登录则在当前Activity显示会话过期弹窗
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The top activity is read again after the 500 ms delay, because the
                        // meeting screen may have been replaced in the meantime. The dialog goes
                        // to whichever BaseActivity is then in front. This branch runs for any
                        // error code that arrives while the meeting screen is in front.
                        Activity topActivity = VideoConferenceApplication.getAppApplication().getCurrentActivity();

                        if (topActivity instanceof BaseActivity) {
                            if (ZegoEntryManager.getInstance().isLogin()) {
                                ((BaseActivity) topActivity).showSessionExpiredDialog();
                            }
                        }
                    }, 500);
                }
            }

            // The three synchronize events are received but not acted on.
            @Override
            public void onSynchronizeHierarchy() {
            }

            @Override
            public void onSynchronizeMember() {
            }

            @Override
            public void onSynchronizeShareFile() {
            }
        });

        // 初始化AppDC的SDK，需替换为自己的AppKey和AppID
        if (!ZegoAPPDCSDK.getInstance().init("YOUR_APP_KEY", 0L, StorageUtils.getAppDataFolder())) {
            // 初始化AppDC失败直接调用回调
            if (callback != null) {
                // If init returns false at once, the caller gets -1 directly and the listener is
                // unregistered by passing null.
                callback.onInit(-1);
            }

            // 解注册添加的callback
            ZegoAPPDCSDK.getInstance().registerCallback(null);
        }
    }

    /**
     * True once the AppDC init has answered (see isAppDcInit above).
     */
    public boolean isAppDcInit() {
        // Stays false until the listener's onInit runs.
        return isAppDcInit;
    }

    /**
     * get the init status of the SDK and AppDC.
     */
    public boolean hasInit() {
        // True only when the media SDK manager reports it is initialised and AppDC has answered.
        return ZegoSDKManager.getInstance().hasInit() && isAppDcInit;
    }

    /**
     * 房间内相关Manager的初始化
     */
    public void initRoomRelative() {
        // Starts each in-room manager. The user manager comes first and the device manager last.
        Logger.printLog(TAG, "initRoomRelative()");

        // 初始化用户管理类
        ZegoUserManager.getInstance().init();

        // 初始化多人视频业务管理类
        ZegoVideoModuleManager.getInstance().init();

        // 初始化白板业务管理类
        ZegoWhiteboardManager.getInstance().init();

        // 初始化文档的业务管理类
        ZegoDocumentManager.getInstance().init("");

        // 初始化课件业务管理类
        ZegoCoursewareManager.getInstance().init();

        // 初始化流管理类
        ZegoStreamManager.getInstance().init();

        // 初始化设备管理类
        ZegoDeviceManager.getInstance().init();

    }

    public void clearRoomData() {
        // Clears the data of each room manager, with the user manager cleared last, then the room
        // values kept in preferences.
        Logger.printLog(TAG, "clearRoomData()");
        ZegoVideoModuleManager.getInstance().clearData();
        ZegoWhiteboardManager.getInstance().clearData();
        ZegoDocumentManager.getInstance().clearData();
        ZegoCoursewareManager.getInstance().clearData();
        ZegoStreamManager.getInstance().clearData();
        ZegoDeviceManager.getInstance().clearData();
        ZegoUserManager.getInstance().clearData();

        // 清除首选项中的房间数据
        ZegoPreferenceManager.getInstance().clearRoomData();
    }


    /**
     * 房间内相关的Manager反初始化
     */
    public void unInitRoomRelative() {
        // Shuts the room managers down in a different order from initRoomRelative: the stream
        // manager goes first and the user manager next to last.
        Logger.printLog(TAG, "unInitRoomRelative()");

        // 反初始化流管理类
        ZegoStreamManager.getInstance().unInit();

        // 反初始化多人视频业务管理类
        ZegoVideoModuleManager.getInstance().unInit();

        // 反初始化白板业务管理类
        ZegoWhiteboardManager.getInstance().unInit();

        // 反初始化文档的业务管理类
        ZegoDocumentManager.getInstance().unInit();

        // 反初始化课件业务管理类
        ZegoCoursewareManager.getInstance().unInit();

        // 反初始化用户管理类
        ZegoUserManager.getInstance().unInit();

        // 反初始化设备管理类
        ZegoDeviceManager.getInstance().unInit();
    }

    /**
     * 退出应用
     * 包括登出、反初始化SDK等的操作
     */
    public void exitApp() {
        // Logs out and releases AppDC before the media SDK. killProcess ends the app, so this
        // method never returns to its caller.
        Logger.printLog(TAG, "exitApp() called");

        // 第一步：登出并释放AppDC
        ZegoEntryManager.getInstance().uninit();

        ZegoAPPDCSDK.getInstance().unInit();

        // 第二步：Zego SDK释放SDK
        ZegoSDK.getInstance().unInit();

        // 第三步：进程结束
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True only while logged in and only for the session or account codes handled above, plus 15.
     * For example, 15 while logged in gives true, and the same code while logged out gives false.
     */
    public static boolean checkCommonError(int errorCode) {
        Logger.printLog(TAG, "checkCommonError() called with: errorCode = [" + errorCode + "]");

        // 已登录且错误码为会话或账号相关错误时返回true
        return ZegoEntryManager.getInstance().isLogin() && (errorCode == 10012 || errorCode == 1 ||
                errorCode == 13 || errorCode == 14 || errorCode == 15);
    }

    /**
     * 静态内部类的单例模式
     */
    private static final class Holder {
        /**
         * Created on the first getInstance call, when the JVM loads Holder. Class loading makes
         * that creation happen once, even across threads.
         */
        private static final ZegoApiManager INSTANCE = new ZegoApiManager();
    }
}
