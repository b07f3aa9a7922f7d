/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): colour and size used for
 * new graphics, per graphic type (1 path, 2 text, 4 line, 8 rectangle, 16 ellipse). Until set, a
 * type draws opaque black, strokes 2 units wide and text 24 units high.
 */
package com.zego.whiteboard;

import java.util.HashMap;
import java.util.Map;

public class ZegoWhiteboardSettings {
    private static final int DEFAULT_COLOR = 0xFF000000;
    private static final int DEFAULT_STROKE = 2;
    private static final int DEFAULT_TEXT_SIZE = 24;
    private static final int TYPE_TEXT = 2;

    private final Map<Integer, Integer> colors = new HashMap<>();
    private final Map<Integer, Integer> sizes = new HashMap<>();

    ZegoWhiteboardSettings() {
    }

    public synchronized void setGraphicColor(int type, int argb) {
        colors.put(type, argb);
    }

    public synchronized int getGraphicColor(int type) {
        Integer c = colors.get(type);
        return c != null ? c : DEFAULT_COLOR;
    }

    public synchronized void setGraphicSize(int type, int size) {
        sizes.put(type, size);
    }

    synchronized int graphicSize(int type) {
        Integer s = sizes.get(type);
        return s != null ? s : (type == TYPE_TEXT ? DEFAULT_TEXT_SIZE : DEFAULT_STROKE);
    }

    synchronized ZegoWhiteboardGraphicProperties propertiesFor(int type) {
        return new ZegoWhiteboardGraphicProperties(getGraphicColor(type), graphicSize(type));
    }
}
