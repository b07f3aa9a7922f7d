/*
 * A vertical ScrollView that decides the direction once for each gesture, from the first movement
 * longer than 10px. A vertical gesture is intercepted and scrolled here. A horizontal gesture is
 * left to the children, such as a horizontal tile strip, for the rest of that gesture.
 * moveOrientation carries the decision across events and is reset on every ACTION_DOWN.
 */
package com.zego.videoconference.business.video.coldbench;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 冷板凳中纵向滑动的容器，可以处理水平方向的滑动事件不被拦截。
 */
public class VerticalOnlyScrollView extends ScrollView {
    private static final String TAG = "VerticalOnlyScrollView";
    /**
     * Holds one of the three FIRST_MOVE_ORIENTATION values. It stays fixed from the first decision
     * until the next ACTION_DOWN.
     */
    private int moveOrientation = 0;
    private static final int FIRST_MOVE_ORIENTATION_NONE = 0;//初始化状态
    private static final int FIRST_MOVE_ORIENTATION_VERTICAL = 1;//垂直方向滑动事件
    private static final int FIRST_MOVE_ORIENTATION_HORIZONTAL = 2;//水平方向的滑动事件
    float downX;
    float downY;

    /**
     * Distance in pixels, compared squared, so 100. For example, deltaX 8 and deltaY 7 give 64 +
     * 49 = 113 > 100, and since 64 > 49 the gesture is horizontal.
     */
    private int threadHold = 10 ;

    public VerticalOnlyScrollView(Context context) {
        this(context, null);
    }



    public VerticalOnlyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalOnlyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Its return value is discarded, because the direction logic below replaces it.
        super.onInterceptTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //一次触摸事件重置对当前事件类型的判定。
            moveOrientation = FIRST_MOVE_ORIENTATION_NONE;
        }

        // Once a gesture is judged horizontal, every later event of that gesture goes to the
        // children.
        if (moveOrientation == FIRST_MOVE_ORIENTATION_HORIZONTAL) {
            return false;
        }

        if (moveOrientation == FIRST_MOVE_ORIENTATION_VERTICAL) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                //移动距离小于阈值的时候不拦截事件。
                if ((deltaX * deltaX + deltaY * deltaY) > threadHold*threadHold){
                    //大于阈值的时候，判定滑动的方向。
                    if(deltaX * deltaX > deltaY * deltaY){
                        //如果是横向的滑动，就这一组连续的事件不给scrollView消费。
                        moveOrientation = FIRST_MOVE_ORIENTATION_HORIZONTAL;
                        return false;
                    }else{
                        //如果竖直的滑动，就监听这一组连续的事件给scrollView消费。
                        moveOrientation = FIRST_MOVE_ORIENTATION_VERTICAL;
                        return true;
                    }

                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if(moveOrientation == FIRST_MOVE_ORIENTATION_VERTICAL){
                    //需要滑动的事件都拦截住。
                    return true;
                }
            }
            break;
        }
        // ACTION_DOWN and small moves are not intercepted, so the children still see the start of
        // every gesture.
        return false;
    }

}
