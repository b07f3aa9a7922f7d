/*
 * Makes a video tile draggable for users with permission: a press raises it, a move beyond 10
 * pixels shrinks it to a 160 by 90 dp preview that follows the finger, and the release either
 * clicks it or decides where it lands. A drop whose window position lies inside the area checked
 * by DisplayWindowUtils passes the matching stage position to the OnViewListener. Any other drop,
 * or a cancelled drag, restores the size taken when the drag began and clears the translation.
 * Dragging moves the view through setX and setY, leaving its layout margins unchanged.
 */
package com.zego.videoconference.business.video.coldbench;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zego.videoconference.business.video.BaseVideoView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.DimenUtil;
import com.zego.videoconference.utils.DisplayWindowUtils;

/**
 * 冷板 VideoView
 */
@Deprecated
public class ColdBenchVideoView extends BaseVideoView {
    private static final String TAG = "ColdBenchVideoView";
    /**
     * These hide the base class fields of the same name, so the size saved at drag start is
     * separate from the one BaseVideoView restores after full screen.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    /**
     * Touch point at ACTION_DOWN, in this view's own coordinates.
     */
    private int mActionDownX;
    private int mActionDownY;
    /**
     * True from the first move past the threshold until the gesture ends; it decides between click
     * and drop on release.
     */
    private boolean isDrag = false;

    private OnViewListener mOnViewListener;


    public void setOnViewListener(OnViewListener onViewListener) {
        this.mOnViewListener = onViewListener;
    }

    public ColdBenchVideoView(Context context) {
        this(context, null);
    }

    public ColdBenchVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColdBenchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture coming
     * to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Logger.printLog(TAG, "onTouchEvent() action " + motionEvent.getAction());
        int curX = (int) motionEvent.getX();
        int curY = (int) motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bringToFront();
                mActionDownX = curX;
                mActionDownY = curY;
                Logger.printLog(TAG, "ACTION_DOWN,getX: " + getX());
                Logger.printLog(TAG, "ACTION_DOWN,getTranslationX: " + getTranslationX());
                Logger.printLog(TAG, "ACTION_DOWN,getLeft: " + getLeft());
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.printLog(TAG, "ACTION_MOVE pointX = " + curX + ", moveX = " + motionEvent.getX());
                // Without permission, moves are swallowed and isDrag stays false, so the release
                // still counts as a click.
                if (!isMovable()) {
                    return true;
                }
                // Comparing the squared distance with 100 tests a 10 pixel radius without a square
                // root: an offset of 6,7 gives 85 and is ignored, 6,8 gives 100 and starts the
                // drag; once dragging, every move is applied.
                float distanceX = curX - mActionDownX;
                float distanceY = curY - mActionDownY;
                //视频移动的距离少于10px那么不触发移动事件
                if (!isDrag && (distanceX * distanceX + distanceY * distanceY) < 100) {
                    return true;
                }
                //如果是第一次移动，则将View的宽高变小
                if (!isDrag) {
                    // The size is captured before shrinking so backToBench can restore it; 160 * 9
                    // / 16 is exactly 90, giving a 160 by 90 dp preview.
                    isDrag = true;
                    mOriginWidth = getWidth();
                    mOriginHeight = getHeight();
                    //在拖动的时候把View的宽高变小
                    setSize(DimenUtil.dp2px(getContext(), 160),
                            //16：9
                            DimenUtil.dp2px(getContext(), 160 * 9 / 16));
                }

                Logger.printLog(TAG, "getXY() = " + getX() + ", " + getY());
                Logger.printLog(TAG, "getTranslationXY() = " + getTranslationX() + ", " + getTranslationY());
                Logger.printLog(TAG, "onTouchEvent() ACTION_MOVE position pointX = " + curX + ", pointY = " + curY);


                // 计算拖动后的目标位置
                float left = getLeft() + curX + getTranslationX() - mActionDownX;
                // Event coordinates are relative to the view, which has already moved, so getLeft
                // plus translation equals getX, and the finger's offset from the down point is
                // added: getX 100, down at 20, now at 35 gives 115.
                float top = getTop() + curY + getTranslationY() - mActionDownY;

                Logger.printLog(TAG, "onTouchEvent() ACTION_MOVE position targetX = " + left + ", targetY = " + top);
                // Clamped only at 0, so the tile cannot pass the parent's left or top edge.
                left = Math.max(0, left);
                top = Math.max(0, top);
                setX(left);
                setY(top);
                break;
            case MotionEvent.ACTION_UP:
                Logger.printLog(TAG, "onTouchEvent() ACTION_UP isDrag = " + isDrag);
                // 没有移动
                if (!isDrag) {
                    // A release without a drag is treated as a click, so a click listener on the
                    // tile fires.
                    performClick();
                } else {
                    // 移动了
                    isDrag = false;
                    // The parent's Y offset in the window, stored as statusBarHeight, is added so
                    // the drop point is in window coordinates before the DisplayWindowUtils check.
                    int[] coordinate = new int[2];
                    View parent = (View) getParent();
                    parent.getLocationInWindow(coordinate);
                    int statusBarHeight = coordinate[1];
                    float newX = getX();
                    float newY = getY() + statusBarHeight;

                    int width = getWidth();
                    int height = getHeight();
                    // 如果当前拖拽的位置在上台区域内，则上台
                    if (DisplayWindowUtils.isViewWithinDisplay(newX, newY, width, height, 0)) {
                        // With no listener set, the tile stays where it was dropped, at preview
                        // size.
                        if (mOnViewListener != null) {
                            Point stageVideoPosition = DisplayWindowUtils.getStageVideoPosition(newX, newY);
                            mOnViewListener.upToStage(stageVideoPosition);
                        }
                    } else {
                        // 上台失败，恢复小窗口
                        backToBench();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends an active drag the same way as a drop outside the area.
                if (isDrag) {
                    isDrag = false;
                    backToBench();
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Clearing the translation returns the view to its layout position; before any drag the saved
     * size is still 0 by 0.
     */
    public void backToBench() {
        // 恢复成之前的宽高
        setSize(mOriginWidth, mOriginHeight);
        setTranslationX(0);
        setTranslationY(0);
    }

    /**
     * Passes no stage position, unlike a drop, which passes the one from DisplayWindowUtils.
     */
    public void upToStage() {
        if (mOnViewListener != null) {
            mOnViewListener.upToStage(null);
        }
    }

    public interface OnViewListener {
        /**
         * 上台
         * @param stageVideoRectPosition 台上视频 StageRect Position
         */
        void upToStage(Point stageVideoRectPosition);
    }
}
