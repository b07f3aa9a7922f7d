package com.zego.whiteboardplugin.graph.shape;

import android.graphics.Point;

import com.zego.whiteboardplugin.DrawTools;

/**
 * A straight line (type 4) from the start point to the stop point.
 */
public class LineShape extends SimpleShape {

    public LineShape(long id, Point start, Point stop) {
        super(4, id, start, stop);
    }

    @Override
    public void draw() {
        DrawTools.drawLine(start.x + offsetPoint.x, start.y + offsetPoint.y,
                stop.x + offsetPoint.x, stop.y + offsetPoint.y, paint);
    }
}
