/*
 * Configures the room SDK. init sets storage base paths from the Context, applies a config string,
 * points logging at the SDK log folder and registers a callback that logs onInit and reports
 * invoked exceptions. unInit shuts the SDK down and clears that callback. The package-private
 * version getters are read by ZegoAPPDCSdkManager during its init.
 */
package com.zego.zegosdk.manager;

import android.content.Context;

import com.zego.IZegoSDKCallback;
import com.zego.ZegoSDK;
import com.zego.zegosdk.Logger.BuglyProxy;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.upload.ZegoUploadLogManager;
import com.zego.zegosdk.utils.ExceptionUtils;
import com.zego.zegosdk.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ZegoRoomSDKManager {

    private static final String TAG = "ZegoRoomSDKManager";

    /**
     * Key prefix; setConfig appends the boolean, giving USE_LOCAL_CHECK_TOKEN_HOST=false.
     */
    private static final String USE_LOCAL_CHECK_TOKEN_HOST_CONFIG = "USE_LOCAL_CHECK_TOKEN_HOST=";

    private ZegoRoomSDKManager() {
    }

    public static void init(Context context,  boolean isAlpha) {
        Logger.i(TAG, "init() " + ", isAlpha = " + isAlpha + ", roomsdk version" + ZegoSDK.getInstance().SDKVersion() + ", engine version " +
                ZegoSDK.getInstance().engineVersion());
        // Base paths are set before setLogFolder reads the SDK log path from StorageUtils.
        setInternalPathBase(context);

        setConfig();

        ZegoSDK.getInstance().setLogFolder(StorageUtils.getSdkLogPath());

        // This callback stays registered until unInit clears it.
        ZegoSDK.getInstance().registerCallback(new IZegoSDKCallback() {
            @Override
            public void onInit(int errorCode) {
                Logger.i(TAG, String.format(Locale.getDefault(),
                        "IZegoSDKCallback onInit(), errorCode = %d", errorCode));
            }

            @Override
            public void onInvokeException(Exception e) {
                // Same handling as the APPDC relay: report to BuglyProxy, log the split stack
                // trace, then report the crash log; an IOException is only logged.
                BuglyProxy.postCatchedException(e);
                BuglyProxy.e(TAG, String.format(Locale.getDefault(),
                        "IZegoSDKCallback onInvokeException(), #onException# exception = %s", e.toString()));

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
                    Logger.e(TAG, "IZegoSDKCallback onInvokeException(), printStackTrace IOException");
                }
            }
        });
    }

    private static void setConfig() {
        ZegoSDK.getInstance().setConfig(USE_LOCAL_CHECK_TOKEN_HOST_CONFIG + false);
    }

    private static void setInternalPathBase(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable. In that case the
        // matching StorageUtils base path is not set, and only a log line records it; the same
        // applies to getFilesDir below.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            StorageUtils.setExternalPathBase(externalFilesDir.getAbsolutePath());
        } else {
            Logger.i(TAG, "setInternalPathBase(), externalFilesDir == null");
        }
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            StorageUtils.setInternalPathBase(filesDir.getAbsolutePath());
        } else {
            Logger.i(TAG, "setInternalPathBase(), filesDir == null");
        }
    }

    /**
     * The SDK is uninitialized first and its callback cleared afterwards.
     */
    public static void unInit() {
        ZegoSDK.getInstance().unInit();
        ZegoSDK.getInstance().registerCallback(null);
    }

    private static void setAlphaEnv(boolean isAlpha) {
        ZegoSDK.getInstance().setAlphaEnv(isAlpha);
    }

    /**
     * Package-private; ZegoAPPDCSdkManager uses it and getEngineVersion for setExtraVersion.
     */
    static String getSDKVersion() {
        return ZegoSDK.getInstance().SDKVersion();
    }

    static String getEngineVersion() {
        return ZegoSDK.getInstance().engineVersion();
    }
}
