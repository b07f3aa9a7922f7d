/*
 * Stores a shape as two copied corner points in board coordinates and adds the offset when
 * painting. It paints an ellipse for type 16 and a rectangle for any other type, while the bounds
 * come from the sorted corners.
 */
package com.zego.whiteboardplugin.graph.shape;

import android.graphics.Point;
import android.graphics.Rect;

import com.zego.whiteboardplugin.DrawTools;
import com.zego.whiteboardplugin.graph.Graph;

/**
 * A shape spanned by two corner points: 8 rectangle, 16 ellipse.
 */
public class SimpleShape extends Graph {

    /**
     * Graphic type given at construction; draw and the legality check both read it.
     */
    protected final int type;
    protected final Point start;
    protected final Point stop;

    public SimpleShape(int type, long id, Point start, Point stop) {
        super(id, -1L);
        this.type = type;
        this.start = new Point(start);
        this.stop = new Point(stop);
    }

    public Point getStop() {
        return stop;
    }

    public void setStop(int x, int y) {
        stop.set(x, y);
    }

    public void setStart(int x, int y) {
        start.set(x, y);
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void draw() {
        int left = start.x + offsetPoint.x;
        int top = start.y + offsetPoint.y;
        int right = stop.x + offsetPoint.x;
        int bottom = stop.y + offsetPoint.y;
        if (type == 16) {
            DrawTools.drawOval(left, top, right, bottom, paint);
        } else {
            DrawTools.drawSquare(left, top, right, bottom, paint);
        }
    }

    @Override
    protected Rect computeBounds() {
        Rect bounds = new Rect(start.x, start.y, stop.x, stop.y);
        // The corners may come in any order, and sort orders them. Example: start (50,80) and stop
        // (10,20) give the bounds (10,20,50,80).
        bounds.sort();
        return bounds;
    }

    /**
     * A rectangle or ellipse needs a width and a height; a line only two distinct ends.
     */
    public boolean checkGraphLegal(int type) {
        if (type == 4) {
            return !start.equals(stop);
        }
        // A shape dragged along only one axis has zero width or height and is not legal.
        return start.x != stop.x && start.y != stop.y;
    }

    @Override
    public boolean checkGraphLegal() {
        return checkGraphLegal(type);
    }
}
