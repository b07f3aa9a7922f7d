/*
 * The constructor sets up window parameters once and installs a drag listener on the view, and
 * every later position change goes through setPosition. The window manager only hears about the
 * view between show and dismiss. mShowing tracks that span, so showing twice or dismissing twice
 * does nothing, and positions set while hidden take effect at the next show.
 */
package com.zego.videoconference.business.video.screenshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Window over other apps that holds the given view while the own screen is shared and the app is
 * in the background. It can be dragged; showing it needs the permission to draw over other apps.
 */
public class ShareFloatWindow {

    private final WindowManager mWindowManager;
    private final View mView;
    private final WindowManager.LayoutParams mParams;
    private final Context mContext;
    private boolean mShowing;

    private float mDownRawX;
    private float mDownRawY;
    private int mDownX;
    private int mDownY;

    @SuppressLint("ClickableViewAccessibility")
    public ShareFloatWindow(Context context, View view) {
        mContext = context;
        mView = view;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for windows over other apps, while
        // older releases take TYPE_PHONE.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // Without focus, key input stays with the app in front, and touches outside the window
        // reach the windows below it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, which is
        // what the drag arithmetic adds to.
        mParams.gravity = Gravity.TOP | Gravity.START;
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        // The window takes the view's own layout size when the view has one; otherwise it wraps
        // the content.
        mParams.width = viewParams != null ? viewParams.width : WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = viewParams != null ? viewParams.height : WindowManager.LayoutParams.WRAP_CONTENT;

        // Touches that no button takes move the window.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based, whereas getX would shift as the window
                    // moves under the finger.
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mDownX = mParams.x;
                    mDownY = mParams.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // For example, a window at x 40 with the finger down at raw x 100 and now at
                    // raw x 130 moves to x 70.
                    setPosition(mDownX + (int) (event.getRawX() - mDownRawX),
                            mDownY + (int) (event.getRawY() - mDownRawY));
                    return true;
                default:
                    return false;
            }
        });
    }

    public void setPosition(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        // While hidden, only the stored parameters change, and addView picks them up in show.
        if (mShowing) {
            mWindowManager.updateViewLayout(mView, mParams);
        }
    }

    /**
     * Without the permission to draw over other apps nothing is shown.
     */
    public void show() {
        if (mShowing) {
            return;
        }
        // Settings.canDrawOverlays exists only from Android 6.0; earlier releases grant the
        // permission with the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            return;
        }
        mWindowManager.addView(mView, mParams);
        mShowing = true;
    }

    public void dismiss() {
        // The guard keeps removeView off a view that is not attached, which the window manager
        // would reject with an exception.
        if (mShowing) {
            mWindowManager.removeView(mView);
            mShowing = false;
        }
    }
}
