package com.zego.videoconference.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.zego.videoconference.R;


/**
 * Android helpers shared by the screens: unit conversion, screen size, page slide animation,
 * restarting the app and bringing it back to the front.
 */
public class ZegoAndroidUtils {


    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The screen size in the current orientation, in pixels.
     */
    public static Point getDeviceCurrentSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Slides one page out and the other in. Forward moves go right to left, backward moves left to
     * right. Visibility is left to the caller; either page may be null.
     */
    public static void viewShowAnimation(Context context, boolean forward, View hideView, View showView) {
        if (hideView != null) {
            hideView.startAnimation(AnimationUtils.loadAnimation(context, forward ? R.anim.slide_out_left : R.anim.slide_out_right));
        }
        if (showView != null) {
            showView.startAnimation(AnimationUtils.loadAnimation(context, forward ? R.anim.slide_in_right : R.anim.slide_in_left));
        }
    }

    /**
     * Starts the given screen in a fresh task and ends this process, so the app starts again from
     * scratch.
     */
    public static void killSelfAndRestart(Activity activity, Class<?> startClass) {
        Intent intent = new Intent(activity, startClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Brings the app's task back to the front through its launcher screen; a running task is
     * resumed as it was left.
     */
    public static void backToApp(Context context, Class<?> launcherClass) {
        Intent intent = new Intent(context, launcherClass);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
