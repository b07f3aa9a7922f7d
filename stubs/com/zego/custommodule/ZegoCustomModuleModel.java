/*
 * Stand-in for the maker's closed custom-module SDK (com.zego.custommodule): one custom module of
 * a room (the app uses them for stage video windows, type 1001, and for courseware, type 1002).
 * The app fills a model made by ZegoCustomModule.createModel before create; models handed to the
 * callbacks are snapshots of the room's copy.
 */
package com.zego.custommodule;

import android.graphics.Point;

public class ZegoCustomModuleModel {
    long id;
    final int type;
    final int capacity;
    long createTime;
    String ownerId = "";
    private String title = "";
    private String content = "";
    private String extraInfo = "";
    private int reserved;
    private int width;
    private int height;
    private Point position = new Point(0, 0);
    private int zOrder;
    private int windowState;
    private boolean visible;
    private boolean enabled;
    private int deleteFlag;
    private int uniqueFlag;

    ZegoCustomModuleModel(int type, int capacity) {
        this.type = type;
        this.capacity = capacity;
    }

    ZegoCustomModuleModel copy() {
        ZegoCustomModuleModel m = new ZegoCustomModuleModel(type, capacity);
        m.id = id;
        m.createTime = createTime;
        m.ownerId = ownerId;
        m.title = title;
        m.content = content;
        m.extraInfo = extraInfo;
        m.reserved = reserved;
        m.width = width;
        m.height = height;
        m.position = new Point(position);
        m.zOrder = zOrder;
        m.windowState = windowState;
        m.visible = visible;
        m.enabled = enabled;
        m.deleteFlag = deleteFlag;
        m.uniqueFlag = uniqueFlag;
        return m;
    }

    public long id() {
        return id;
    }

    public int type() {
        return type;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public String extraInfo() {
        return extraInfo;
    }

    public int reserved() {
        return reserved;
    }

    /** Milliseconds since the epoch at which the room created the module. */
    public long createTime() {
        return createTime;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public Point position() {
        return new Point(position);
    }

    public int zOrder() {
        return zOrder;
    }

    public int windowState() {
        return windowState;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo == null ? "" : extraInfo;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(Point position) {
        this.position = position == null ? new Point(0, 0) : new Point(position);
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setWindowState(int windowState) {
        this.windowState = windowState;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 1: the module may be deleted; 0: it may not. */
    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /** The room's uniqueness policy for the module (kept, not enforced here). */
    public void setUniqueFlag(int uniqueFlag) {
        this.uniqueFlag = uniqueFlag;
    }

    @Override
    public String toString() {
        return "ZegoCustomModuleModel{id=" + id + ", type=" + type + ", title=" + title
                + ", extraInfo=" + extraInfo + ", reserved=" + reserved + "}";
    }
}
