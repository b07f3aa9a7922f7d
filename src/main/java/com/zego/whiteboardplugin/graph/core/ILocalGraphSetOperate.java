package com.zego.whiteboardplugin.graph.core;

import com.zego.whiteboardplugin.graph.Graph;

/**
 * The graphs of one whiteboard on this device, as the brushes change them. Coordinates are board
 * coordinates.
 */
public interface ILocalGraphSetOperate {

    void putGraph(Graph graph);

    void deleteGraph(long graphId);

    Graph getGraph(long graphId);

    /**
     * Takes hold of the selection, or of the graph at the point: true when something is held.
     */
    boolean holdGraph(int x, int y);

    /**
     * @return the ids of the held graphs, which the caller moves by (dx, dy) through their offset
     * points
     */
    long[] dragGraphs(int dx, int dy);

    void dragDone();

    /**
     * Selects the graphs inside the box from (x1, y1) to (x2, y2).
     */
    void selectShape(int x1, int y1, int x2, int y2);

    void selectDone();

    void cancelSelected();

    /**
     * Selects the graph at the point, if any.
     */
    void checkSelection(int x, int y);

    /**
     * @return the graph at the point, or null
     */
    Graph doubleTapGraph(int x, int y);
}
