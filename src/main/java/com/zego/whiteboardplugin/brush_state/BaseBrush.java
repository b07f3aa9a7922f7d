package com.zego.whiteboardplugin.brush_state;

import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;

/**
 * A tool of the whiteboard: it turns touches (in board coordinates) into graphs in the local set
 * and drawing calls on the SDK canvas.
 */
public abstract class BaseBrush {

    protected ILocalGraphSetOperate graphSetOperate;
    protected ZegoWhiteboardCanvas sdkCanvas;

    public BaseBrush(ILocalGraphSetOperate graphSetOperate, ZegoWhiteboardCanvas sdkCanvas) {
        this.graphSetOperate = graphSetOperate;
        this.sdkCanvas = sdkCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return onTouch((int) event.getX(), (int) event.getY(), event.getAction());
    }

    public abstract boolean onTouch(int x, int y, int action);

    /**
     * Another brush takes over: finish what this one has open.
     */
    public abstract void onSwitchNewBrushState();

    /**
     * The board was scrolled to a new offset.
     */
    public abstract void onWhiteboardOffset(float offsetW, float offsetH);
}
