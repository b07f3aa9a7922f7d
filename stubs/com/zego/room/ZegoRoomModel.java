/*
 * Stand-in for the maker's closed room SDK (com.zego.room): the room description passed to
 * ZegoRoom.enter on the app's native (non web) login path.
 */
package com.zego.room;

public class ZegoRoomModel {
    final String roomId;
    String title = "";

    ZegoRoomModel(String roomId) {
        this.roomId = roomId;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
}
