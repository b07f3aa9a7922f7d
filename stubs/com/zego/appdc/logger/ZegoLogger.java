/*
 * Stand-in for the closed platform SDK (com.zego.appdc.logger): ZegoLogger, the SDK log writer.
 * Lines go to android.util.Log; the folder and size cap are only logged.
 */
package com.zego.appdc.logger;

import android.util.Log;

public class ZegoLogger {

    private static final String TAG = "ZegoLogger";
    private static final ZegoLogger INSTANCE = new ZegoLogger();

    private ZegoLogger() {
    }

    public static ZegoLogger getInstance() {
        return INSTANCE;
    }

    public void setFolder(String folder, int maxBytes) {
        Log.i(TAG, "log folder " + folder + ", cap " + maxBytes + " bytes");
    }

    public void notice(String line) {
        Log.i(TAG, line);
    }

    public void warn(String line) {
        Log.w(TAG, line);
    }

    public void error(String line) {
        Log.e(TAG, line);
    }
}
