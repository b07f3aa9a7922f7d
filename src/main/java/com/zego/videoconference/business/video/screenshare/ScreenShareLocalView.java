/*
 * A RelativeLayout that consumes every touch it receives, so touches on it don't fall through to
 * views behind it.
 */
package com.zego.videoconference.business.video.screenshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScreenShareLocalView extends RelativeLayout {
    public ScreenShareLocalView(Context context) {
        super(context);
    }

    public ScreenShareLocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenShareLocalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true from ACTION_DOWN also makes this view the target for the rest of that
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 阻止事件向下传递
        return true;
    }
}
