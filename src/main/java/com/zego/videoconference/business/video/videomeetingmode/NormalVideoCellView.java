/*
 * A video-meeting grid cell built on ZegoStreamView that shows only the video texture, the close
 * button and the name and mic badge. setSize and setPosition place the cell by its layout params,
 * and outside fill mode the texture is fitted at a 16:9 ratio. expand enlarges the cell to cover
 * its parent, first saving the original size and position if none were recorded. shrink restores
 * those values, so callers should set the origin through setOriginSize and setOriginPosition
 * before expanding. setPlayState also switches the type of the name and mic badge.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

public class NormalVideoCellView extends ZegoStreamView {

    /**
     * True between expand and shrink; expand and shrink check it, so a repeated call to either
     * does not resize the cell again.
     */
    protected boolean expanded;

    public NormalVideoCellView(Context context) {
        super(context);
    }

    public NormalVideoCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalVideoCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        //去除一些在视频会议界面不需要的控件
        View[] commonViews = {texture, close, mNameMicView};
        screenShareBg.setVisibility(GONE);
        showWeakNetworkIcon(false);
        // Called while expanded is still false, so it only makes sure the flag starts cleared and
        // does not resize anything.
        shrink();
        ViewGroup.LayoutParams closeParams = close.getLayoutParams();
        int len18 = ZegoAndroidUtils.dp2px(getContext(), 18);
        int len14 = ZegoAndroidUtils.dp2px(getContext(), 14);
        closeParams.width = len18;
        closeParams.height = len14;
        close.setLayoutParams(closeParams);
        setContentsVisibility(controlViews, false);
        setContentsVisibility(commonViews, true);
        // Listeners set up by the parent class are cleared, so the cell does not react to them.
        getListenerInfo().clearListener();
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        if (!ZegoPreferenceManager.getInstance().isVideoFillMode()){
            //将texture按16:9比例缩放到视图内
            ViewGroup.LayoutParams textureLayoutParams = textureLayout.getLayoutParams();
            double viewRatio = width * 1.0 / height;
            // The texture is fitted to 16:9 inside the cell. A 800x300 cell is wider than 16:9
            // (2.67), so the texture becomes 533x300; a 300x400 cell gets a 300x168 texture.
            if (viewRatio > 1.7777778F) {
                textureLayoutParams.width = (int) (height * 1.7777778F);
                textureLayoutParams.height = height;
            } else {
                textureLayoutParams.width = width;
                textureLayoutParams.height = (int) (width / 1.7777778F);
            }
            textureLayout.setLayoutParams(textureLayoutParams);
        }
    }

    public void setPosition(int x, int y) {
        // The cast requires the cell's parent to be a FrameLayout, since margins are the only
        // positioning used here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    public void setOriginSize(int width, int height) {
        originWidth = width;
        originHeight = height;
    }

    public void setOriginPosition(int x, int y) {
        originLeft = x;
        originTop = y;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            ViewGroup parent = (ViewGroup) getParent();
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            int y = 0;
            int size = parent.getChildCount();
            // With 10 or more cells, the parent is expected to sit inside a ScrollView. The
            // expanded cell starts at the current scroll offset and is sized to three rows: for 10
            // cells, rows is (10+2)/3 = 4, so a 1200 px parent gives a 900 px high cell.
            if (size >= 10) {
                ScrollView scrollView = (ScrollView) parent.getParent();
                y = scrollView.getScrollY();
                int row = (size + 2) / 3;
                parentHeight = (int) (parentHeight * 3.0f / row);
            }
            setSize(parentWidth, parentHeight);
            setPosition(0, y);
            // Only when no origin was recorded. setLayoutParams only requests a new layout, so
            // getWidth and getX still return the last laid-out geometry, which is the pre-expand
            // size and position.
            if (originHeight == 0) {
                setOriginSize(getWidth(), getHeight());
                setOriginPosition((int) getX(), (int) getY());
            }
        }
        expanded = true;
        // bringToFront runs even when the cell was already expanded, so the enlarged cell is drawn
        // over its siblings.
        bringToFront();
    }

    public void shrink() {
        if (expanded) {
            setSize(originWidth, originHeight);
            setPosition(originLeft, originTop);
        }
        expanded = false;
    }

    @Override
    public void setPlayState(boolean show) {
        super.setPlayState(show);
        // The show flag from the play state is passed on as the mute argument, so the badge type
        // is 1 when show is true and 0 otherwise.
        updateNameMicView(show);
    }

    @Override
    public void updateNameMicView(boolean mute) {
        mNameMicView.setType(mute ? 1 : 0);
    }

}
