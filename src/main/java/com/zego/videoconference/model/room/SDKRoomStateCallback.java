/*
 * Declares the callbacks a room-session listener receives on disconnect, kick-out, reconnect,
 * entering and leaving a room, each carrying the room ID.
 */
package com.zego.videoconference.model.room;

/**
 * des:进出房间回调接口
 */
public interface SDKRoomStateCallback {

    void onDisconnect(int errorCode, String roomID, boolean isReconnecting);

    void onKickOut(int reason, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onEnterRoom(int errorCode, String roomID, String preStatus);

    void onLeaveRoom(int errorCode, String roomID);
}
