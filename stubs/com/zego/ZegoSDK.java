/*
 * Stand-in for the closed platform SDK (com.zego): ZegoSDK, the SDK core. It logs the config
 * strings, log folder and business type it is given, reports its versions from the settings file
 * (sdk.version, sdk.engine_version) and answers init on the main thread. No native engine, no
 * network: uploadLog only logs that there is nowhere to upload to.
 */
package com.zego;

import android.util.Log;

import com.zego.appdc.StandIn;

public class ZegoSDK {

    private static final String TAG = "ZegoSDK";
    private static final ZegoSDK INSTANCE = new ZegoSDK();

    private String logFolder;
    private int businessType;
    private IZegoSDKCallback callback;

    private ZegoSDK() {
    }

    public static ZegoSDK getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoSDKCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes "key=value" strings; the stand-in has no engine to tune, so they are only logged.
     */
    public void setConfig(String config) {
        Log.i(TAG, "setConfig " + config);
    }

    public void setLogFolder(String folder) {
        logFolder = folder;
    }

    public void setBusinessType(int type) {
        businessType = type;
    }

    /**
     * Returns true at once; onInit(0) follows on the main thread.
     */
    public boolean init(long appId, String signKey) {
        Log.i(TAG, "init appId=" + appId + ", businessType=" + businessType + ", logFolder=" + logFolder);
        StandIn.post(() -> {
            IZegoSDKCallback current = callback;
            if (current != null) {
                current.onInit(0);
            }
        });
        return true;
    }

    public void unInit() {
        callback = null;
    }

    public String SDKVersion() {
        return StandIn.setting("sdk.version", "standin");
    }

    public String engineVersion() {
        return StandIn.setting("sdk.engine_version", "standin");
    }

    public void uploadLog() {
        Log.i(TAG, "uploadLog: no log server behind the stand-in, logs stay in " + logFolder);
    }
}
