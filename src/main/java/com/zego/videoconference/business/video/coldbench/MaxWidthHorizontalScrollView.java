/*
 * Caps the measured width of a horizontal strip at four 108dp tiles and turns free dragging into
 * paging by the view's own width. It takes every touch itself, so tiles get taps only when this
 * view forwards them. onTouchEvent records where and when a touch went down. MOVE clears the tap
 * flag once the finger leaves the slop. UP either pages, clamped to the content edges, or snaps
 * back, and then forwards a short, still touch as a tap to the ZegoStreamView under the finger.
 * onScrollChanged reports each scroll position to the ScrollEdgeListener, so that listener must be
 * set before the view can scroll.
 */
package com.zego.videoconference.business.video.coldbench;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoAndroidUtils;

public class MaxWidthHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "MaxWidthHor";

    public static final int MAX_COUNT = 4;

    /**
     * Total horizontal padding, 3dp for each side. At density 2 this is 12px.
     */
    private int padding = ZegoAndroidUtils.dp2px(getContext(), 3) * 2;
    /**
     * Width of four 108dp tiles. At density 2 this is 216 * 4 = 864px, so the cap with padding is
     * 876px.
     */
    private int maxWidth = ZegoAndroidUtils.dp2px(getContext(), 108) * MAX_COUNT;
    private boolean hasPadding = true;
    /**
     * Both slop fields hold the same system value. mTouchSlop decides paging and taps on release,
     * and scaledTouchSlop clears the tap flag during MOVE.
     */
    float mTouchSlop;
    int scaledTouchSlop;
    /**
     * Snapshot taken at ACTION_DOWN. ACTION_UP compares against it to choose between paging,
     * snapping back and a tap.
     */
    private float downMotionX;
    private float downScrollX;
    private boolean click;
    private long downTime;
    private float downY;
    ScrollEdgeListener scrollEdgeListener;

    public MaxWidthHorizontalScrollView(Context context) {
        super(context);
        initView();
    }

    public MaxWidthHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaxWidthHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * @param hasPadding 是否考虑容器两边的 padding 默认true
     *                   需要和 xml 中的设置的值保持一致
     */
    public void setHasPadding(boolean hasPadding) {
        this.hasPadding = hasPadding;
    }

    /**
     * Limits the measured width to maxWidth (plus padding if enabled).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that getMeasuredWidth has a value to compare. The check below can
        // only shrink the width, never widen it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置 maxWidth 和是否需要处理 padding
        int width = maxWidth + (hasPadding ? padding : 0);
        if (getMeasuredWidth() > width) {
            // Means that the measured width is too big.
            // Reduce the width here.
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    private void initView() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is intercepted, so child tiles never receive touches directly. They get
        // clicks only through performTap below.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super keeps the built-in drag scrolling while the finger is down. Its result is
        // returned unchanged.
        boolean b = super.onTouchEvent(event);
        // 按页滑动，短按时将点击转发给被点中的子视图
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotionX = event.getX();
                downScrollX = getScrollX();
                click = true;
                downTime = System.currentTimeMillis();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own. A 5px drift on both axes keeps the tap flag
                // when the slop is 8.
                if (Math.abs(event.getX() - downMotionX) > (scaledTouchSlop)
                        || Math.abs(event.getY() - downY) > (scaledTouchSlop)) {
                    // 移动距离过大
                    click = false;
                    Logger.printLog(TAG, "onTouchEvent,click: " + click);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The page step is the view width. For example, with a width of 864, downScrollX
                // 864 and a leftward swipe, the target is 1728. If the child ends at 2000, then
                // 1728 + 864 > 2000 and the target is clamped to 2000 - 864 = 1136.
                if (Math.abs(event.getX() - downMotionX) > mTouchSlop) {
                    int scrollGap = getWidth();
                    // If the finger moved right, go back one page, never below 0.
                    if (downMotionX < event.getX()) {
                        // 每次滑动一个页面的宽度
                        int scrollX = (int) downScrollX - scrollGap;
                        smoothScrollTo(scrollX < 0 ? 0 : scrollX, getScrollY());
                    } else {
                        int scrollX = (int) downScrollX + scrollGap;
                        if (getChildCount() > 0) {
                            View childAt = getChildAt(0);
                            // The clamp stops the last page exactly at the content's right edge
                            // instead of scrolling past it.
                            if (scrollX + scrollGap > childAt.getRight()) {
                                scrollX = childAt.getRight() - scrollGap;
                            }
                        }
                        smoothScrollTo(scrollX, getScrollY());
                    }
                } else {
                    // 不足以滑到下一屏，就弹回去
                    smoothScrollTo((int) downScrollX, getScrollY());
                }

                // Straight-line distance moved. A move of 3px across and 4px down gives 5.
                double v = Math.sqrt(Math.pow(event.getX() - downMotionX, 2) +
                        Math.pow(event.getY() - downY, 2));
                // A tap needs three things: the flag survived MOVE, the total distance is under
                // the slop, and the press was shorter than the double-tap timeout.
                if (click && v < mTouchSlop &&
                        (System.currentTimeMillis() - downTime) < ViewConfiguration.getDoubleTapTimeout()) {
                    // 无位移，且按下到抬起的时间小于 doubleTap 超时，视为点击
                    if (getChildCount() > 0) {
                        View touchView = findChildView(event);
                        if (touchView instanceof ZegoStreamView) {
                            Logger.printLog(TAG, "onTouchEvent,touchView: "
                                    + touchView);
                            ((ZegoStreamView) touchView).performTap();
                        }
                    }
                }

                break;
        }

        return b;
    }

    private View findChildView(MotionEvent event) {
        // Expects the single scroll child to be a ViewGroup whose children are the tiles.
        ViewGroup container = (ViewGroup) getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // child.getX() is in content coordinates, so the scroll offset is subtracted to match
            // the event's view coordinates. For example, a tile at 432 with scroll 216 starts at
            // 216 on screen. The first hit wins, and null means no tile is under the finger.
            float left = child.getX() - getScrollX();
            if (event.getX() >= left && event.getX() < left + child.getWidth()) {
                return child;
            } else {
                Logger.printLog(TAG, "onTouchEvent,child" +
                        ",i:" + i +
                        ",left: " + left +
                        ",right:" + (left + child.getWidth()));
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 通知滑动到头、到尾或当前滑动位置
        if (l == getChildAt(0).getWidth() - this.getWidth()) {
            scrollEdgeListener.onScrollRightMost();
        } else if (l == 0) {
            scrollEdgeListener.onScrollLeftMost();
        } else {
            scrollEdgeListener.onScroll(getScrollX());
        }
    }

    public void setScrollEdgeListener(ScrollEdgeListener scrollEdgeListener) {
        this.scrollEdgeListener = scrollEdgeListener;
    }


    /**
     * Receives either an edge event or the current scroll position, never both for one change.
     */
    public interface ScrollEdgeListener {

        /**
         * 移动到头
         */
        void onScrollLeftMost();

        /**
         * 移动 left 距离
         */
        void onScroll(int left);

        /**
         * 移动到尾
         */
        void onScrollRightMost();
    }
}
