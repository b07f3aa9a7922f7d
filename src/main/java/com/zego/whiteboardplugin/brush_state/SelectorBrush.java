/*
 * Selects, drags and edits existing graphs. While editingFlag is set, onTouchEvent sends touches
 * to onEditingTouchEvent and the graph being edited. Otherwise a gesture detector watches for a
 * double tap, which calls enterEditingMode, and onTouch chooses between dragging held graphs and
 * rubber-band selection. Drags are applied locally by graphSetOperate.dragGraphs and mirrored to
 * the SDK canvas by sdkCanvasMove. Brush switches, whiteboard offsets and message 2004 end editing
 * or clear the selection, and the constructor registers the brush with WBViewMsgSender.
 */
package com.zego.whiteboardplugin.brush_state;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboard.ZegoWhiteboardMoveInfo;
import com.zego.whiteboardplugin.WBViewMsgSender;
import com.zego.whiteboardplugin.graph.Graph;
import com.zego.whiteboardplugin.graph.TextGraph;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoMsgReceiver;

/**
 * 选择画笔对象
 */
public class SelectorBrush extends BaseBrush implements ZegoMsgReceiver {

    private static final String TAG = "SelectPaint";

    /**
     * True while a press landed on a graph that holdGraph accepted, so moves drag that graph
     * instead of selecting.
     */
    private boolean holdFlag;

    private Point mBeginPoint = new Point();


    /**
     * Position of the last applied drag step; each move's delta is measured from it, so a move
     * adds only the distance since the previous move.
     */
    private Point lastMovedPoint = new Point();

    /**
     * Set only by enterEditingMode and cleared by doneEditing; while set, touches skip the
     * selection logic.
     */
    private boolean editingFlag;

    private GestureDetector detector;

    private class ZegoSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return enterEditingMode(new Point((int) e.getX(), (int) e.getY()));
        }
    }

    public SelectorBrush(ILocalGraphSetOperate graphSetOperate, ZegoWhiteboardCanvas sdkCanvas) {
        super(graphSetOperate, sdkCanvas);
        WBViewMsgSender.getInstance().registerReceiver(this);
        detector = new GestureDetector(new ZegoSimpleOnGestureListener());
    }

    /**
     * @param event 接受TouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (editingFlag) {
            return onEditingTouchEvent(x, y, action);
        }
        // The detector sees the event before onTouch runs. The second down of a double tap
        // therefore enters editing mode and is also handled by onTouch as a normal press.
        detector.onTouchEvent(event);
        return onTouch(x, y, action);
    }


    /**
     * 编辑模式下的TouchEvent
     */
    private boolean onEditingTouchEvent(int x, int y, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A down outside the edited graph ends editing, while a down inside it is handed
                // to the graph.
                if (editingGraph != null && !editingGraph.onInnerTouch(x, y)) {
                    doneEditing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (editingFlag) {
                    if (editingGraph != null) {
                        editingGraph.onInnerTouch(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (holdFlag) {
                    graphSetOperate.dragDone();
                    holdFlag = false;
                }
                break;
        }
        return true;
    }

    /**
     * Lets a caller forward a touch to an edited TextGraph without relayout; the call is ignored
     * when not editing or when the edited graph is of another kind.
     */
    public void textGraphInnerTouch(int x, int y) {
        if (!editingFlag)
            return;
        if (editingGraph != null && editingGraph instanceof TextGraph) {
            ((TextGraph) editingGraph).onInnerTouchWithoutLayout(x, y);
        }
    }

    /**
     * Expects editingGraph to be non-null; callers check editingFlag or editingGraph first. A
     * graph that fails checkGraphLegal after editing is deleted.
     */
    private void doneEditing() {
        editingGraph.editingDone();
        if (!editingGraph.checkGraphLegal()) {
            graphSetOperate.deleteGraph(editingGraph.getId());
        }
        editingGraph = null;
        editingFlag = false;
    }

    /**
     * 非编辑模式时的Touch监听
     */
    @Override
    public boolean onTouch(int x, int y, int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMovedPoint.set(x, y);
                mBeginPoint.set(x, y);
                holdFlag = graphSetOperate.holdGraph(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (holdFlag) {
                    // Example: last point (100,50) and a move to (104,47) drag by (4,-3), after
                    // which the last point becomes (104,47).
                    int dx = x - lastMovedPoint.x;
                    int dy = y - lastMovedPoint.y;
                    long[] ret = graphSetOperate.dragGraphs(dx, dy);
                    // Only the graphs that dragGraphs reports as moved are sent to the SDK.
                    if (ret.length > 0) {
                        sdkCanvasMove(ret, dx, dy);
                    }
                    lastMovedPoint.set(x, y);
                } else {
                    // lastMovedPoint is not updated when nothing is held, so it stays at the press
                    // point and the selection rectangle spans from there to the finger.
                    graphSetOperate.selectShape(lastMovedPoint.x, lastMovedPoint.y, x, y);
                }
                Logger.printLog(TAG, "onTouch: holdFlag = " + holdFlag);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (holdFlag) {
                    // No movement since the press counts as a tap: the selection is replaced by
                    // whatever checkSelection finds at the release point.
                    if (mBeginPoint.equals(lastMovedPoint)) {

                        graphSetOperate.cancelSelected();
                        graphSetOperate.checkSelection(x, y);

                    }
                    graphSetOperate.dragDone();
                    holdFlag = false;
                } else {
                    graphSetOperate.selectShape(lastMovedPoint.x, lastMovedPoint.y, x, y);
                    graphSetOperate.selectDone();
                }
                Logger.printLog(TAG, "onTouch: up");
                break;
        }
        return true;
    }

    /**
     * drag sdk graph
     */
    private void sdkCanvasMove(long[] ret, int dx, int dy) {
        // A single moved graph uses moveItem, and several are batched into one moveItems call.
        // Each new position is the graph's offset point plus the drag delta.
        if (ret.length == 1) {
            Graph g = graphSetOperate.getGraph(ret[0]);
            if (g != null) {
                Point p = g.getOffsetPoint();
                p.set(p.x + dx, p.y + dy);
                sdkCanvas.moveItem(ret[0], p.x, p.y);
            }
        } else if (ret.length > 1) {
            ZegoWhiteboardMoveInfo[] infos = new ZegoWhiteboardMoveInfo[ret.length];
            for (int i = 0; i < ret.length; i++) {
                Graph g = graphSetOperate.getGraph(ret[i]);
                if (g != null) {
                    Point p = g.getOffsetPoint();
                    p.set(p.x + dx, p.y + dy);
                    infos[i] = new ZegoWhiteboardMoveInfo();
                    infos[i].setGraphicId(ret[i]);
                    infos[i].setPos(p);
                }
            }
            sdkCanvas.moveItems(infos);
        }
    }

    private Graph editingGraph;

    @Override
    public void onSwitchNewBrushState() {
        if (editingFlag) {
            doneEditing();
        } else {
            graphSetOperate.cancelSelected();
            WBViewMsgSender.getInstance().send(1004);
        }
    }

    @Override
    public void onWhiteboardOffset(float offsetW, float offsetH) {
        // A drag in progress is finished first. Otherwise editing ends, or, when nothing is being
        // edited, the selection is cleared and 1004 is sent.
        if (holdFlag) {
            graphSetOperate.dragDone();
            holdFlag = false;
        } else {
            if (editingGraph != null) {
                doneEditing();
            } else {
                graphSetOperate.cancelSelected();
                WBViewMsgSender.getInstance().send(1004);
            }
        }
    }


    public boolean enterEditingMode(Point p) {
        // On success the returned graph becomes editingGraph. On failure editingGraph is reset to
        // null, so doneEditing never runs on it.
        editingGraph = graphSetOperate.doubleTapGraph(p.x, p.y);
        if (editingGraph != null && editingGraph.beginEdit()) {
            editingFlag = true;
            WBViewMsgSender.getInstance().send(1004);
            if (editingGraph instanceof TextGraph) {
                ((TextGraph) editingGraph).setInputListener(new TextGraph.InputListener() {
                    @Override
                    public void onTextUpdate(CharSequence text) {
                        sdkCanvas.editText(editingGraph.getId(), text.toString());
                    }
                });
            }
            return true;
        }
        editingGraph = null;
        return false;
    }

    /**
     * 收到消息 2004 时，若处于编辑模式则结束编辑
     */
    @Override
    public void handZegoMsg(int what, Object... params) {
        if (what == 2004) {
            if (editingFlag) {
                doneEditing();
                WBViewMsgSender.getInstance().send(1004);
            }
        }
    }


}
