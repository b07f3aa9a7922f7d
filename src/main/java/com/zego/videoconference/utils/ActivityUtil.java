/*
 * Helpers to open an activity with the app's forward slide and to add a fragment into a container
 * view.
 */
package com.zego.videoconference.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zego.videoconference.R;

public class ActivityUtil {

    /**
     * Opens the screen with the forward slide used between the app's screens.
     */
    public static void startActivity(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
        // Called right after startActivity, so it replaces the default transition for this launch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId, String tag) {
        // The fragment is not added to the back stack, and commit applies the change
        // asynchronously.
        fragmentManager.beginTransaction()
                .add(frameId, fragment, tag)
                .commit();
    }
}
