/*
 * Holds the local copy of one whiteboard: a level-sorted list of graphs, the current selection,
 * and brushes built on first use. Two inputs change the list. Remote updates from the SDK canvas
 * create or modify graphs by id. Local brushes act through the ILocalGraphSetOperate methods to
 * put, delete, hold, select and drag graphs. Changes that must reach other members go out through
 * the SDK canvas via clear, undo and erase. Nothing is painted when state changes. Instead the
 * invalidate helper posts MSG_INVALIDATE on the view bus, and the view later calls drawGraphs with
 * DrawTools set to its canvas.
 */
package com.zego.whiteboardplugin;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboard;
import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.whiteboard.ZegoWhiteboardModel;
import com.zego.whiteboardplugin.brush_state.BaseBrush;
import com.zego.whiteboardplugin.brush_state.PathBrush;
import com.zego.whiteboardplugin.brush_state.SelectorBrush;
import com.zego.whiteboardplugin.brush_state.ShapeBrush;
import com.zego.whiteboardplugin.brush_state.TextBrush;
import com.zego.whiteboardplugin.graph.Graph;
import com.zego.whiteboardplugin.graph.PathGraph;
import com.zego.whiteboardplugin.graph.TextGraph;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;
import com.zego.whiteboardplugin.graph.shape.ShapeFactory;
import com.zego.whiteboardplugin.graph.shape.SimpleShape;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoContentMap;
import com.zego.zegosdk.ZegoMsgSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One whiteboard: its SDK model and canvas, the graphs shown on this device and the current brush.
 * Brushes change the graphs through {@link ILocalGraphSetOperate}; the SDK's canvas events change
 * them through the update calls. Every change asks the view to repaint (MSG_INVALIDATE).
 */
public class ZegoWhiteboardWrapper implements ZegoContentMap.IZegoContent<ZegoWhiteboardWrapper>, ILocalGraphSetOperate {

    private static final String TAG = "ZegoWhiteboardWrapper";

    private ZegoWhiteboardModel model;
    /**
     * Cached SDK canvas, looked up by board id on first use and dropped by update so that the next
     * call fetches it again.
     */
    private ZegoWhiteboardCanvas sdkCanvas;

    /**
     * Kept sorted by level, so painting in list order puts higher levels on top and searching from
     * the end finds the top-most graph.
     */
    private final List<Graph> graphs = new ArrayList<>();
    /**
     * No duplicates, and iteration follows insertion order, which sets the order of selection
     * frames and of the ids dragGraphs returns.
     */
    private final Set<Graph> selectedGraphs = new LinkedHashSet<>();
    private Rect selectBox;
    /**
     * Set by a holdGraph that hits a graph and cleared by dragDone; dragGraphs returns an empty
     * array while it is false.
     */
    private boolean holding;

    /**
     * Null until the first switchBrush with a value it handles; onTouchEvent ignores touches until
     * then. Each brush below is built once, on first selection, and reused after that.
     */
    private BaseBrush currentBrush;
    private PathBrush pathBrush;
    private ShapeBrush shapeBrush;
    private TextBrush textBrush;
    private SelectorBrush selectorBrush;
    private EraseBrush eraseBrush;

    public ZegoWhiteboardWrapper(ZegoWhiteboardModel model) {
        this.model = model;
        ZegoWhiteboardCanvas canvas = getCanvas();
        // When the SDK returns no canvas for this id, nothing is loaded and the board stays empty.
        if (canvas != null) {
            // The graphs already on the board arrive later through the canvas callback.
            canvas.load();
        }
    }

    public long getId() {
        return model.id();
    }

    public String getName() {
        return model.name();
    }

    private ZegoWhiteboardCanvas getCanvas() {
        if (sdkCanvas == null) {
            sdkCanvas = ZegoWhiteboard.getInstance().getCanvas(model.id());
        }
        return sdkCanvas;
    }

    @Override
    public void update(ZegoWhiteboardWrapper content) {
        this.model = content.model;
        // The cached canvas may belong to the old model, so it is dropped while graphs, selection
        // and brushes are kept. Brushes already built keep the canvas they were given at
        // construction.
        this.sdkCanvas = null;
    }

    @Override
    public String toString() {
        return "ZegoWhiteboardWrapper{id=" + model.id() + ", name=" + model.name() + ", graphs=" + graphs.size() + "}";
    }

    // ---- brushes

    /**
     * @param modeOrGraphType 101 select, 103 erase, or a graphic type: 1 path, 2 text, 4 line,
     *                        8 rectangle, 16 ellipse. Other values (100 none, 102 draw) keep the
     *                        current brush.
     */
    public void switchBrush(int modeOrGraphType) {
        Logger.printLog(TAG, "switchBrush() called with: modeOrGraphType = [" + modeOrGraphType + "]");
        BaseBrush brush;
        switch (modeOrGraphType) {
            case ZegoWhiteboardManager.OPERATE_MODE_SELECT:
                if (selectorBrush == null) {
                    selectorBrush = new SelectorBrush(this, getCanvas());
                }
                brush = selectorBrush;
                break;
            case ZegoWhiteboardManager.OPERATE_MODE_ERASE:
                if (eraseBrush == null) {
                    eraseBrush = new EraseBrush();
                }
                brush = eraseBrush;
                break;
            case 1:
                if (pathBrush == null) {
                    pathBrush = new PathBrush(this, getCanvas());
                }
                brush = pathBrush;
                break;
            case 2:
                if (textBrush == null) {
                    textBrush = new TextBrush(this, getCanvas());
                }
                brush = textBrush;
                break;
            case 4:
            case 8:
            case 16:
                if (shapeBrush == null) {
                    shapeBrush = new ShapeBrush(this, getCanvas());
                }
                // One shape brush serves lines, rectangles and ellipses; switching from line (4)
                // to rectangle (8) reuses it and changes only its shape type.
                shapeBrush.setShapeType(modeOrGraphType);
                brush = shapeBrush;
                break;
            default:
                // Unhandled values return before the current brush is told anything, so its work
                // in progress is kept.
                return;
        }
        // The outgoing brush gets onSwitchNewBrushState before the new one takes over. This also
        // happens when the same brush is chosen again, for example select after select.
        if (currentBrush != null) {
            currentBrush.onSwitchNewBrushState();
        }
        currentBrush = brush;
        invalidate();
    }

    public BaseBrush getCurrentBrush() {
        return currentBrush;
    }

    /**
     * A touch in board coordinates goes to the current brush; with none chosen it is not used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBrush == null) {
            return false;
        }
        // The repaint request follows every touch the brush sees, whether or not it handled it.
        boolean handled = currentBrush.onTouchEvent(event);
        invalidate();
        return handled;
    }

    /**
     * The view over this board moved to a new offset.
     */
    public void onWhiteboardOffset(float offsetW, float offsetH) {
        if (currentBrush != null) {
            currentBrush.onWhiteboardOffset(offsetW, offsetH);
        }
    }

    // ---- painting

    /**
     * Paints every graph in z order, then the frames of the selection and the selection box, with
     * {@link DrawTools} on its current canvas.
     */
    public void drawGraphs() {
        // List order is level order, kept by sortGraphs, so later graphs cover earlier ones.
        for (Graph graph : graphs) {
            graph.draw();
        }
        for (Graph graph : selectedGraphs) {
            Graph.Range range = graph.getRange();
            // Copied before the inset, so the Rect the range returned is not changed. A rect of
            // (10, 10, 50, 50) with padding 5 gives a frame of (5, 5, 55, 55).
            Rect frame = new Rect(range.getRect());
            frame.inset(-range.getPadding(), -range.getPadding());
            DrawTools.drawRange(frame);
        }
        if (selectBox != null) {
            DrawTools.drawRange(new Rect(selectBox));
        }
    }

    private void invalidate() {
        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_INVALIDATE);
    }

    // ---- changes from the SDK (other members)

    public void updatePath(ZegoWhiteboardGraphicProperties properties, long graphicId, Point[] points) {
        // An existing path under the id gets new points. No graph, or a graph of another kind
        // under the id, leads to a new path that addGraph puts in place of any old one.
        Graph graph = getGraph(graphicId);
        if (graph instanceof PathGraph) {
            ((PathGraph) graph).setPoints(points);
        } else {
            graph = new PathGraph(graphicId, points, -1L);
            addGraph(graph);
        }
        // Properties are applied in both branches, so a remote style change on an existing graph
        // takes effect too.
        graph.setProperties(properties);
        invalidate();
    }

    public void updateText(ZegoWhiteboardGraphicProperties properties, long graphicId, Point point, String text) {
        Graph graph = getGraph(graphicId);
        if (graph instanceof TextGraph) {
            ((TextGraph) graph).setPoint(point.x, point.y);
            ((TextGraph) graph).setText(text);
        } else {
            graph = new TextGraph(graphicId, point, text, null);
            addGraph(graph);
        }
        graph.setProperties(properties);
        invalidate();
    }

    public void updateLine(ZegoWhiteboardGraphicProperties properties, long graphicId, Point begin, Point end) {
        // 4, 8 and 16 are the same graphic types switchBrush uses for line, rectangle and ellipse.
        updateShape(4, properties, graphicId, begin, end);
    }

    public void updateRect(ZegoWhiteboardGraphicProperties properties, long graphicId, Point begin, Point end) {
        updateShape(8, properties, graphicId, begin, end);
    }

    public void updateOval(ZegoWhiteboardGraphicProperties properties, long graphicId, Point begin, Point end) {
        updateShape(16, properties, graphicId, begin, end);
    }

    private void updateShape(int type, ZegoWhiteboardGraphicProperties properties, long graphicId, Point begin, Point end) {
        Graph graph = getGraph(graphicId);
        // Any SimpleShape under the id is reused whatever its kind; type matters only when a new
        // shape is built.
        if (graph instanceof SimpleShape) {
            ((SimpleShape) graph).setStart(begin.x, begin.y);
            ((SimpleShape) graph).setStop(end.x, end.y);
        } else {
            graph = ShapeFactory.newShape(type, graphicId, begin, end);
            addGraph(graph);
        }
        graph.setProperties(properties);
        invalidate();
    }

    /**
     * @param position the graph's new offset from where it was drawn
     */
    public void moveGraph(long graphicId, Point position) {
        Graph graph = getGraph(graphicId);
        if (graph != null) {
            // The new offset replaces the old one rather than adding to it. The graph then gets
            // the same dragDone call a local drag ends with.
            graph.getOffsetPoint().set(position.x, position.y);
            graph.dragDone();
            invalidate();
        }
    }

    public void clearGraphs() {
        // Changes only the local copy; clear() also tells the SDK.
        graphs.clear();
        selectedGraphs.clear();
        selectBox = null;
        invalidate();
    }

    /**
     * @param level the graph's new drawing level; graphs are painted by increasing level
     */
    public void changeGraphZOrder(long graphicId, long level) {
        Graph graph = getGraph(graphicId);
        if (graph != null) {
            graph.setZOrder(level);
            // Re-sorting after the level change moves the graph to its new place in painting and
            // hit-testing order.
            sortGraphs();
            invalidate();
        }
    }

    /**
     * The board was scrolled through the SDK, by fractions of its size.
     */
    public void scroll(float horizontalPercent, float verticalPercent) {
        // The fractions reach the current brush as they are, through onWhiteboardOffset.
        onWhiteboardOffset(horizontalPercent, verticalPercent);
        invalidate();
    }

    // ---- changes made here and sent to the SDK

    /**
     * Removes every graph, here and for everyone.
     */
    public void clear() {
        if (currentBrush != null) {
            currentBrush.onSwitchNewBrushState();
        }
        // The SDK is told first, and then the local list is emptied without waiting for a
        // callback.
        getCanvas().clear();
        clearGraphs();
    }

    /**
     * Takes back the last change made on this device (a graph drawn or erased), here and for
     * everyone: the SDK reports what it takes back.
     */
    public void undo() {
        if (currentBrush != null) {
            currentBrush.onSwitchNewBrushState();
        }
        // No local graph changes here.
        getCanvas().undo();
    }

    /**
     * Deletes the graph here and for everyone.
     */
    private void eraseGraph(Graph graph) {
        // Removed from the local list and selection first, then deleted through the SDK by the
        // same id.
        deleteGraph(graph.getId());
        getCanvas().deleteItem(graph.getId());
    }

    // ---- ILocalGraphSetOperate

    /**
     * A graph drawn by a brush on this device.
     */
    @Override
    public void putGraph(Graph graph) {
        // A graph whose id is already present replaces the old one.
        addGraph(graph);
    }

    private void addGraph(Graph graph) {
        Graph old = getGraph(graph.getId());
        if (old != null) {
            // The old copy also leaves the selection, so the set never holds a graph that is no
            // longer in the list.
            graphs.remove(old);
            selectedGraphs.remove(old);
        }
        graphs.add(graph);
        // Re-sorting after each add keeps level order. Among equal levels the new graph comes
        // last, so it is painted above the others.
        sortGraphs();
    }

    private void sortGraphs() {
        // Stable: graphs of equal level keep the order they came in, and -1 (no level) goes last.
        Collections.sort(graphs, (a, b) -> Long.compare(level(a), level(b)));
    }

    private static long level(Graph graph) {
        // Levels 3, -1 and 1 sort as 1, 3 and then the -1 graph.
        return graph.getZOrder() < 0 ? Long.MAX_VALUE : graph.getZOrder();
    }

    @Override
    public void deleteGraph(long graphId) {
        // Unknown ids are ignored, with no repaint.
        Graph graph = getGraph(graphId);
        if (graph != null) {
            graphs.remove(graph);
            selectedGraphs.remove(graph);
            invalidate();
        }
    }

    @Override
    public Graph getGraph(long graphId) {
        // Linear search for the first match; addGraph keeps ids unique by replacing duplicates.
        for (Graph graph : graphs) {
            if (graph.getId() == graphId) {
                return graph;
            }
        }
        return null;
    }

    /**
     * The top-most graph at the point, or null.
     */
    private Graph findGraph(int x, int y) {
        // Walks from the end of the sorted list, so among overlapping graphs the highest level
        // wins, and among equal levels the last one added wins.
        for (int i = graphs.size() - 1; i >= 0; i--) {
            if (graphs.get(i).onInnerTouch(x, y)) {
                return graphs.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean holdGraph(int x, int y) {
        // A touch inside any selected graph keeps the whole selection for dragging.
        for (Graph graph : selectedGraphs) {
            if (graph.onInnerTouch(x, y)) {
                holding = true;
                return true;
            }
        }
        Graph graph = findGraph(x, y);
        // Otherwise the selection is replaced by the graph under the point, or emptied when there
        // is none.
        selectedGraphs.clear();
        if (graph != null) {
            selectedGraphs.add(graph);
        }
        holding = graph != null;
        return holding;
    }

    @Override
    public long[] dragGraphs(int dx, int dy) {
        // Gives only the ids of the selected graphs in selection order, or an empty array when
        // nothing is held; dx and dy do not enter the result.
        if (!holding) {
            return new long[0];
        }
        long[] ids = new long[selectedGraphs.size()];
        int i = 0;
        for (Graph graph : selectedGraphs) {
            ids[i++] = graph.getId();
        }
        return ids;
    }

    @Override
    public void dragDone() {
        for (Graph graph : selectedGraphs) {
            // Each selected graph gets dragDone, and holding ends, so the next dragGraphs returns
            // nothing until another hold.
            graph.dragDone();
        }
        holding = false;
    }

    @Override
    public void selectShape(int x1, int y1, int x2, int y2) {
        // sort swaps coordinates so a box dragged up or left still has left <= right and top <=
        // bottom. For example, (80, 90, 20, 30) becomes (20, 30, 80, 90).
        selectBox = new Rect(x1, y1, x2, y2);
        selectBox.sort();
        selectedGraphs.clear();
        for (Graph graph : graphs) {
            // Only graphs lying wholly inside the box are selected, and the selection is rebuilt
            // on each call as the box changes.
            if (selectBox.contains(graph.getRange().getRect())) {
                selectedGraphs.add(graph);
            }
        }
    }

    @Override
    public void selectDone() {
        selectBox = null;
        // The box disappears but the selected graphs stay selected.
        WBViewMsgSender.getInstance().send(1004);
    }

    @Override
    public void cancelSelected() {
        selectedGraphs.clear();
        selectBox = null;
    }

    @Override
    public void checkSelection(int x, int y) {
        // Adds to the selection without clearing it, so repeated taps collect graphs. 1004 is sent
        // even when nothing was hit.
        Graph graph = findGraph(x, y);
        if (graph != null) {
            selectedGraphs.add(graph);
        }
        WBViewMsgSender.getInstance().send(1004);
    }

    @Override
    public Graph doubleTapGraph(int x, int y) {
        // The same top-most search as a single tap; null when no graph is under the point.
        return findGraph(x, y);
    }

    /**
     * The eraser deletes every graph the finger passes over.
     */
    private class EraseBrush extends BaseBrush {

        EraseBrush() {
            // Built with this wrapper as its graph set and with the board's canvas, like the other
            // brushes.
            super(ZegoWhiteboardWrapper.this, getCanvas());
        }

        @Override
        public boolean onTouch(int x, int y, int action) {
            // Erases on down and on each move, one graph per event, the top-most at that point, so
            // a stroke removes graphs it crosses.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                Graph graph = findGraph(x, y);
                if (graph != null) {
                    eraseGraph(graph);
                }
            }
            // Every touch counts as consumed, including up and cancel.
            return true;
        }

        @Override
        public void onSwitchNewBrushState() {
        }

        @Override
        public void onWhiteboardOffset(float offsetW, float offsetH) {
        }
    }
}
