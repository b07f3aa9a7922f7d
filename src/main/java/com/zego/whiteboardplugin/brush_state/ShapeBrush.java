/*
 * Draws a line, ellipse or rectangle of the type set by setShapeType. A press creates a
 * SimpleShape through ShapeFactory and opens an SDK drawing session. Moves update the shape's stop
 * point and redraw it on the SDK canvas. Release, cancel, a brush switch or a whiteboard offset
 * close the session through checkAndDoneCreate.
 */
package com.zego.whiteboardplugin.brush_state;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;
import com.zego.whiteboardplugin.graph.shape.LineShape;
import com.zego.whiteboardplugin.graph.shape.ShapeFactory;
import com.zego.whiteboardplugin.graph.shape.SimpleShape;
import com.zego.zegosdk.Logger.Logger;

/**
 * 画形状对象
 */
public class ShapeBrush extends BaseBrush {

    private static final String TAG = "ShapeBrush";
    /**
     * The same value goes to ShapeFactory and beginDraw and selects the call in sdkCanvasDraw;
     * setting it mid-stroke affects only the later draw calls.
     */
    private int mShapeType;


    public void setShapeType(int shapeType) {
        mShapeType = shapeType;
    }

    public ShapeBrush(ILocalGraphSetOperate graphSetOperate, ZegoWhiteboardCanvas sdkCanvas) {
        super(graphSetOperate, sdkCanvas);
    }

    private SimpleShape shape;

    @Override
    public boolean onTouch(int x, int y, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (shape == null) {
                    // The shape is built with id -1 and with start equal to stop; the real id from
                    // beginDraw is set right after.
                    shape = ShapeFactory.newShape(mShapeType, -1L, new Point(x, y), new Point(x, y));
                    long id = sdkCanvas.beginDraw(mShapeType, x, y);
                    // An initial draw at the press point means the SDK receives a zero-size draw
                    // even when no move follows.
                    sdkCanvasDraw(mShapeType, shape.getStop().x, shape.getStop().y);
                    shape.setId(id);
                    graphSetOperate.putGraph(shape);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (shape != null) {
                    shape.setStop(x, y);
                    sdkCanvasDraw(mShapeType, shape.getStop().x, shape.getStop().y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                checkAndDoneCreate();
                break;
        }
        return true;
    }

    private void checkAndDoneCreate() {
        if (shape != null) {
            shape.createdDone();
            // Lines skip the legality check and are kept; other shapes that fail
            // checkGraphLegal(mShapeType) are deleted. endDraw runs in both cases.
            if (!(shape instanceof LineShape)) {
                if (!shape.checkGraphLegal(mShapeType)) {
                    Logger.printLog(TAG, "checkAndDoneCreate() called,delete:" + shape.getId());
                    graphSetOperate.deleteGraph(shape.getId());
                }
            }
            sdkCanvas.endDraw();
            shape = null;
        }
    }

    /**
     * 4 = 直线，16 = 椭圆，8 = 矩形
     */
    private void sdkCanvasDraw(int shapeType, int x, int y) {
        // Any other shape type sends no draw call, although the local shape is still updated.
        switch (shapeType) {
            case 4:
                sdkCanvas.drawLine(x, y);
                break;
            case 16:
                sdkCanvas.drawEllipse(x, y);
                break;
            case 8:
                sdkCanvas.drawRect(x, y);
                break;
        }
    }


    @Override
    public void onSwitchNewBrushState() {
        checkAndDoneCreate();
    }

    @Override
    public void onWhiteboardOffset(float offsetW, float offsetH) {
        checkAndDoneCreate();
    }
}
