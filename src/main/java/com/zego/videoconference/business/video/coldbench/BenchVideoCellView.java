package com.zego.videoconference.business.video.coldbench;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zego.videoconference.business.video.ZegoStreamView;

/**
 * Cell of the waiting strip. It has no close button; a tap reaches it through the strip's
 * performTap. Cells are pooled by the strip: cache() clears one for its next user.
 */
public class BenchVideoCellView extends ZegoStreamView {

    public BenchVideoCellView(Context context) {
        super(context);
    }

    public BenchVideoCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BenchVideoCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        setContentsVisibility(new View[]{close}, false);
        showWeakNetworkIcon(false);
    }

    /**
     * The strip is a FrameLayout and places its cells by their left margin, so a cell that has no
     * parameters yet gets FrameLayout ones. The size is kept as the cell's size on the bench.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        originWidth = width;
        originHeight = height;
    }

    @Override
    public void setPlayState(boolean show) {
        super.setPlayState(show);
        updateNameMicView(show);
    }

    /**
     * Puts the cell back at its place and size on the bench.
     */
    public void backToBench() {
        setTranslationX(0);
        setTranslationY(0);
        if (originWidth > 0 && getLayoutParams() != null) {
            setSize(originWidth, originHeight);
        }
    }

    /**
     * Clears what the cell showed for its last user before it is pooled.
     */
    public void cache() {
        backToBench();
        setUserId(null);
        setStreamId(null);
        setPlayState(false);
        setMicEnable(false);
        getListenerInfo().clearListener();
    }
}
