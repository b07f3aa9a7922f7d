/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): one whiteboard of a room.
 * The app names a model made by ZegoWhiteboard.createModel before create; models handed to the
 * callbacks are snapshots of the room's board.
 */
package com.zego.whiteboard;

public class ZegoWhiteboardModel {
    long id;
    final int type;
    private String name = "";
    private int aspectRatioWidth;
    private int aspectRatioHeight;
    float horizontalScrollPercent;
    float verticalScrollPercent;

    ZegoWhiteboardModel(int type) {
        this.type = type;
    }

    ZegoWhiteboardModel copy() {
        ZegoWhiteboardModel m = new ZegoWhiteboardModel(type);
        m.id = id;
        m.name = name;
        m.aspectRatioWidth = aspectRatioWidth;
        m.aspectRatioHeight = aspectRatioHeight;
        m.horizontalScrollPercent = horizontalScrollPercent;
        m.verticalScrollPercent = verticalScrollPercent;
        return m;
    }

    public long id() {
        return id;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setAspectRatio(int width, int height) {
        this.aspectRatioWidth = width;
        this.aspectRatioHeight = height;
    }

    @Override
    public String toString() {
        return "ZegoWhiteboardModel{id=" + id + ", name=" + name + "}";
    }
}
