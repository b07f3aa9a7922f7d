package com.zego.zegosdk.Logger;

import android.util.Log;

import com.zego.appdc.logger.ZegoLogger;

public class Logger {

    private static final boolean DEBUG = false;

    private static final String TAG_PREFIX = "GaltaLin_";
    static final String TAG = "tag";
    static final String LOG = "log";

    private static boolean logcatEcho = false;

    /**
     * Switches the echo of {@link #printLog} lines to logcat.
     */
    public static void logSettings(boolean debug) {
        logcatEcho = debug;
    }

    /**
     * The everyday app log: to ZegoLogger, and to logcat while {@link #logSettings} is on.
     */
    public static void printLog(String tag, String log) {
        ZegoLogger.getInstance().notice(transformToSDKLog(tag, log));
        if (logcatEcho) {
            Log.i(getTag(tag), log);
        }
    }

    /**
     * Empty body: debug lines are dropped; only i, w and e reach ZegoLogger.
     */
    public static void d(String tag, String log) {
    }

    public static void i(String tag, String log) {
        ZegoLogger.getInstance().notice(transformToSDKLog(tag, log));
    }


    public static void w(String tag, String log) {
        ZegoLogger.getInstance().warn(transformToSDKLog(tag, log));
    }


    public static void e(String tag, String log) {
        ZegoLogger.getInstance().error(transformToSDKLog(tag, log));
    }

    public static String getTag(String tag) {
        return TAG_PREFIX + tag;
    }

    /**
     * Example: tag "Main", log "start" gives "GaltaLin_Main start".
     */
    private static String transformToSDKLog(String tag, String log){
        return TAG_PREFIX + tag + " " + log;
    }

}
