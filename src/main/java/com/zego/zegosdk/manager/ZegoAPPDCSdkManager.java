/*
 * Sets up the APPDC SDK and passes its events on to the app. initAppDcSdk prepares preferences,
 * logging and device info, and stores the app callback, server message callback and country file
 * in static fields. It then registers the private ZegoAPPDCSDKCallback relay and calls init. When
 * the SDK reports onInit, the relay initializes the entry, person and conference managers from
 * those stored fields, forwards the event to the app callback and starts an update check. The
 * relay forwards the SDK's other events as they arrive, and onGetConfig fills the static config
 * that getAppDcSdkConfig returns.
 */
package com.zego.zegosdk.manager;

import android.content.Context;

import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.appdc.logger.ZegoLogger;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.zegosdk.Logger.BuglyProxy;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.analytics.ZegoAnalytics;
import com.zego.zegosdk.config.AppDcSdkConfig;
import com.zego.zegosdk.config.ITestConfig;
import com.zego.zegosdk.manager.conference.ZegoConferenceManager;
import com.zego.zegosdk.manager.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.person.ServerMessageCallback;
import com.zego.zegosdk.manager.person.ZegoPersonManager;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.update.ZegoUpdateManager;
import com.zego.zegosdk.manager.upload.ZegoUploadLogManager;
import com.zego.zegosdk.utils.ExceptionUtils;
import com.zego.zegosdk.utils.StorageUtils;
import com.zego.zegosdk.utils.device.DevicesUtil;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ZegoAPPDCSdkManager {

    private static final String TAG = "ZegoAPPDCSdkManager";

    /**
     * App-supplied callback, which may be null; every relay method checks it before forwarding.
     */
    private static IZegoAPPDCSDKCallback sIZegoAPPDCSDKCallback;
    /**
     * Relay registered with the SDK before init and unregistered again if init returns false.
     */
    private static ZegoAPPDCSDKCallback sCallback = new ZegoAPPDCSDKCallback();
    /**
     * Set by the relay's onInit whatever its error code; stays false when init returns false,
     * because that path calls the app callback directly.
     */
    private static boolean isAppDcInit;

    /**
     * Parsed in onGetConfig; null until that callback arrives, or when parsing yields null.
     */
    private static AppDcSdkConfig appDcSdkConfig;
    /**
     * This and sCountryFile are held until onInit, which hands them to the person and entry
     * managers, so initAppDcSdk stores both before calling init.
     */
    private static ServerMessageCallback sServerMessageCallback;
    private static String sCountryFile;
    /**
     * 15 << 20 = 15 × 1,048,576 = 15,728,640 bytes (15 MiB), passed with the SDK log folder to
     * ZegoLogger.
     */
    private static final int APP_LOG_FILE_MAX_SIZE = (15 << 20);

    /**
     * Every field is static, so the returned instance carries no state of its own; the holder
     * class creates it on the first call.
     */
    public static ZegoAPPDCSdkManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final ZegoAPPDCSdkManager INSTANCE = new ZegoAPPDCSdkManager();
    }

    private ZegoAPPDCSdkManager() {

    }

    /**
     * @param appVersionCode     app版本号，表示当前的app的版本号
     * @param countryJsonFile    配置文件的绝对路径
     */
    static void initAppDcSdk(Context context, long appVersionCode, String countryJsonFile, Locale zone,
                             ITestConfig testConfigImpl, IZegoAPPDCSDKCallback callback, ServerMessageCallback serverMessageCallback) {
        // Preferences are initialized before the version code is stored in them; onInit later
        // calls update on this manager only when errCode is 0.
        ZegoPreferenceManager.getInstance().init();
        ZegoPreferenceManager.getInstance().setAppVersionCode(appVersionCode);

        ZegoLogger.getInstance().setFolder(StorageUtils.getSdkLogPath(), APP_LOG_FILE_MAX_SIZE);

        // Sends language and device info to the SDK as app info; it does not set appDcSdkConfig.
        setAppDcSdkConfig(zone, context);

        sIZegoAPPDCSDKCallback = callback;

        sServerMessageCallback = serverMessageCallback;
        sCountryFile = countryJsonFile;

        Logger.i(TAG, "initSdk() CHANNEL_ID = 1,APPDC Version(): " + ZegoAPPDCSDK.getInstance().getVersion());

        initTestConfig(testConfigImpl);

        // Reports the room SDK and engine versions, read through ZegoRoomSDKManager, to APPDC.
        ZegoAPPDCSDK.getInstance().setExtraVersion(
                ZegoRoomSDKManager.getSDKVersion(), ZegoRoomSDKManager.getEngineVersion());

        ZegoAPPDCSDK.getInstance().setDistNumber(1);

        // Registered before init so the relay is in place for the SDK's onInit.
        ZegoAPPDCSDK.getInstance().registerCallback(sCallback);
        final boolean initSucc = ZegoAPPDCSDK.getInstance().init("GaltaLin", appVersionCode,
                StorageUtils.getAppDataFolder());
        // On a false return the app callback gets onInit(-1) directly, bypassing the relay.
        // isAppDcInit therefore stays false, and the entry, person and conference managers are not
        // initialized.
        if (!initSucc) {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onInit(-1);
            }
            // Unregisters the relay so it receives no further events after the failed init.
            ZegoAPPDCSDK.getInstance().registerCallback(null);

        }
    }


    private static void initTestConfig(ITestConfig testConfigImpl) {
    }

    /**
     * Builds one JSON object of language and device identifiers. On JSONException, the keys put so
     * far remain and the partial object is still sent. A null value from a getter leaves its key
     * out, because JSONObject.put removes the mapping for null.
     */
    private static void setAppDcSdkConfig(Locale zone, Context context) {
        JSONObject appInfoJson = new JSONObject();

        try {
            appInfoJson.put("language", zone.getLanguage())
                    .put("imei", DevicesUtil.getImei(context))
                    .put("androidid", DevicesUtil.getAndroidId(context))
                    .put("oaid", DevicesUtil.getOaid())
                    .put("mac", DevicesUtil.getMac(context))
                    .put("device_name", DevicesUtil.getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setAppInfo(appInfoJson.toString());
    }

    /**
     * Logs through BuglyProxy when unset but still returns null, so callers must handle null until
     * onGetConfig has produced a config.
     */
    public static AppDcSdkConfig getAppDcSdkConfig() {
        if (appDcSdkConfig == null) {
            BuglyProxy.e(TAG, "getAppDcSdkConfig() appDcSdkConfig is null");
        }
        return appDcSdkConfig;
    }

    /**
     * Public, so app info can be replaced after init; the full string is logged, device
     * identifiers included.
     */
    public static void setAppInfo(String appInfoConfig) {
        Logger.i(TAG, "setAppInfo()  : appInfoConfig = " + appInfoConfig);
        ZegoAPPDCSDK.getInstance().setAppInfo(appInfoConfig);
    }

    /**
     * Relay between the SDK and the app callback. onInit, onInvokeException and onGetConfig do
     * work of their own; the rest only forward when an app callback exists, and onAppError also
     * logs.
     */
    private static class ZegoAPPDCSDKCallback implements IZegoAPPDCSDKCallback {

        @Override
        public void onInit(int errCode) {
            // Set before the error check, so isAppDcInit() reports true even when this onInit
            // carries a failure code.
            isAppDcInit = true;

            if (errCode == 0) {
                ZegoPreferenceManager.getInstance().update();
            }
            // Runs for every errCode, not only on success.
            ZegoVideoExternalCapture.getInstance().enableCapture(1, true, 4);

            // Managers are initialized before the country file and message callback are handed to
            // them, and before the app callback fires, so the app's onInit sees ready managers.
            ZegoEntryManager.getInstance().init();
            ZegoPersonManager.getInstance().init();
            ZegoConferenceManager.getInstance().init();
            ZegoEntryManager.getInstance().setCountryConfigFile(sCountryFile);
            ZegoPersonManager.getInstance().setMessageCallback(sServerMessageCallback);
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onInit(errCode);
            }

            // The update check starts only after the app has been told of init.
            ZegoUpdateManager.getInstance().checkVersionUpdate();
        }

        @Override
        public void onSynchronizeShareFile() {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onSynchronizeShareFile();
            }
        }

        @Override
        public void onSynchronizeHierarchy() {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onSynchronizeHierarchy();
            }
        }

        @Override
        public void onSynchronizeMember() {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onSynchronizeMember();
            }
        }

        @Override
        public void onAppError(int error, String msg) {
            Logger.i(TAG, "onAppError() called with: errorCode = [" + error + "], description = [" + msg + "]");
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onAppError(error, msg);
            }
        }

        @Override
        public void onGetLocalData(int seq, int errorCode, String key, String value) {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onGetLocalData(seq, errorCode, key, value);
            }
        }

        @Override
        public void onClientReport(int seq, int errorCode) {
            if (sIZegoAPPDCSDKCallback != null) {
                sIZegoAPPDCSDKCallback.onClientReport(seq, errorCode);
            }
        }


        @Override
        public void onInvokeException(Exception e) {
            // The exception goes to BuglyProxy, then its stack trace is logged line by line, then
            // the crash log is reported; an IOException from that block is only logged.
            BuglyProxy.postCatchedException(e);
            BuglyProxy.e(TAG, String.format(Locale.getDefault(),
                    "IZegoAPPDCSDKCallback onInvokeException(), #onException# exception = %s", e.toString()));

            try {
                String[] splitSTackTraces = ExceptionUtils.splitStackTrace(e);
                for (String splitSTackTrace : splitSTackTraces) {
                    Logger.e(TAG, splitSTackTrace);
                }
                Logger.i(TAG, "log flush every 4 times");
                Logger.i(TAG, "log flush every 4 times"); Logger.i(TAG, "log flush every 4 times");
                Logger.i(TAG, "log flush every 4 times");
                ZegoUploadLogManager.reportCrashLogIfNeeds("onInvokeException", true);
            } catch (IOException ioe) {
                Logger.e(TAG, "IZegoAPPDCSDKCallback onInvokeException(), printStackTrace IOException");
            }

        }

        @Override
        public void onGetConfig(int seq, int errorCode, String config) {
            Logger.i(TAG, "155onGetConfig()  : seq = " + seq + ", error = " + errorCode + ", config = " + config);
            // Each call replaces the config, even with null, and errorCode is not consulted. Gson
            // returns null for a null or empty config string, which leads to the else branch.
            appDcSdkConfig = ZegoSdkManager.gson.fromJson(config, AppDcSdkConfig.class);
            if (appDcSdkConfig != null) {
                // A flag of 0 turns analytics off via unInit; any other value leaves analytics as
                // it is, so a later nonzero config does not turn it back on.
                if (appDcSdkConfig.getEnable_analytics_data_upload() == 0) {
                    ZegoAnalytics.unInit();
                }
            } else {
                Logger.e(TAG, "onGetConfig() error ");
            }
        }
    }


    /**
     * 如果需要用APPDC相关的功能，请实现该回调类
     */
    public static class SimpleZegoAPPDCSDKCallback implements IZegoAPPDCSDKCallback {

        /**
         * Every method here is empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void onAppError(int errorCode, String errorMessage) {

        }

        @Override
        public void onSynchronizeShareFile() {

        }

        @Override
        public void onSynchronizeHierarchy() {

        }

        @Override
        public void onSynchronizeMember() {

        }

        @Override
        public void onInit(int errorCode) {

        }

        @Override
        public void onGetLocalData(int seq, int errorCode, String key, String value) {

        }

        @Override
        public void onClientReport(int seq, int errorCode) {

        }

        @Override
        public void onInvokeException(Exception e) {

        }

        @Override
        public void onGetConfig(int seq, int errorCode, String config) {

        }
    }

    /**
     * True once the relay's onInit has run, whatever errCode it carried.
     */
    public static boolean isAppDcInit() {
        return isAppDcInit;
    }
}
