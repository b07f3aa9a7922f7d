package com.zego.videoconference.utils;

import android.os.Build;

public class ZegoUtils {

    /**
     * The first extra that is an instance of the type, or null when none is.
     */
    public static <T> T findExtraByType(Class<T> type, Object... extras) {
        if (extras == null) {
            return null;
        }
        for (Object extra : extras) {
            if (type.isInstance(extra)) {
                return type.cast(extra);
            }
        }
        return null;
    }

    /**
     * The device model name, as matched against server device lists.
     */
    public static String getCurrentDeviceTag() {
        return Build.MODEL;
    }
}
