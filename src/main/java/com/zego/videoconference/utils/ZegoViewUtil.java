package com.zego.videoconference.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ZegoViewUtil {

    private static final int INPUT_WINDOW_DELAY_MS = 300;

    public static void hideInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the keyboard for it a moment later, once the page is on screen.
     */
    public static void requestInputWindowDelayed(View view) {
        view.postDelayed(() -> {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }, INPUT_WINDOW_DELAY_MS);
    }

    /**
     * True when the screen point (raw coordinates) lies inside the view's bounds on screen.
     */
    public static boolean isTouchPointInView(View view, int rawX, int rawY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return rawX >= left && rawX <= left + view.getMeasuredWidth()
                && rawY >= top && rawY <= top + view.getMeasuredHeight();
    }

    /**
     * Enlarges the view's touch area by the given pixels on every side, through its parent.
     */
    public static void expandTouchArea(View view, int size) {
        View parent = (View) view.getParent();
        parent.post(() -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.left -= size;
            rect.top -= size;
            rect.right += size;
            rect.bottom += size;
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }
}
