/*
 * Stand-in for the closed platform SDK (com.zego.appdc.monitor): ZegoMonitor, the device/platform
 * reporter. Platform type and info describe this Android device; the GUID is made once per
 * process.
 */
package com.zego.appdc.monitor;

import android.os.Build;

import java.util.UUID;

public class ZegoMonitor {

    /** Platform type reported for Android. */
    private static final int PLATFORM_ANDROID = 2;
    private static final ZegoMonitor INSTANCE = new ZegoMonitor();

    private final String guid = UUID.randomUUID().toString();

    private ZegoMonitor() {
    }

    public static ZegoMonitor getInstance() {
        return INSTANCE;
    }

    public int getPlatformType() {
        return PLATFORM_ANDROID;
    }

    public String getPlatformInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getGUID() {
        return guid;
    }
}
