/*
 * Coordinates app-wide startup and teardown by holding the app context, version info and test
 * config and calling the other singleton managers in a fixed order. init must run first, because
 * it stores appContext (which initDocsSdk dereferences) and sets the StorageUtils base paths.
 * initAppDcSdk starts the APPDC SDK, and the SDK's init result drives login, the country config
 * file and the server message callback before it reaches the caller's callback. initRoomRelative,
 * clearRoomData and unInitRoomRelative handle the per-room managers, and unInitSdk shuts down
 * entry, APPDC and room SDK in that order.
 */
package com.zego.zegosdk.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.appdc.logger.ZegoLogger;
import com.zego.appdc.monitor.ZegoMonitor;
import com.zego.docs.ZegoDocsSDK;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.analytics.ZegoAnalytics;
import com.zego.zegosdk.config.ITestConfig;
import com.zego.zegosdk.manager.appdcsdk.ZegoAPPDCSdkManager;
import com.zego.zegosdk.manager.cmodule.ZegoCustomModuleManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.manager.cmodule.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.manager.command.ZegoCommandManager;
import com.zego.zegosdk.manager.device.ZegoDeviceManager;
import com.zego.zegosdk.manager.entry.LoginResult;
import com.zego.zegosdk.manager.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.person.ServerMessageCallback;
import com.zego.zegosdk.manager.person.ZegoPersonManager;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.roomsdk.ZegoRoomSDKManager;
import com.zego.zegosdk.manager.sharedfiles.ZegoSharedFileManager;
import com.zego.zegosdk.manager.stream.ZegoPlayStreamLimitManager;
import com.zego.zegosdk.manager.stream.ZegoStreamManager;
import com.zego.zegosdk.manager.user.ZegoUserManager;
import com.zego.zegosdk.manager.whiteboard.ZegoWhiteboardManager;
import com.zego.zegosdk.utils.StorageUtils;
import com.zego.zegosdk.utils.device.DevicesUtil;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the constructor is private and the only instance comes from getInstance.
 */
public final class ZegoApiManager {
    private static final String TAG = "ZegoApiManager";

    /**
     * Set by init and passed as the first argument to the room SDK's init in initMeetingRoomSdk.
     */
    public boolean futuVersion;
    public boolean startVersionChanged;

    private ITestConfig testConfig;

    private int appVersionCode = 0;
    private String appVersionName = "";

    /**
     * Null until init runs; initDocsSdk reads its cache directory, so it fails if init has not
     * been called first.
     */
    public Context appContext;

    /**
     * One shared Gson instance that other code can reuse through this static field.
     */
    public static Gson gson = new Gson();

    private ZegoApiManager() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    private static final class Holder {
        private static final ZegoApiManager INSTANCE = new ZegoApiManager();
    }

    /**
     * fetch Api manager instance
     *
     * @return instance
     */
    public static ZegoApiManager getInstance() {
        return ZegoApiManager.Holder.INSTANCE;
    }

    /**
     * Stores the arguments and points StorageUtils at the app's external and internal files
     * directories; if either directory is null, only a log line is written and that base path is
     * not set here.
     */
    public void init(Context appContext, String appVersionName, int appVersionCode, ITestConfig testConfig, boolean futuVersion, boolean startVersionChanged) {
        this.appContext = appContext;
        this.testConfig = testConfig;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;

        File externalfilesDir = appContext.getExternalFilesDir(null);
        if (null != externalfilesDir) {
            StorageUtils.setExternalPathBase(externalfilesDir.getAbsolutePath());
        } else {
            Logger.i(TAG, "initMeetingRoomSdk,externalFilesDir == null");
        }

        File filesDir = appContext.getFilesDir();
        if (null != filesDir) {
            StorageUtils.setInternalPathBase(filesDir.getAbsolutePath());
        } else {
            Logger.i(TAG, "initMeetingRoomSdk,filesDir == null");
        }

        this.futuVersion = futuVersion;
        this.startVersionChanged = startVersionChanged;
    }

    public ITestConfig getTestConfig() {
        return testConfig;
    }

    /**
     * init socket sdk
     */
    public void initMeetingRoomSdk() {
        ZegoRoomSDKManager.getInstance().init(futuVersion,false);
        Logger.i(TAG, "initMeetingRoomSdk() " + ZegoRoomSDKManager.getInstance().getSDKVersion());
    }

    /**
     * init app dc sdk
     *
     * @param language         多语言
     * @param simpiflyCallback sdk 初始化回调
     */
    public void initAppDcSdk(long channelID, String countryFile, Locale language, final IZegoAPPDCSDKCallback simpiflyCallback, ServerMessageCallback messageCallback, Context context) {
        // Caps each SDK log file at APP_LOG_FILE_MAX_SIZE in the SDK log folder before the APPDC
        // SDK is initialized below.
        ZegoLogger.getInstance().setFolder(StorageUtils.getSdkLogPath(), APP_LOG_FILE_MAX_SIZE);
        Logger.i(TAG, String.format(Locale.getDefault(),"init() appVersionName: %s, appVersionCode: %d, channelID:%d", appVersionName, appVersionCode, channelID));
        ZegoPreferenceManager.getInstance().init();
        // The channel ID is what gets stored through setAppVersionCode; the int appVersionCode
        // field is only logged.
        ZegoPreferenceManager.getInstance().setAppVersionCode(channelID);


        // This callback also receives onInit(-1) directly from initSdk when the SDK's init call
        // returns false, so login, the country config and the message callback are set up on
        // failure as well as on success.
        ZegoAPPDCSdkManager.getInstance().initSdk(testConfig, channelID, language, new ZegoAPPDCSdkManager.SimpleZegoAPPDCSDKCallback() {
            @Override
            public void onInit(int errorCode) {
                Logger.i(TAG, "ZegoAPPDCSDK.init() callback with: errorCode = [" + errorCode + "]");
                ZegoEntryManager.getInstance().login(new LoginResult() {
                    @Override
                    public void onLoginResponse(int seq, int errorCode, int verifySeq, String jsonResult, String account, String accountInfoJson) {
                        Logger.i(TAG, "onLoginResponse()  : seq = " + seq + ", errorCode = " + errorCode + ", verifySeq = " + verifySeq + ", jsonResult = " + jsonResult + ", account = " + account + ", accountInfoJson = " + accountInfoJson);

                        // fetch the config again when login fails
                        if (errorCode != 0) {
                            ZegoAPPDCSDK.getInstance().getConfig();
                        }
                        // The array holds alternating key/value pairs: login_type=sessionid,
                        // is_active=true, error_code=the code as text, for example "0" on success.
                        ZegoAnalytics.track("Login_Result", new String[]{"login_type", "sessionid",
                                "is_active", "true", "error_code", String.valueOf(errorCode)});
                    }
                });
                ZegoEntryManager.getInstance().setCountryConfigFile(countryFile);

                ZegoPersonManager.getInstance().setMessageCallback(messageCallback);


                // The caller's callback is optional and is told only after login has been started
                // and the country file and message callback are set.
                if (simpiflyCallback != null) {
                    simpiflyCallback.onInit(errorCode);
                }
            }

            @Override
            public void onAppError(int errorCode, String description) {
                Logger.i(TAG, "onAppError() called with: errorCode = [" + errorCode + "], description = [" + description + "]");
                if (simpiflyCallback != null) {
                    simpiflyCallback.onAppError(errorCode, description);
                }
            }
        });

        // Builds the device and language info sent to the SDK; if a put throws, the stack trace is
        // printed and whatever was added before the failure is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", language.getLanguage()).put("imei", DevicesUtil.getImei(context)).put("androidid", DevicesUtil.getAndroidId(context)).put("oaid", DevicesUtil.getOaid()).put("mac", DevicesUtil.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZegoAPPDCSdkManager.getInstance().setAppInfo(jsonObject.toString());
    }

    /**
     * Requires init to have set appContext; it passes the room SDK's SDK and engine versions and
     * the monitor GUID as the docs SDK's device ID.
     */
    public void initDocsSdk(){
        //初始化 docsSdk
        ZegoDocsSDK.getInstance().setLog(StorageUtils.getSdkLogPath(), 3);
        ZegoDocsSDK.getInstance().setCache(appContext.getCacheDir().getAbsolutePath());
        ZegoDocsSDK.getInstance().setExternVersion(ZegoRoomSDKManager.getInstance().getSDKVersion(), ZegoRoomSDKManager.getInstance().getEngineVersion());
        ZegoDocsSDK.getInstance().setDeviceId(ZegoMonitor.getInstance().getGUID());

    }

    /**
     * init dependen room
     */
    public void initRoomRelative() {
        // Initializes every per-room manager; unInitRoomRelative releases the same ones.
        Logger.i(TAG, "initRoomRelative()");
        ZegoUserManager.getInstance().init();
        ZegoVideoModuleManager.getInstance().init();
        ZegoWhiteboardManager.getInstance().init();
        ZegoSharedFileManager.getInstance().initManager();
        ZegoCoursewareManager.getInstance().init();
        ZegoStreamManager.getInstance().init();
        ZegoPlayStreamLimitManager.getInstance().init();
        ZegoDeviceManager.getInstance().init();
    }

    /**
     * stop manager clear data
     */
    public void clearRoomData() {
        // Clears cached room data but leaves managers initialized, so a new room can reuse them
        // without another initRoomRelative.
        Logger.i(TAG, "clearRoomData()");
        ZegoVideoModuleManager.getInstance().clearData();
        ZegoWhiteboardManager.getInstance().clearData();
        ZegoCoursewareManager.getInstance().clearData();
        ZegoStreamManager.getInstance().clearData();
        ZegoDeviceManager.getInstance().clearData();
        ZegoUserManager.getInstance().clearData();
        ZegoPreferenceManager.getInstance().clearRoomData();
    }

    /**
     * unInit manager
     */
    public void unInitRoomRelative() {
        // Besides uninitializing the per-room managers, this drops the callbacks held by the
        // custom-module and command managers.
        Logger.i(TAG, "unInitRoomRelative()");
        ZegoPlayStreamLimitManager.getInstance().unInit();
        ZegoStreamManager.getInstance().unInit();
        ZegoVideoModuleManager.getInstance().unInit();
        ZegoWhiteboardManager.getInstance().unInit();
        ZegoSharedFileManager.getInstance().uninitManager();
        ZegoCoursewareManager.getInstance().unInit();
        ZegoUserManager.getInstance().unInit();
        ZegoDeviceManager.getInstance().unInit();
        ZegoCustomModuleManager.getInstance().clearCallback();
        ZegoCommandManager.getInstance().clearCallback();
    }

    /**
     * uninit sdk
     */
    public void unInitSdk() {
        // Logs out of the entry manager first, then shuts down the APPDC SDK and finally the room
        // SDK.
        Logger.i(TAG, "unInitSdk() called");
        ZegoEntryManager.getInstance().uninit();
        ZegoAPPDCSDK.getInstance().unInit();
        ZegoRoomSDKManager.getInstance().unInit();
    }

    /**
     * Returns true only while logged in and when errorCode is 10012 or 1; for example, code 1
     * while logged out gives false.
     */
    public static boolean checkCommonError(int errorCode) {
        return ZegoEntryManager.getInstance().isLogin() && (errorCode == 10012 || errorCode == 1);
    }

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes per log file.
     */
    private static final int APP_LOG_FILE_MAX_SIZE = 15 * 1024 * 1024; // Limit size of each log file：15MB

}
