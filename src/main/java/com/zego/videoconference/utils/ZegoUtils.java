package com.zego.videoconference.utils;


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
}
