/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): one entry of
 * ZegoWhiteboardCanvas.moveItems, a graphic and its new offset from where it was drawn.
 */
package com.zego.whiteboard;

import android.graphics.Point;

public class ZegoWhiteboardMoveInfo {
    long graphicId;
    Point pos = new Point();

    public ZegoWhiteboardMoveInfo() {
    }

    public void setGraphicId(long graphicId) {
        this.graphicId = graphicId;
    }

    public void setPos(Point pos) {
        this.pos = pos == null ? new Point() : new Point(pos);
    }
}
