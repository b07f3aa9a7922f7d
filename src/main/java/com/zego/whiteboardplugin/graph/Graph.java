package com.zego.whiteboardplugin.graph;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.whiteboardplugin.DrawTools;

/**
 * One graphic on a whiteboard, in board coordinates. Its drawn geometry is kept as it was created;
 * a move only changes the offset point, which is also the position the SDK's moveItem takes.
 */
public abstract class Graph {

    protected long id;
    /**
     * Drawing order: graphs are painted by increasing level, -1 (not set yet) after all others.
     */
    protected long zOrder;
    protected final Point offsetPoint = new Point();
    protected Paint paint;
    private final Range range = new Range();

    protected Graph(long id, long zOrder) {
        this.id = id;
        this.zOrder = zOrder;
        this.paint = DrawTools.createPaint();
    }

    public long getId() {
        return id;
    }

    public long getZOrder() {
        return zOrder;
    }

    public void setZOrder(long zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * The live offset of the graph: changing the returned point moves the graph.
     */
    public Point getOffsetPoint() {
        return offsetPoint;
    }

    /**
     * Colour and size of a graph that came from the SDK.
     */
    public void setProperties(ZegoWhiteboardGraphicProperties properties) {
        paint = DrawTools.createPaint(properties);
    }

    /**
     * The graph's bounds with its offset, and the padding a selection frame keeps around them.
     */
    public Range getRange() {
        Rect bounds = computeBounds();
        bounds.offset(offsetPoint.x, offsetPoint.y);
        range.rect.set(bounds);
        range.padding = getPadding();
        return range;
    }

    /**
     * Room kept around the bounds: half the stroke, so a frame does not cut the line.
     */
    protected int getPadding() {
        return (int) Math.ceil(paint.getStrokeWidth() / 2);
    }

    /**
     * True when the board point (x, y) falls on the graph.
     */
    public boolean onInnerTouch(int x, int y) {
        Range r = getRange();
        Rect hit = new Rect(r.rect);
        hit.inset(-r.padding, -r.padding);
        return hit.contains(x, y);
    }

    /**
     * @return true when the graph can be edited; only text can.
     */
    public boolean beginEdit() {
        return false;
    }

    public void editingDone() {
    }

    public void createdDone() {
    }

    public void dragDone() {
    }

    /**
     * False for a graph with nothing to show, which is then not kept.
     */
    public boolean checkGraphLegal() {
        return true;
    }

    /**
     * Paints the graph with {@link DrawTools} on its current canvas, offset included.
     */
    public abstract void draw();

    /**
     * Bounds of the drawn geometry, without the offset.
     */
    protected abstract Rect computeBounds();

    public static class Range {
        private final Rect rect = new Rect();
        private int padding;

        public Rect getRect() {
            return rect;
        }

        public int getPadding() {
            return padding;
        }
    }
}
