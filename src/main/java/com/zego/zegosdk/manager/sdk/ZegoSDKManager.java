/*
 * Wraps the ZegoSDK singleton behind one lazily created manager. init sets the SDK's config string
 * and log folder, then in release mode starts the SDK and records that it did. uploadSdkLog
 * throttles log uploads by remembering the time of the last upload.
 */
package com.zego.zegosdk.manager.sdk;

import android.util.Log;

import com.zego.ZegoSDK;
import com.zego.zegosdk.BuildConfig;
import com.zego.videoconference.utils.StorageUtils;

/**
 * 描述: zegoSDK的init入口
 */
public class ZegoSDKManager {

    private static final String TAG = "ZegoSDKManager";
    private static final long UPLOAD_LOG_INTERVAL_TIME = 60000L;

    private long lastUploadTime = 0L;

    private static final String CONFIG = "USE_LOCAL_CHECK_TOKEN_HOST=" ;

    /**
     * The nested class is loaded only when getInstance first runs, so the instance is created
     * lazily and only once, even with concurrent first calls.
     */
    private static final class Holder{
        private static final ZegoSDKManager INSTANCE = new ZegoSDKManager();
    }

    private boolean hasInit = false;

    private ZegoSDKManager(){

    }

    public static ZegoSDKManager getInstance() {
        return Holder.INSTANCE;
    }


    public void init(boolean finalRelease) {
        Log.i(TAG, "ZegoSDKManager init() with finalRelease = true");
        // Concatenation yields the config string "USE_LOCAL_CHECK_TOKEN_HOST=false".
        ZegoSDK.getInstance().setConfig(CONFIG + (false));

        // The config and log folder are set on every call, whether or not the SDK is then
        // initialised.
        ZegoSDK.getInstance().setLogFolder(StorageUtils.getSdkLogPath());
        // With finalRelease false the SDK itself is not initialised, and hasInit stays false.
        if (finalRelease) {
            ZegoSDK.getInstance().setBusinessType(0);
            ZegoSDK.getInstance().init(72425846L,BuildConfig.SIGN_KEY);
            hasInit = true;
        }
    }

    public boolean hasInit(){
        return hasInit;
    }
    // 两次上传日志之间至少间隔 UPLOAD_LOG_INTERVAL_TIME 毫秒
    public void uploadSdkLog(){
        long currentTime = System.currentTimeMillis();
        // lastUploadTime starts at 0, so the first call uploads; a call 30000 ms later is skipped,
        // and one 61000 ms later uploads. Skipped calls do not reset the wait.
        if(currentTime - lastUploadTime > UPLOAD_LOG_INTERVAL_TIME) {
            ZegoSDK.getInstance().uploadLog();
            lastUploadTime = currentTime;
        }
    }

}
