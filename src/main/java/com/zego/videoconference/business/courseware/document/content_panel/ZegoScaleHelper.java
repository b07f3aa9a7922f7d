package com.zego.videoconference.business.courseware.document.content_panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch zoom and pan of what a view draws. The owner feeds it the scale gestures and the touch
 * events and calls dispatchDraw before drawing its children; the content keeps covering the view,
 * so it can be moved only as far as it is larger than the view.
 */
public class ZegoScaleHelper {

    private final View mView;
    private int mWidth;
    private int mHeight;
    private float mScaleFactor = 1f;
    private float mTranslateX;
    private float mTranslateY;
    private float mLastX;
    private float mLastY;
    /**
     * A pan follows one finger; a second finger starts a pinch and ends the pan.
     */
    private boolean mPanning;

    public ZegoScaleHelper(int width, int height, View view) {
        mWidth = width;
        mHeight = height;
        mView = view;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Zooms to scale around the focus point, which stays over the same content.
     */
    public void onScale(float focusX, float focusY, float scale) {
        float contentX = (focusX - mTranslateX) / mScaleFactor;
        float contentY = (focusY - mTranslateY) / mScaleFactor;
        mScaleFactor = scale;
        mTranslateX = focusX - contentX * mScaleFactor;
        mTranslateY = focusY - contentY * mScaleFactor;
        limitTranslate();
        mView.invalidate();
    }

    public void onScaleEnd(float focusX, float focusY, float scale) {
        onScale(focusX, focusY, scale);
    }

    /**
     * Moves the zoomed content with one finger.
     */
    public void onGestureTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mPanning = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mPanning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPanning && event.getPointerCount() == 1 && mScaleFactor > 1f) {
                    mTranslateX += event.getX() - mLastX;
                    mTranslateY += event.getY() - mLastY;
                    limitTranslate();
                    mView.invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPanning = false;
                break;
            default:
                break;
        }
    }

    /**
     * Brings the content back over the whole view when a gesture ends.
     */
    public void correctViewPosition(MotionEvent event) {
        limitTranslate();
        mView.invalidate();
    }

    /**
     * Maps the event from view coordinates to content coordinates.
     */
    public void transformEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        inverse.postTranslate(-mTranslateX, -mTranslateY);
        inverse.postScale(1f / mScaleFactor, 1f / mScaleFactor);
        event.transform(inverse);
    }

    public void dispatchDraw(Canvas canvas) {
        canvas.translate(mTranslateX, mTranslateY);
        canvas.scale(mScaleFactor, mScaleFactor);
    }

    public void resetScaleFactor() {
        mScaleFactor = 1f;
        mTranslateX = 0;
        mTranslateY = 0;
        mView.invalidate();
    }

    /**
     * For example at scale 2 in a 100 px wide view the content is 200 px wide and may move between
     * -100 and 0.
     */
    private void limitTranslate() {
        float minX = mWidth - mWidth * mScaleFactor;
        float minY = mHeight - mHeight * mScaleFactor;
        mTranslateX = Math.max(minX, Math.min(0, mTranslateX));
        mTranslateY = Math.max(minY, Math.min(0, mTranslateY));
    }
}
