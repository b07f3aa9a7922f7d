/*
 * Remote screen-share cell that adds pinch zoom between 1x and 3x and panning to ZegoStreamView.
 * initView hides the usual tile controls, keeps only the texture, and creates a
 * ScaleGestureDetector and a ZegoScaleHelper. Every touch goes to the detector first and then to
 * the helper, and positions are corrected on release or cancel. dispatchDraw hands the canvas to
 * the helper before the children draw. resetScale returns both the helper and the factor to 1x.
 */
package com.zego.videoconference.business.video.screenshare;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.zego.videoconference.business.courseware.document.content_panel.ZegoScaleHelper;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 *  远端屏幕共享绘制
 */
public class ScreenVideoCellView extends ZegoStreamView {
    /**
     * The detector reports pinch steps to this listener, which passes the clamped factor to the
     * helper.
     */
    ViewScaleGestureDetectorListener gestureDetectorListener;
    ScaleGestureDetector scaleGestureDetector;
    // 屏幕共享画面缩放因子
    private float currentScaleFactor;
    // 最大缩放因子
    public static float MAXIMUM_ZOOM = 3.0f;
    // 最小缩放因子
    public static float MINIMUM_ZOOM = 1.0f;

    private ZegoScaleHelper zegoScaleHelper;
    public ScreenVideoCellView(Context context) {
        super(context);
    }

    public ScreenVideoCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenVideoCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // 需要显示的视图
        View[] hideWhenReZoom = {
                texture,
        };
        // Hides the standard controls and shows the share background. The texture is made visible
        // again below.
        setContentsVisibility(controlViews, false);
        this.screenShareBg.setVisibility(VISIBLE);
        showWeakNetworkIcon(false);
        int dp = ZegoAndroidUtils.dp2px(getContext(), 20);
        ViewGroup.LayoutParams layoutParams = this.close.getLayoutParams();
        layoutParams.width = dp;
        layoutParams.height = dp;
        this.close.setLayoutParams(layoutParams);
        this.textureLayout.setPadding(0,0,0,0);
        setContentsVisibility(hideWhenReZoom, true);
        getListenerInfo().clearListener();

        gestureDetectorListener = new ViewScaleGestureDetectorListener();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), gestureDetectorListener);
        // Created with a zero size. The real size is supplied at the start of each pinch in
        // onScaleBegin.
        zegoScaleHelper = new ZegoScaleHelper(0,0,this);

    }

    @Override
    public void updateNameMicView(boolean open) {
        int type;
        if (open) {
            type = 1;
        }else {
            type = 0;
        }
        // Open maps to type 9 and closed maps to type 8.
        this.mNameMicView.setType(type + 8);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        processScreenShareTouch(event);
        // Every event is consumed, so the whole gesture, including pinches, stays with this view.
        return true;
    }



    private void processScreenShareTouch(MotionEvent event){
        // The detector runs first, so any scale step updates the helper before the helper handles
        // the same event.
        scaleGestureDetector.onTouchEvent(event);
        zegoScaleHelper.onGestureTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL){
            // Only a finished or cancelled gesture triggers the position correction.
            zegoScaleHelper.correctViewPosition(event);
        }
        zegoScaleHelper.transformEvent(event);
    }

    private class ViewScaleGestureDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The factor starts at 0 until resetScale runs. The first step then gives 0, which the
            // clamp raises to 1.
            currentScaleFactor *= scaleGestureDetector.getScaleFactor();
            // The result is clamped to [1, 3]. For example, 2.8 * 1.2 = 3.36 becomes 3.0.
            currentScaleFactor = Math.max(MINIMUM_ZOOM, Math.min(currentScaleFactor, MAXIMUM_ZOOM));
            zegoScaleHelper.onScale(scaleGestureDetector.getFocusX() - getLeft(), scaleGestureDetector.getFocusY() - getTop(), currentScaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // The size is read at each pinch start, so a layout change since the last pinch is
            // taken into account.
            zegoScaleHelper.setSize(getWidth(),getHeight());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            zegoScaleHelper.onScaleEnd(scaleGestureDetector.getFocusX() - getLeft(), scaleGestureDetector.getFocusY() - getTop(), currentScaleFactor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper gets the canvas before the children draw, so anything it applies to the
        // canvas affects the stream image.
        zegoScaleHelper.dispatchDraw(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Resets the helper and the factor together so that the next pinch starts from 1x.
     */
    public void resetScale() {
        zegoScaleHelper.resetScaleFactor();
        currentScaleFactor = 1.0f;
    }
}
