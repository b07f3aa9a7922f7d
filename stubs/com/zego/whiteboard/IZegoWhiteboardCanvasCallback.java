/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): the canvas callback the app
 * implements (whiteboardplugin/ZegoWhiteboardManager.CanvasCallback). It reports the graphics of a
 * board: all of them when a canvas is loaded (ZegoWhiteboardCanvas.load), and later the ones other
 * participants add, move, delete or clear. Moves carry the graphic's offset from where it was
 * drawn.
 */
package com.zego.whiteboard;

import android.graphics.Point;

public interface IZegoWhiteboardCanvasCallback {

    /** The canvas of whiteboardId has reported all its graphics; errorCode 0 on success. */
    void onLoad(long whiteboardId, int errorCode);

    void onPathUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties properties, Point[] points);

    void onTextUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties properties, Point begin, String text);

    void onLineUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties properties, Point begin, Point end);

    void onRectUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties properties, Point begin, Point end);

    void onEllipseUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties properties, Point begin, Point end);

    void onItemMoved(long whiteboardId, long graphicId, Point offset, String userId, String userName);

    void onItemDeleted(long whiteboardId, long graphicId, String userId, String userName);

    void onClear(long whiteboardId, String userId, String userName);

    void onItemZOrderChanged(long whiteboardId, long graphicId, long zOrder);
}
