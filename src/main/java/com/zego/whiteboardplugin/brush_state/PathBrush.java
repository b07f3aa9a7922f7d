/*
 * Draws a freehand stroke from touch input. A press starts a stroke on the SDK canvas and
 * registers a local PathGraph with the graph set, and each move extends both. Release, cancel, a
 * brush switch or a whiteboard offset finishes the stroke through checkAndDoneCreate. Only one
 * stroke is open at a time, and a non-null pathGraph marks it.
 */
package com.zego.whiteboardplugin.brush_state;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zego.whiteboard.ZegoWhiteboardCanvas;
import com.zego.whiteboardplugin.graph.PathGraph;
import com.zego.whiteboardplugin.graph.core.ILocalGraphSetOperate;

public class PathBrush extends BaseBrush {


    private PathGraph pathGraph;

    /**
     * One Point object is reused for every touch and holds the current coordinates.
     */
    private Point mPoint = new Point();

    public PathBrush(ILocalGraphSetOperate graphSetOperate, ZegoWhiteboardCanvas sdkCanvas) {
        super(graphSetOperate, sdkCanvas);
    }

    @Override
    public boolean onTouch(int x, int y, int action) {
        mPoint.x = x;
        mPoint.y = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A second down while a stroke is open is ignored, so the open stroke keeps the id
                // returned by beginDraw.
                if (pathGraph == null) {
                    long id = sdkCanvas.beginDraw(1, x, y);
                    pathGraph = new PathGraph(id, mPoint, -1L);
                    pathGraph.lineTo(mPoint);
                    graphSetOperate.putGraph(pathGraph);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive with no open stroke are dropped, for example after an offset
                // ended the stroke mid-gesture.
                if (pathGraph != null) {
                    pathGraph.lineTo(mPoint);
                    sdkCanvas.drawPath(x, y);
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
        if (pathGraph != null) {
            pathGraph.createdDone();
            // A stroke that fails checkGraphLegal is removed from the local set, but endDraw still
            // runs so the SDK drawing session is closed either way.
            if (!pathGraph.checkGraphLegal()) {
                graphSetOperate.deleteGraph(pathGraph.getId());
            }
            sdkCanvas.endDraw();
            pathGraph = null;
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
