/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): colour and size of a
 * graphic (stroke width, or font size for text), taken from the settings when it was begun.
 */
package com.zego.whiteboard;

public class ZegoWhiteboardGraphicProperties {
    private final int color;
    private final int size;

    ZegoWhiteboardGraphicProperties(int color, int size) {
        this.color = color;
        this.size = size;
    }

    /** ARGB colour. */
    public int color() {
        return color;
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        return "ZegoWhiteboardGraphicProperties{color=#" + Integer.toHexString(color) + ", size=" + size + "}";
    }
}
