package com.zego.zegosdk.analytics;

import com.zego.zegosdk.Logger.Logger;

/**
 * Plain stand-in for the analytics service the app reported to: no service is named in this tree
 * and none is served here, so each call is only written to the log.
 */
public final class ZegoAnalytics {

    private static final String TAG = "ZegoAnalytics";

    private ZegoAnalytics() {
    }

    /**
     * A property sent with every later event.
     */
    public static void registerSuperProperties(String key, String value) {
        Logger.printLog(TAG, "registerSuperProperties() " + key + " = " + value);
    }

    /**
     * A property of the user's profile.
     */
    public static void profileSet(String key, String value) {
        Logger.printLog(TAG, "profileSet() " + key + " = " + value);
    }
}
