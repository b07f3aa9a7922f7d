/*
 * Static analytics hooks for setup, user identity, fragment page naming and tracking, view
 * exclusion and named events with JSON metadata. Every method body is empty, so each call returns
 * at once with no effect.
 */
package com.zego.videoconference.growingio;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class StaticsWrapper {

    /**
     * Public mutable flag that stays false until a caller sets it.
     */
    public static boolean enableStatics = false;

    public static void initStaticsConfig(Application application) {
    }

    public static void setUserId(String uid) {
    }

    public static void clearUserId() {
    }

    public static void setPageNameX(Fragment fragment, String name) {
    }

    public static void trackFragmentX(Activity activity, Fragment fragment) {
    }

    public static void ignoredView(View view) {
    }

    public static void track(String event, JSONObject metaData) {
    }
}
