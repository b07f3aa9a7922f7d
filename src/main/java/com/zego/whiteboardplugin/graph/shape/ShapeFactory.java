package com.zego.whiteboardplugin.graph.shape;

import android.graphics.Point;

/**
 * Makes the shape for a graphic type: 4 line, 8 rectangle, 16 ellipse.
 */
public class ShapeFactory {

    public static SimpleShape newShape(int type, long id, Point start, Point stop) {
        if (type == 4) {
            return new LineShape(id, start, stop);
        }
        return new SimpleShape(type, id, start, stop);
    }
}
