/*
 * Ties the SDK managers together. init stores the context, version-change flag and test config in
 * static fields and copies the country code files. It then initializes the room SDK, doc SDK and
 * APPDC SDK in that order; APPDC init reads the room SDK versions. Per-room managers are started
 * with initRoomRelative, emptied with clearRoomData and stopped with unInitRoomRelative, while
 * unInitSdk shuts down the entry manager, APPDC and the room SDK. The shared Gson instance also
 * parses the APPDC config.
 */
package com.zego.zegosdk.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.config.ITestConfig;
import com.zego.zegosdk.manager.cmodule.ZegoCustomModuleManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.manager.cmodule.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.manager.command.ZegoCommandManager;
import com.zego.zegosdk.manager.device.ZegoDeviceManager;
import com.zego.zegosdk.manager.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.person.ServerMessageCallback;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.sharedfiles.ZegoSharedFileManager;
import com.zego.zegosdk.manager.stream.ZegoPlayStreamLimitManager;
import com.zego.zegosdk.manager.stream.ZegoStreamManager;
import com.zego.zegosdk.manager.user.ZegoUserManager;
import com.zego.zegosdk.manager.whiteboard.ZegoWhiteboardManager;
import com.zego.zegosdk.utils.ZegoAndroidUtils;

import java.util.Locale;

public final  class ZegoSdkManager {

    private static final String TAG = "ZegoSdkManager";

    /**
     * Test config from init; passed to the doc SDK and APPDC init and returned by getTestConfig.
     */
    private static ITestConfig sITestConfig;

    /**
     * Set by init; null before it runs.
     */
    public static Context sAppContext;
    public static boolean sStartVersionChanged;
    /**
     * Shared Gson instance, used by ZegoAPPDCSdkManager to parse the config in onGetConfig.
     */
    public static Gson gson = new Gson();

    public static ZegoSdkManager getInstance() {
        return ZegoSdkManager.Holder.INSTANCE;
    }

    private static final class Holder {
        private static final ZegoSdkManager INSTANCE = new ZegoSdkManager();
    }

    private ZegoSdkManager() {
    }


    public static void init(
            Context context,
             /* app版本号 */
            long appVersionCode,
             /* 电话code文件 */
            String countryJsonFile,
            Locale zone,
            IZegoAPPDCSDKCallback callback,
            ServerMessageCallback serverMessageCallback,
            ITestConfig testConfigImpl,
            boolean startVersionChanged) {

        Logger.i(TAG, "init()  : context = " + context + ", testConfigImpl = " + testConfigImpl);
        sAppContext = context;
        sStartVersionChanged = startVersionChanged;
        sITestConfig = testConfigImpl;

        // Files are copied before any SDK init; countryJsonFile is a separate path that APPDC
        // keeps for the entry manager.
        copyCountryCodeFile(context);

        ZegoRoomSDKManager.init(context, false);
        // The doc SDK gets the app cache directory's absolute path.
        ZegoDocSDKManager.init(context.getCacheDir().getAbsolutePath(), sITestConfig);
        // Runs last, since it reads room SDK versions; manager setup continues only when APPDC's
        // onInit callback arrives.
        ZegoAPPDCSdkManager.initAppDcSdk(context, appVersionCode, countryJsonFile, zone,
                testConfigImpl, callback, serverMessageCallback);

    }

    /**
     * Copies the five language country files by name through ZegoAndroidUtils.
     */
    public static void copyCountryCodeFile(Context context) {
        ZegoAndroidUtils.copyConfigFile(context, "chineseCountryJson");
        ZegoAndroidUtils.copyConfigFile(context, "traditionChineseCountryJson");
        ZegoAndroidUtils.copyConfigFile(context, "englishCountryJson");
        ZegoAndroidUtils.copyConfigFile(context, "japaneseCountryJson");
        ZegoAndroidUtils.copyConfigFile(context, "koreanCountryJson");
    }

    public ITestConfig getTestConfig() {
        return sITestConfig;
    }

    /**
     * Starts the per-room managers; the stream limit manager follows the stream manager, and
     * devices come last.
     */
    public void initRoomRelative() {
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
     * Empties manager data without uninitializing the managers, then drops the preference
     * manager's room data last.
     */
    public void clearRoomData() {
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
     * Stops managers roughly in reverse, the stream limit manager before the stream manager. The
     * custom module and command managers only lose their callbacks, since initRoomRelative does
     * not start them.
     */
    public void unInitRoomRelative() {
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
     * Entry manager first, then APPDC, then the room SDK via ZegoRoomSDKManager.unInit, which also
     * clears the room SDK callback.
     */
    public void unInitSdk() {
        Logger.i(TAG, "unInitSdk() called");
        ZegoEntryManager.getInstance().uninit();
        ZegoAPPDCSDK.getInstance().unInit();
        ZegoRoomSDKManager.unInit();
    }

    /**
     * True only when logged in and errorCode is 10012 or 1. For example, errorCode 1 while logged
     * out gives false, as does 10011 while logged in.
     */
    public static boolean checkCommonError(int errorCode) {
        return ZegoEntryManager.getInstance().isLogin() && (errorCode == 10012 || errorCode == 1);
    }

}
