/*
 * Stand-in for the maker's closed stream-list SDK (com.zego.streaminfo): one stream published in
 * the room and the user who publishes it.
 */
package com.zego.streaminfo;

public class ZegoStreamInfoModel {
    private final String streamId;
    private final String userId;

    ZegoStreamInfoModel(String streamId, String userId) {
        this.streamId = streamId;
        this.userId = userId;
    }

    public String streamId() {
        return streamId;
    }

    public String userId() {
        return userId;
    }

    @Override
    public String toString() {
        return "ZegoStreamInfoModel{streamId=" + streamId + ", userId=" + userId + "}";
    }
}
