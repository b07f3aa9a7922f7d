package com.zego.videoconference.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.BaseActivity;

/**
 * Short toasts near the top or in the centre of the screen. The overloads without a context use
 * the application context. Call them on the main thread.
 */
public class ToastUtils {

    private static final int TOP_OFFSET_DP = 64;

    public static void showTopToast(int resId) {
        showTopToast(VideoConferenceApplication.getAppContext(), resId);
    }

    public static void showTopToast(Context context, int resId) {
        showTopToast(context, context.getString(resId));
    }

    public static void showTopToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ZegoAndroidUtils.dp2px(context, TOP_OFFSET_DP));
        toast.show();
    }

    public static void showCenterToast(int resId) {
        showCenterToast(VideoConferenceApplication.getAppContext(), resId);
    }

    public static void showCenterToast(Context context, int resId) {
        showCenterToast(context, context.getString(resId));
    }

    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the tip in the top banner of the current screen when it has one (BaseActivity),
     * otherwise as a top toast.
     */
    public static void showTopTips(int resId) {
        Activity activity = VideoConferenceApplication.getAppApplication().getCurrentActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showTopTips(resId);
        } else {
            showTopToast(resId);
        }
    }
}
