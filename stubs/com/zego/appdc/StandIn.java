/*
 * Stand-in for the closed platform SDK (com.zego.ZegoSDK, com.zego.appdc.**): shared plumbing of
 * the stand-ins, not a type of the SDK itself. It holds the settings file, the one sequence
 * counter and the main-thread poster that every stood-in SDK type uses.
 *
 * Settings come from "zego-standin.properties" on the class path (stubs/resources). Missing keys
 * fall back to the defaults the callers pass in. A system property "standin.<key>" (e.g.
 * -Dstandin.update.target_version=...) overrides the file's value; it is read on every call, so a
 * test can set it at run time.
 */
package com.zego.appdc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandIn {

    private static final String TAG = "ZegoStandIn";
    private static final String SETTINGS_FILE = "/zego-standin.properties";

    private static final AtomicInteger SEQUENCE = new AtomicInteger(0);
    private static Properties settings;

    private StandIn() {
    }

    /**
     * Next request sequence: positive, increasing, shared by all stand-ins so that no two requests
     * in flight carry the same number.
     */
    public static int nextSeq() {
        return SEQUENCE.updateAndGet(current -> current >= Integer.MAX_VALUE ? 1 : current + 1);
    }

    /**
     * Answers later on the main thread, after the caller has stored the returned sequence.
     */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Re-reads the settings file (ZegoPreference.update).
     */
    public static synchronized void reloadSettings() {
        Properties loaded = new Properties();
        try (InputStream in = StandIn.class.getResourceAsStream(SETTINGS_FILE)) {
            if (in != null) {
                loaded.load(in);
            } else {
                Log.w(TAG, "settings file " + SETTINGS_FILE + " not on the class path, using defaults");
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + SETTINGS_FILE + ": " + e);
        }
        settings = loaded;
    }

    public static synchronized String setting(String key, String defaultValue) {
        if (settings == null) {
            reloadSettings();
        }
        String value = System.getProperty("standin." + key, settings.getProperty(key));
        return value == null ? defaultValue : value.trim();
    }

    public static int settingInt(String key, int defaultValue) {
        return (int) settingLong(key, defaultValue);
    }

    public static long settingLong(String key, long defaultValue) {
        String value = setting(key, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "setting " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    public static boolean settingBoolean(String key, boolean defaultValue) {
        String value = setting(key, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }
}
