/*
 * Creates text graphs, either in one step through addTextGraph or interactively. In the
 * interactive path, a press opens an SDK drawing session and an empty TextGraph, a move before
 * editing repositions it, a release starts editing, and a later press outside the graph finishes
 * it. Text changes flow from the TextGraph's InputListener to sdkCanvas.drawText.
 * checkAndDoneCreate closes the session on a brush switch, a whiteboard offset, message 2004 or an
 * outside press, and deletes graphs that fail checkGraphLegal.
 */
package com.zego.whiteboardplugin.brush_state;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboardplugin.WBViewMsgSender;
import com.zego.whiteboardplugin.graph.TextGraph;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;
import com.zego.zegosdk.ZegoMsgReceiver;

/**
 * 添加文字对象
 */
public class TextBrush extends BaseBrush implements ZegoMsgReceiver {

    public TextBrush(ILocalGraphSetOperate graphSetOperate, ZegoWhiteboardCanvas sdkCanvas) {
        super(graphSetOperate, sdkCanvas);
        WBViewMsgSender.getInstance().registerReceiver(this);
    }

    private TextGraph graph;

    private Point beginPoint;

    private boolean editingFlag;

    /**
     * Creates, fills and immediately finishes a text graph at point, so no graph stays open after
     * the call returns.
     */
    public void addTextGraph(Point point, String text) {
        beginPoint = new Point(point.x, point.y);
        long id = sdkCanvas.beginDraw(2, point.x, point.y);
        graph = new TextGraph(id, new Point(point.x, point.y), text, new TextGraph.InputListener() {
            @Override
            public void onTextUpdate(CharSequence text) {
                sdkCanvas.drawText(text.toString());
            }
        });
        sdkCanvas.drawText(text);
        graph.dragDone();
        graphSetOperate.putGraph(graph);
        checkAndDoneCreate();
    }

    /**
     * 获取一个文字对象的信息
     *
     * @return 0 = width 1 = height , 2 = padding
     */
    public int[] getDefaultTextSize() {
        // Measures a throwaway graph with placeholder text and id -1; this graph is never put into
        // the graph set or sent to the SDK.
        TextGraph graph = new TextGraph(-1L, new Point(0, 0), "文本", null);
        graph.dragDone();
        int[] info = new int[3];
        info[0] = graph.getRange().getRect().width();
        info[1] = graph.getRange().getRect().height();
        info[2] = graph.getRange().getPadding();
        return info;
    }

    @Override
    public boolean onTouch(int x, int y, int action) {

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (graph != null) {
                    // A press inside the open graph is handled by the graph. A press outside it
                    // finishes the graph, and the next press starts a new one.
                    if (!(graph.onInnerTouch(x, y))) {
                        checkAndDoneCreate();
                    }
                } else {
                    beginPoint = new Point(x, y);
                    long id = sdkCanvas.beginDraw(2, x, y);
                    graph = new TextGraph(id, new Point(x, y), new TextGraph.InputListener() {
                        @Override
                        public void onTextUpdate(CharSequence text) {
                            sdkCanvas.drawText(text.toString());
                        }
                    });
                    graphSetOperate.putGraph(graph);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (graph != null) {
                    // Before editing starts, moves reposition the new item: the local graph stays
                    // at beginPoint while the SDK item is moved by the offset from it. For
                    // example, a press at (10,20) with the finger at (15,26) sends moveItem with
                    // (5,6).
                    if (editingFlag) {
                        graph.onInnerTouch(x, y);
                    } else {
                        graph.setPoint(beginPoint.x, beginPoint.y);
                        sdkCanvas.moveItem(graph.getId(), x - beginPoint.x, y - beginPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (graph != null) {
                    // Every release with an open graph calls beginEdit, including releases after
                    // presses inside a graph already being edited.
                    graph.beginEdit();
                    editingFlag = true;
                }
                break;
        }
        return true;
    }

    private void checkAndDoneCreate() {
        if (graph != null) {
            graph.createdDone();
            if (!graph.checkGraphLegal()) {
                graphSetOperate.deleteGraph(graph.getId());
            }
            // Resetting editingFlag makes the next graph's first moves reposition it instead of
            // editing it.
            editingFlag = false;
            graph = null;
            sdkCanvas.endDraw();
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


    @Override
    public void handZegoMsg(int what, Object... params) {
        if (what == 2004) {
            checkAndDoneCreate();
        }
    }
}
