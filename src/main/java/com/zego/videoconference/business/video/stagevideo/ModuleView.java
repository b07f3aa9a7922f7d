/*
 * A movable, resizable FrameLayout that shows a video TextureView with four edge drag handles, a
 * pause mask and an operator button. Its geometry is kept in tempLayoutParam as pending layout
 * values: touch dragging, edge resizing and pinch scaling write there, and so do
 * setSize/setPosition. The pending values reach the real layout params either at once through
 * setCurrentLayoutParams or when NativeDrawController calls onShouldDrawNewFps, which posts the
 * copy to the UI thread. Public sizes and margins describe the content area, and the padding is
 * added or removed at each boundary. On ACTION_UP the final content position and size go to
 * OnViewListener.
 */
package com.zego.videoconference.business.video.stagevideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.utils.ZegoViewUtil;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.business.video.NativeDrawController;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * <p>
 * 可移动、可缩放的视图
 * 1. ScaleGestureDetector 进行缩放时，移动不连惯，因为 setCurrentLayoutParams 时，采用 post 异步更新，导致拿到的 mLeftMargin 和 mRightMargin 没更新导致累加出错；
 * 使用 tempLayoutParam 东西解决：1）使用这个变量用来记录 ScaleGestureDetector 的手势更新 ，并同步到实际的视图中；
 * 及 NativeDrawController 发出更新同步命令，进行同步，此时在把 tempLayoutParam 赋值给视图。
 * 2）此变量又用户 ScaleGestureDetector 更新时，计算正确的 mLeftMargin，mTopMargin，mWidth, mHeight
 * <p>
 */
public class ModuleView extends FrameLayout implements NativeDrawController.TimerCallBack {

    private static final String TAG = "ModuleView";
    /**
     * Although these values are distinct bits, currentDrag holds only one of them at a time and is
     * compared with ==.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT = 0X1;
    private static final int DRAG_TOP = 0x2;
    private static final int DRAG_RIGHT = 0x4;
    private static final int DRAG_BOTTOM = 0x8;

    /**
     * 0: 不处理事件
     * 1: down 事件
     * 2：移动事件
     * 4：缩放事件
     * 8：标记 up 事件
     * 16: 拖动标记
     */
    private static final int MODE_NONE = 0;
    /**
     * These are also bit values, but mEventMode holds only one and is tested by equality.
     * MODE_NONE is only the initial value and is never set again.
     */
    private static final int MODE_DOWN = 1;
    private static final int MODE_MOVE = 1 << 1;
    private static final int MODE_SCALE = 1 << 2;
    private static final int MODE_UP = 1 << 3;
    private static final int MODE_DRAG = 1 << 4;

    /**
     * Stays MODE_SCALE after a pinch until ACTION_UP, so the single finger left on screen does not
     * start a drag.
     */
    private int mEventMode = MODE_NONE;

    //left, top, bottom, right drag
    private int currentDrag = DRAG_NONE;

    private OnViewListener mOnViewListener;

    //内容区域四周的边距，布局参数的宽高和边距都包含这部分
    protected int leftPadding;
    protected int rightPadding;
    protected int topPadding;
    protected int bottomPadding;
    /**
     * Minimum layout size with padding included. The constructor sets 160x90 dp of content, and
     * setMinSize replaces it.
     */
    protected int minWidth;
    protected int minHeight;

    /**
     * Fed only while the view is movable and more than one pointer is down.
     */
    private ScaleGestureDetector scaleGestureDetector;

    protected Context mContext;
    protected ImageView mViewMask;
    protected TextureView mVideoView;
    private ImageView mLeftDrag;
    private ImageView mRightDrag;
    private ImageView mTopDrag;
    private ImageView mBottomDrag;
    //窗口点击浮层
    protected FrameLayout mSelectedLayout;
    //添加操作按钮
    protected FrameLayout mBottomLayout;
    protected TextView mOperatorTextView;

    /**
     * 本地记录手指点下位置的x坐标
     */
    private float downX;
    /**
     * 本地记录手指点下位置的y坐标
     */
    private float downY;
    /**
     * 下一次移动的x坐标
     */
    private float moveX;
    /**
     * 下一次移动的y坐标
     */
    private float moveY;

    /**
     * 选中状态变量
     */
    protected boolean mIsSelected;

    /**
     * Parent size snapshot taken at ACTION_DOWN. The scale listener reads the same fields.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * Baseline layout geometry, padding included, captured at ACTION_DOWN or onScaleBegin. Edge
     * drags advance left/top as they go, while width/height stay at the baseline.
     */
    private int width;
    private int height;
    private int left;
    private int top;

    protected int mWindowState;

    /**
     * 用来记录向NativeDrawController请求的 布局参数
     */
    private FrameLayout.LayoutParams tempLayoutParam;

    public ModuleView(Context context) {
        this(context, null);
    }

    public ModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Padding is 20 dp on the left, right and top and 31 dp at the bottom. At density 2 that gives
     * minWidth = 320 + 40 + 40 = 400 px. tempLayoutParam must exist before setCurrentLayoutParams,
     * which writes into it. Inflating before initView lets findViewById locate the children.
     */
    public ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        leftPadding = ZegoAndroidUtils.dp2px(mContext, 20);
        rightPadding = ZegoAndroidUtils.dp2px(mContext, 20);
        topPadding = ZegoAndroidUtils.dp2px(mContext, 20);
        bottomPadding = ZegoAndroidUtils.dp2px(mContext, 31);
        minWidth = ZegoAndroidUtils.dp2px(mContext, 160) + leftPadding + rightPadding;
        minHeight = ZegoAndroidUtils.dp2px(mContext, 90) + topPadding + bottomPadding;
        LayoutInflater.from(context).inflate(R.layout.move_view, this);
        scaleGestureDetector = new ScaleGestureDetector(mContext, new StageScaleGestureDetectorListener());
        tempLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setCurrentLayoutParams(tempLayoutParam);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        // Frame callbacks are registered only while the view is attached and removed on detach, so
        // no posts reach a detached view.
        super.onAttachedToWindow();
        NativeDrawController.getInstance().addCallBack(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeDrawController.getInstance().removeCallback(this);
    }

    /**
     * Takes a content size and adds padding. It does not resize the view now, only limits later
     * drags and scales.
     */
    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth + leftPadding + rightPadding;
        this.minHeight = minHeight + topPadding + bottomPadding;
    }

    private void initView() {
        mSelectedLayout = findViewById(R.id.selected_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mViewMask = findViewById(R.id.view_mask);
        mVideoView = findViewById(R.id.video_view_window);
        mLeftDrag = findViewById(R.id.left_drag);
        mRightDrag = findViewById(R.id.right_drag);
        mTopDrag = findViewById(R.id.top_drag);
        mBottomDrag = findViewById(R.id.bottom_drag);
        mOperatorTextView = findViewById(R.id.operator_text_view);

        // Handles start hidden with the unselected background until setIsSelected shows them.
        disMissDrags();
        initListener();
    }

    /**
     * Converts a content rect to layout values and applies them at once. At density 2, content
     * 320x180 at (100,50) becomes width 400, height 180 + 40 + 62 = 282, and margins 60 and 10.
     */
    public void init(int width, int height, int leftMargin, int topMargin) {
        FrameLayout.LayoutParams currentLayoutParams = getCurrentLayoutParams();
        currentLayoutParams.width = width + leftPadding + rightPadding;
        currentLayoutParams.height = height + topPadding + bottomPadding;
        currentLayoutParams.leftMargin = leftMargin - leftPadding;
        currentLayoutParams.topMargin = topMargin - topPadding;
        setCurrentLayoutParams(currentLayoutParams);
    }

    private void initListener() {
        // The operator button forwards straight to the listener.
        mOperatorTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnViewListener != null) {
                    mOnViewListener.onOperatorClick();
                }
            }
        });
    }

    /**
     * The mask covers the video while it is paused.
     */
    public void pause() {
        mViewMask.setVisibility(View.VISIBLE);
    }

    public void play() {
        mViewMask.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置视图大小，最终会在下一次FPS时更新到视图中。
     */
    public void setSize(int width, int height) {
        Logger.printLog(TAG, "setSize() width = " + width + ", height = " + height);
        // Only the pending values change. The real layout follows when the next frame callback
        // finds paramChanged true.
        tempLayoutParam.width = width + leftPadding + rightPadding;
        tempLayoutParam.height = height + topPadding + bottomPadding;
    }

    /**
     * 直接更新视图大小
     */
    public void setSizeDirectly(int width, int height) {
        // Applies at once through setLayoutParams, so like any view change it must run on the UI
        // thread.
        Logger.printLog(TAG, "setSizeDirectly() width = " + width + ", height = " + height);
        tempLayoutParam.width = width + leftPadding + rightPadding;
        tempLayoutParam.height = height + topPadding + bottomPadding;
        setCurrentLayoutParams(tempLayoutParam);
    }

    /**
     * 设置位置，最终会在下一次FPS时更新到视图中。
     */
    public void setPosition(int leftMargin, int topMargin) {
        Logger.printLog(TAG, "setPosition() left = " + leftMargin + ", top = " + topMargin);
        // Content coordinates are shifted by the padding, so the layout box starts leftPadding and
        // topPadding earlier.
        tempLayoutParam.leftMargin = leftMargin - leftPadding;
        tempLayoutParam.topMargin = topMargin - topPadding;
    }

    /**
     * 直接更新视图位置
     */
    public void setPositionDirectly(int leftMarin, int topMargin) {
        Logger.printLog(TAG, "setPositionDirectly() left = " + leftMarin + ", top = " + topMargin);
        tempLayoutParam.leftMargin = leftMarin - leftPadding;
        tempLayoutParam.topMargin = topMargin - topPadding;
        setCurrentLayoutParams(tempLayoutParam);
    }

    private FrameLayout.LayoutParams getCurrentLayoutParams() {
        // The cast assumes the parent hands out FrameLayout params. A fresh WRAP_CONTENT object,
        // as returned before any params are set, has no effect until setLayoutParams is called
        // with it.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    /**
     * 更新大小和位置
     */
    private void setCurrentLayoutParams(FrameLayout.LayoutParams layoutParams) {
        tempLayoutParam.width = layoutParams.width;
        tempLayoutParam.height = layoutParams.height;
        tempLayoutParam.topMargin = layoutParams.topMargin;
        tempLayoutParam.leftMargin = layoutParams.leftMargin;
        FrameLayout.LayoutParams currentLayoutParams = getCurrentLayoutParams();
        currentLayoutParams.width = layoutParams.width;
        currentLayoutParams.height = layoutParams.height;
        currentLayoutParams.topMargin = layoutParams.topMargin;
        currentLayoutParams.leftMargin = layoutParams.leftMargin;
        setLayoutParams(currentLayoutParams);
    }

    /**
     * The posted runnable holds the tempLayoutParam object itself, so it copies whatever values it
     * holds when it runs, not when it was posted.
     */
    private void setSizeAndPositionInternal(final FrameLayout.LayoutParams layoutParams) {
        Logger.printLog(TAG, "setSizeAndPositionInternal called");
        post(() -> {
            setCurrentLayoutParams(layoutParams);
        });

    }

    /**
     * 非主线程回调
     */
    @Override
    public void onShouldDrawNewFps() {
        // Comparing first avoids posting a relayout on every frame when nothing moved.
        if (paramChanged()) {
            setSizeAndPositionInternal(tempLayoutParam);
        }
    }

    private boolean paramChanged() {
        // Only width, height, leftMargin and topMargin are compared. Other layout fields are
        // ignored.
        FrameLayout.LayoutParams currentLayoutParams = getCurrentLayoutParams();
        return currentLayoutParams.leftMargin != tempLayoutParam.leftMargin
            || currentLayoutParams.topMargin != tempLayoutParam.topMargin
            || currentLayoutParams.width != tempLayoutParam.width
            || currentLayoutParams.height != tempLayoutParam.height;
    }

    /**
     * Checked on every touch event, so a change of permission takes effect with the next event.
     */
    protected boolean isMovable() {
        return ZegoUserManager.getInstance().getUserModel().hasPermission();
    }

    public void setWindowState(int windowState) {
        this.mWindowState = windowState;
    }

    /**
     * x and y are raw screen coordinates. Handles are tested left, top, right, bottom, so where
     * two overlap the earlier one wins.
     */
    private int getDrag(int x, int y) {
        int dragState;
        if (ZegoViewUtil.isTouchPointInView(mLeftDrag, x, y)) {
            dragState = DRAG_LEFT;
        } else if (ZegoViewUtil.isTouchPointInView(mTopDrag, x, y)) {
            dragState = DRAG_TOP;
        } else if (ZegoViewUtil.isTouchPointInView(mRightDrag, x, y)) {
            dragState = DRAG_RIGHT;
        } else if (ZegoViewUtil.isTouchPointInView(mBottomDrag, x, y)) {
            dragState = DRAG_BOTTOM;
        } else {
            dragState = DRAG_NONE;
        }
        return dragState;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
        // Handles appear only when the view is both selected and movable. Otherwise the view falls
        // back to the unselected background.
        if (mIsSelected && isMovable()) {
            showDrags();
        } else {
            disMissDrags();
        }
    }

    protected void disMissDrags() {
        mLeftDrag.setVisibility(View.GONE);
        mTopDrag.setVisibility(View.GONE);
        mRightDrag.setVisibility(View.GONE);
        mBottomDrag.setVisibility(View.GONE);
        mSelectedLayout.setBackground(getResources().getDrawable(R.drawable.movable_view_unselected_bg));
    }

    protected void showDrags() {
        mLeftDrag.setVisibility(View.VISIBLE);
        mTopDrag.setVisibility(View.VISIBLE);
        mRightDrag.setVisibility(View.VISIBLE);
        mBottomDrag.setVisibility(View.VISIBLE);
        mSelectedLayout.setBackground(getResources().getDrawable(R.drawable.movable_view_bg));
    }

    /**
     * Overridable hook through which every touch-driven selection change passes.
     */
    protected void onViewTouch(boolean isSelect) {
        setIsSelected(isSelect);
    }

    public TextureView getVideoView() {
        return mVideoView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //多指操作时，返回true，禁止事件向下传递
        if (isMovable() && event.getPointerCount() > 1) {
            // Setting this mode both blocks later single-finger moves in this gesture and makes
            // ACTION_UP report the scaled geometry.
            mEventMode = MODE_SCALE;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    onViewTouch(true);
                    break;
                default:
                    break;
            }
            scaleGestureDetector.onTouchEvent(event);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stays true until the finger leaves the slop radius, and decides whether a
                // non-movable view fires onOperatorClick on UP.
                isClick = true;
                //记录手指按下的起始位置
                downX = event.getRawX();
                downY = event.getRawY();
                mEventMode = MODE_DOWN;
                if (isMovable()) {
                    onBringToFront();
                }
                // Without permission no drag baseline is captured. UP still handles selection and
                // click.
                if (!isMovable()) {
                    return true;
                }
                currentDrag = getDrag((int) downX, (int) downY);
                parentWidth = ((View) getParent()).getWidth();
                parentHeight = ((View) getParent()).getHeight();
                // The baseline comes from the pending params, because the view's own params may
                // still lag behind an unposted update.
                width = tempLayoutParam.width;
                height = tempLayoutParam.height;
                left = tempLayoutParam.leftMargin;
                top = tempLayoutParam.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = event.getRawX() - downX;
                float offsetY = event.getRawY() - downY;
                //不是点击事件
                final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Compares the squared distance with 2·slop², so the limit is slop·√2. With slop 8
                // the sum must reach 128, about 11.3 px.
                if (offsetX * offsetX + offsetY * offsetY >= touchSlop * 2 * touchSlop) {
                    isClick = false;
                }
                if (!isMovable()) {
                    return true;
                }
                if (mEventMode == MODE_SCALE) {
                    return true;
                }
                // Any move by a movable view selects it and shows its handles.
                onViewTouch(true);
                this.moveX = event.getRawX();
                this.moveY = event.getRawY();
                if (currentDrag == DRAG_LEFT) {
                    // The right edge stays fixed while the left edge follows the finger, clamped
                    // between -leftPadding and right - minWidth. Example: left 60, width 500,
                    // minWidth 400, delta -100 gives left -40 and width 600.
                    mEventMode = MODE_DRAG;
                    int deltaX = (int) (moveX - downX);
                    //当< 0 平移到左侧，
                    if (!((tempLayoutParam.width <= minWidth && deltaX > 0) || (deltaX < 0 && left < 0 - leftPadding))) {
                        int right = left + tempLayoutParam.width;
                        left += deltaX;
                        left = Math.max(0 - leftPadding, Math.min(right - minWidth, left));//不能移动到屏幕左侧以外
                        tempLayoutParam.leftMargin = left;
                        tempLayoutParam.width = right - left;
                        downX = moveX;
                    }
                } else if (currentDrag == DRAG_RIGHT) {
                    // The left margin stays fixed and the width changes. The cap parentWidth -
                    // left + rightPadding stops the content's right edge at the parent's edge.
                    // With parentWidth 1000, left 60 and padding 40, the width tops out at 980.
                    mEventMode = MODE_DRAG;
                    int deltaX = (int) (moveX - downX);
                    if (!((tempLayoutParam.width <= minWidth && deltaX < 0) ||
                        (deltaX > 0 && tempLayoutParam.width + left - rightPadding > parentWidth))) {
                        tempLayoutParam.leftMargin = left;
                        tempLayoutParam.width += deltaX;
                        tempLayoutParam.width = Math.max(tempLayoutParam.width, minWidth);
                        tempLayoutParam.width = Math.min(tempLayoutParam.width, parentWidth - left + rightPadding);
                        downX = moveX;
                    }
                } else if (currentDrag == DRAG_TOP) {
                    // Mirrors the left-edge case. There is no outward guard here, because the
                    // clamp to -topPadding already stops it.
                    mEventMode = MODE_DRAG;
                    int deltaY = (int) (moveY - downY);
                    if (!(tempLayoutParam.height <= minHeight && deltaY > 0)) {
                        int bottom = top + tempLayoutParam.height;
                        top += deltaY;
                        top = Math.max(0 - topPadding, Math.min(bottom - minHeight, top));// 不能移动到屏幕上方以外
                        tempLayoutParam.topMargin = top;
                        tempLayoutParam.height = bottom - top;
                        downY = moveY;
                    }
                } else if (currentDrag == DRAG_BOTTOM) {
                    // Mirrors the right-edge case with bottomPadding and parentHeight.
                    mEventMode = MODE_DRAG;
                    int deltaY = (int) (moveY - downY);
                    if (!((tempLayoutParam.height <= minHeight && deltaY < 0) ||
                        (deltaY > 0 && tempLayoutParam.height + top - bottomPadding > parentHeight))) {
                        tempLayoutParam.topMargin = top;
                        tempLayoutParam.height += deltaY;
                        tempLayoutParam.height = Math.max(tempLayoutParam.height, minHeight);
                        tempLayoutParam.height = Math.min(tempLayoutParam.height, parentHeight - top + bottomPadding);
                        downY = moveY;
                    }
                } else {
                    // The move is added to the current pending margins and clamped so the content
                    // stays inside the parent. With parentWidth 1000, width 400 and rightPadding
                    // 40, leftMargin ranges from -40 to 640.
                    mEventMode = MODE_MOVE;
                    int leftMargin = (int) (tempLayoutParam.leftMargin + (moveX - downX));
                    int topMargin = (int) (tempLayoutParam.topMargin + (moveY - downY));
                    int newLeftMargin = Math.min(parentWidth + rightPadding - width, Math.max(0 - leftPadding, leftMargin));
                    int newTopMargin = Math.min(parentHeight + bottomPadding - height, Math.max(0 - topPadding, topMargin));
                    tempLayoutParam.leftMargin = newLeftMargin;
                    tempLayoutParam.topMargin = newTopMargin;
                    downX = moveX;
                    downY = moveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                //down 事件时，切换选中浮层
                if (mEventMode == MODE_DOWN) {
                    onViewTouch(!mIsSelected);
                    if (!isMovable()) {
                        if (isClick && mOnViewListener != null) {
                            mOnViewListener.onOperatorClick();
                        }
                    }
                }else if (mEventMode == MODE_DRAG || mEventMode == MODE_SCALE) {
                    // Padding is added back so the listener gets content coordinates matching the
                    // values accepted by init and setPosition.
                    onMove(tempLayoutParam.leftMargin + leftPadding, tempLayoutParam.topMargin + topPadding);
                    onSizeChanged(tempLayoutParam.width - (leftPadding + rightPadding),
                        tempLayoutParam.height - (topPadding + bottomPadding));
                } else if (mEventMode == MODE_MOVE) {
                    onMove(tempLayoutParam.leftMargin + leftPadding, tempLayoutParam.topMargin + topPadding);
                    onSizeChanged(tempLayoutParam.width - (leftPadding + rightPadding),
                        tempLayoutParam.height - (topPadding + bottomPadding));
                }
                mEventMode = MODE_UP;
                break;
            // Cancel only logs. Pending geometry from the gesture is still applied on the next
            // frame callback, but the listener is not told.
            case MotionEvent.ACTION_CANCEL:
                Logger.printLog(TAG, "onTouchEvent ACTION_CANCEL called");
                break;
        }
        return true;
    }

    private void onBringToFront() {
        bringToFront();
        if (mOnViewListener != null) {
            mOnViewListener.onBringToFront();
        }
    }

    private boolean isClick;

    /**
     * Margins are in content coordinates. The listener takes floats, so the ints are widened.
     */
    protected void onMove(int leftMargin, int topMargin) {
        Logger.printLog(TAG, "mOnViewListener onMove() called with: left = [" + leftMargin + "], top = [" + topMargin + "]");
        if (mOnViewListener != null) {
            mOnViewListener.onMove(leftMargin, topMargin);
        }
    }

    protected void onSizeChanged(int width, int height) {
        Logger.printLog(TAG, "mOnViewListener onSizeChanged() called with: width = [" + width + "], height = [" + height + "]");
        if (mOnViewListener != null) {
            mOnViewListener.onSizeChanged(width, height);
        }
    }

    protected void onClosed() {
        if (mOnViewListener != null) {
            mOnViewListener.onClosed();
        }
    }

    /**
     * Sends the same onClosed notification as onClosed(), but is public.
     */
    public void leaveStage() {
        if (mOnViewListener != null) {
            mOnViewListener.onClosed();
        }
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.mOnViewListener = onViewListener;
    }

    public void onPermissionChanged(boolean hasPermission) {
        Logger.printLog(TAG, "onPermissionChanged() called with: hasPermission = [" + hasPermission + "]");
        // Losing permission deselects and hides the handles. Gaining it leaves the view as is
        // until it is selected again.
        if (!hasPermission) {
            setIsSelected(false);
        }
    }

    private String streamId;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public interface OnViewListener {
        void onBringToFront();

        void onClosed();

        void onMove(float left, float top);

        void onOperatorClick();

        void onSizeChanged(int width, int height);
    }

    /**
     * Scales from the baseline saved in onScaleBegin and writes the result only to
     * tempLayoutParam, keeping the box centered on its original middle.
     */
    private class StageScaleGestureDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * A running product of per-event factors, so each step is measured against the gesture's
         * starting size and not the previous step.
         */
        float scale = 1;//默认是1

        int endWidth;
        int endHeight;
        int endLeft;
        int endTop;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            scale *= detector.getScaleFactor();
            Logger.printLog(TAG, "movePdfView() scaleFactor = " + scaleFactor + ", scale = " + scale);
            endWidth = (int) (scale * width);
            endHeight = (int) (scale * height);
            endWidth = Math.min(endWidth, parentWidth + leftPadding + rightPadding);
            endHeight = Math.min(endHeight, parentHeight + topPadding + bottomPadding);
            endWidth = Math.max(endWidth, minWidth);
            endHeight = Math.max(endHeight, minHeight);
            endLeft = left - (endWidth - width) / 2;
            endTop = top - (endHeight - height) / 2;
            endLeft = Math.max(0 - leftPadding, endLeft);
            endTop = Math.max(0 - topPadding, endTop);
            // These locals shadow the fields and re-read the parent's current size for the edge
            // trim.
            int parentWidth = ((View) getParent()).getWidth();
            int parentHeight = ((View) getParent()).getHeight();
            if (endLeft + endWidth - rightPadding > parentWidth) {
                endWidth = parentWidth - endLeft + rightPadding;
            }
            if (endTop + endHeight - bottomPadding > parentHeight) {
                endHeight = parentHeight - endTop + bottomPadding;
            }

            tempLayoutParam.leftMargin = endLeft;
            tempLayoutParam.topMargin = endTop;
            tempLayoutParam.width = endWidth;
            tempLayoutParam.height = endHeight;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.printLog(TAG, "onScaleBegin() called with: detector = [" + detector + "]");
            scale = 1;
            left = tempLayoutParam.leftMargin;
            top = tempLayoutParam.topMargin;
            width = tempLayoutParam.width;
            height = tempLayoutParam.height;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Logger.printLog(TAG, "onScaleEnd() endWidth = " + endWidth + ", endHeight = " + endHeight + ", minWidth = " + minWidth + ", minHeight = " + minHeight);
        }


    }

}
