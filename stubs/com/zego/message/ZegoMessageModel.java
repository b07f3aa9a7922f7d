/*
 * Stand-in for the maker's closed room-message SDK (com.zego.message): one chat message. The app
 * fills content, category and type before sending; the room gives it its sequence number (id),
 * sender and time.
 */
package com.zego.message;

public class ZegoMessageModel {
    private String content = "";
    private int category;
    private int type;
    long id;
    String fromUserId = "";
    String fromUserName = "";
    long sendTime;

    ZegoMessageModel() {
    }

    ZegoMessageModel copy() {
        ZegoMessageModel m = new ZegoMessageModel();
        m.content = content;
        m.category = category;
        m.type = type;
        m.id = id;
        m.fromUserId = fromUserId;
        m.fromUserName = fromUserName;
        m.sendTime = sendTime;
        return m;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    /** 1 = chat (the only category the app sends). */
    public void setCategory(int category) {
        this.category = category;
    }

    /** 1 = text (the only type the app sends). */
    public void setType(int type) {
        this.type = type;
    }

    /** The message's sequence number in its room (1, 2, 3, ...); 0 before it is sent. */
    public long id() {
        return id;
    }

    public String content() {
        return content;
    }

    public String fromUserName() {
        return fromUserName;
    }
}
