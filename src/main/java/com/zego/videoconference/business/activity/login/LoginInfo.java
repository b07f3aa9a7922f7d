package com.zego.videoconference.business.activity.login;

/**
 * What the native enter path needs to join a room without a token: the room, the user and how the
 * user takes part.
 */
public class LoginInfo {

    private String roomId;
    private String roomName;
    private int role;
    private int enterType;
    private String userId;
    private String userName;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRole() {
        return role;
    }

    public int getEnterType() {
        return enterType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
