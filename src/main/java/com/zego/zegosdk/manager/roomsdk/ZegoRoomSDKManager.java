/*
 * Wraps the ZegoSDK singleton in one process-wide manager that applies token-check and log-folder
 * settings, initializes the SDK, and records whether that initialization ran. Callers reach it
 * through getInstance, call init before relying on hasInit, and call unInit to tear down.
 */
package com.zego.zegosdk.manager.roomsdk;

import com.zego.ZegoSDK;
import com.zego.zegosdk.BuildConfig;
import com.zego.zegosdk.utils.StorageUtils;

public class ZegoRoomSDKManager {

    private static final String TAG = ZegoRoomSDKManager.class.getSimpleName();

    /**
     * Passed to setConfig with its value appended, forming a "key=value" string.
     */
    private static final String USE_LOCAL_CHECK_TOKEN_HOST_CONFIG = "USE_LOCAL_CHECK_TOKEN_HOST=";
    private static final String MAX_CHANNELS_CONFIG = "max_channels=";

    private boolean hasInit = false;
    private ZegoRoomSDKManager() { }

    /**
     * Class loading creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static final class Holder {
        private static final ZegoRoomSDKManager INSTANCE = new ZegoRoomSDKManager();
    }

    public static ZegoRoomSDKManager getInstance() {
        return Holder.INSTANCE;
    }


    public void init(boolean isUseNpi, boolean isAlphaEnv) {
        /**
         * 关闭由SDK连接测试token服务器进行token校验。
         * 在ZegoSDK.init()方法之前设置。
         */
        ZegoSDK.getInstance().setConfig(USE_LOCAL_CHECK_TOKEN_HOST_CONFIG + false);

        /**
         * 设置日志路径
         */
        ZegoSDK.getInstance().setLogFolder(StorageUtils.getSdkLogPath());

        // When false, only the config and log folder are applied, and hasInit stays false.
        if (isUseNpi) {
            ZegoSDK.getInstance().setBusinessType(0);
            // app ID placeholder
            ZegoSDK.getInstance().init(0L, BuildConfig.SIGN_KEY);
            // This is set only when ZegoSDK.init ran. unInit clears it.
            hasInit = true;
        }
    }

    public boolean hasInit() {
        return hasInit;
    }

    public void unInit() {
        ZegoSDK.getInstance().unInit();
        // Reports false until init runs again with isUseNpi true.
        hasInit = false;
    }

    public void setAlphaEnv(boolean isAlphaEnv) {
        ZegoSDK.getInstance().setAlphaEnv(isAlphaEnv);
    }

    public String getSDKVersion() {
        return ZegoSDK.getInstance().SDKVersion();
    }

    public String getEngineVersion() {
        return ZegoSDK.getInstance().engineVersion();
    }

}
