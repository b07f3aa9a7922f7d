/*
 * Wraps the APPDC SDK by registering one internal callback with it and forwarding each SDK event
 * to a list of app listeners in registration order. initSdk adds the caller's listener to that
 * list before starting the SDK, so it is present when onInit arrives. On onInit the internal
 * callback marks the SDK as initialized, prepares the entry, person and conference managers,
 * notifies the listeners and then checks for updates. onGetConfig parses the SDK's JSON config
 * into a cached AppDcSdkConfig that getAppDcSdkConfig returns. SimpleZegoAPPDCSDKCallback is a
 * do-nothing base for listeners.
 */
package com.zego.zegosdk.manager.appdcsdk;

import com.google.gson.Gson;
import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.zegosdk.Logger.BuglyProxy;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.analytics.ZegoAnalytics;
import com.zego.zegosdk.config.AppDcSdkConfig;
import com.zego.zegosdk.config.ITestConfig;
import com.zego.zegosdk.manager.conference.ZegoConferenceManager;
import com.zego.zegosdk.manager.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.person.ZegoPersonManager;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.manager.roomsdk.ZegoRoomSDKManager;
import com.zego.zegosdk.manager.update.ZegoUpdateManager;
import com.zego.zegosdk.manager.upload.ZegoUploadLogManager;
import com.zego.zegosdk.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ZegoAPPDCSdkManager {
    private static final String TAG = "ZegoAPPDCSdkManager";

    /**
     * Set to true by the SDK's onInit whatever its error code; it stays false when init returns
     * false synchronously.
     */
    private boolean isAppDcInit = false;
    /**
     * Null until the first successful onGetConfig; each later successful one replaces it.
     */
    private AppDcSdkConfig appDcSdkConfig;

    /**
     * Created on first registration; this class only adds entries, and registering the same
     * listener twice notifies it twice.
     */
    private ArrayList<IZegoAPPDCSDKCallback> mSdkInitListeners;

    private ZegoAPPDCSdkManager() {

    }

    private static final class Holder {
        private static final ZegoAPPDCSdkManager INSTANCE = new ZegoAPPDCSdkManager();
    }

    /**
     * get AppDc manager instance
     *
     * @return instance
     */
    public static ZegoAPPDCSdkManager getInstance() {
        return ZegoAPPDCSdkManager.Holder.INSTANCE;
    }

    /**
     * Can return null before a config has arrived; it reports that through BuglyProxy and still
     * returns null, so callers must check.
     */
    public AppDcSdkConfig getAppDcSdkConfig() {
        if (appDcSdkConfig == null) {
            BuglyProxy.e(TAG, "getAppDcSdkConfig() appDcSdkConfig is null");
        }
        return appDcSdkConfig;
    }

    /**
     * The extra version and dist number are set before init; on a false return the caller's
     * callback gets onInit(-1) and the SDK callback is unregistered, so the internal onInit never
     * runs.
     */
    public void initSdk(ITestConfig testConfig, long channel, Locale language, IZegoAPPDCSDKCallback nativeAppCallback){
        ZegoAPPDCSDK.getInstance().setExtraVersion(ZegoRoomSDKManager.getInstance().getSDKVersion(), ZegoRoomSDKManager.getInstance().getEngineVersion());
        ZegoAPPDCSDK.getInstance().setDistNumber(1);
        Logger.i(TAG, "initAppDcSdk() CHANNEL_ID = 1,APPDC Version(): " + ZegoAPPDCSDK.getInstance().getVersion());
        if (nativeAppCallback != null) {
            registerCallback(nativeAppCallback);
        }
        ZegoAPPDCSDK.getInstance().registerCallback(new ZegoAPPDCSDKCallback());
        if (!ZegoAPPDCSDK.getInstance().init("GaltaLin", channel,StorageUtils.getAppDataFolder())) {
            if (nativeAppCallback != null) {
                //响应appdcsdk init 返回码
                nativeAppCallback.onInit(-1);
            }
            ZegoAPPDCSDK.getInstance().registerCallback(null);
        }
    }

    /**
     * Passes the JSON string to the SDK unchanged.
     */
    public void setAppInfo(String info){
        Logger.i(TAG, "setAppInfo()  : appInfoConfig = " + info);
        ZegoAPPDCSDK.getInstance().setAppInfo(info);
    }

    /**
     * get init status
     *
     * @return status
     */
    public boolean isAppDcInit() {
        return isAppDcInit;
    }

    /**
     * Listeners are notified in the order they were added.
     */
    public void registerCallback(IZegoAPPDCSDKCallback callback) {
        if (mSdkInitListeners == null) {
            mSdkInitListeners = new ArrayList<>();
        }
        mSdkInitListeners.add(callback);
    }


    private class ZegoAPPDCSDKCallback implements IZegoAPPDCSDKCallback {

        @Override
        public void onSynchronizeMember() {
            // Each forwarding method does nothing when no listener is registered.
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onSynchronizeMember();
                }
            }
        }

        @Override
        public void onSynchronizeHierarchy() {
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onSynchronizeHierarchy();
                }
            }
        }

        @Override
        public void onSynchronizeShareFile() {
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onSynchronizeShareFile();
                }
            }
        }

        @Override
        public void onGetLocalData(int seq, int errorCode, String key, String value) {
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onGetLocalData(seq, errorCode, key, value);
                }
            }
        }

        @Override
        public void onClientReport(int seq, int errorCode) {
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onClientReport(seq, errorCode);
                }
            }
        }

        /**
         * 应用错误回调
         *
         * @param errorCode 错误码
         * @param errorMessage 错误描述
         */
        @Override
        public void onAppError(int errorCode, String errorMessage) {
            if (mSdkInitListeners != null && mSdkInitListeners.size() != 0) {
                for (int i = 0; i < mSdkInitListeners.size(); i++) {
                    IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                    nativeAppCallback.onAppError(errorCode, errorMessage);
                }
            }
        }

        @Override
        public void onInit(int errorCode) {
            // Marked as initialized even on a non-zero error code.
            isAppDcInit = true;
            // Only the preference update depends on success; the capture and manager setup below
            // runs for any error code.
            if (errorCode == 0) {
                //预先初始化首选项
                ZegoPreferenceManager.getInstance().update();
            }
            ZegoVideoExternalCapture.getInstance().enableCapture(1, true, 4);
            ZegoEntryManager.getInstance().init();

            ZegoPersonManager.getInstance().init();
            ZegoConferenceManager.getInstance().init();

            // With no listeners, this returns early, which also skips the version-update check.
            if (null == mSdkInitListeners || mSdkInitListeners.size() == 0) {
                return;
            }

            for (int i = 0; i < mSdkInitListeners.size(); i++) {
                IZegoAPPDCSDKCallback nativeAppCallback = mSdkInitListeners.get(i);
                nativeAppCallback.onInit(errorCode);
            }
            // Runs after all listeners; with the listener from ZegoApiManager, login has already
            // been started by this point.
            ZegoUpdateManager.getInstance().checkVersionUpdate();
        }

        @Override
        public void onGetConfig(int seq, int errorCode, String appConfig) {
            Logger.i(TAG, "155onGetConfig()  : seq = " + seq + ", error = " + errorCode + ", config = " + appConfig);
            // On a non-zero error code the previously cached config is kept.
            if (errorCode != 0) {
                Logger.e(TAG, "onGetConfig() error ");
                return;
            }
            // 单例缓存更新appdcConfig，全局使用
            appDcSdkConfig = new Gson().fromJson(appConfig, AppDcSdkConfig.class);
            if (appDcSdkConfig != null) {
                //bugly 配置
                ZegoUploadLogManager.setCrashReportKeys(appDcSdkConfig.getCrash_report_keys_android());
                // Analytics is shut down only when the flag is exactly 0; any other value leaves
                // it running.
                if (appDcSdkConfig.getEnable_analytics_data_upload() == 0) {
                    //不上报
                    ZegoAnalytics.unInit();
                }
            } else {
                Logger.e( TAG,"onGetConfig() error ");
            }
        }
    }

    /**
     * Empty implementations let a caller override just the events it needs, as ZegoApiManager does
     * with onInit and onAppError.
     */
    public static class SimpleZegoAPPDCSDKCallback implements IZegoAPPDCSDKCallback{

        @Override
        public void onSynchronizeMember() {
        }

        @Override
        public void onSynchronizeHierarchy() {

        }

        @Override
        public void onSynchronizeShareFile() {

        }

        @Override
        public void onGetLocalData(int seq, int errorCode, String key, String value) {

        }

        @Override
        public void onClientReport(int seq, int errorCode) {

        }

        @Override
        public void onAppError(int errorCode, String errorMessage) {

        }

        @Override
        public void onInit(int errorCode) {

        }

        @Override
        public void onGetConfig(int seq, int errorCode, String config) {

        }
    }
}
