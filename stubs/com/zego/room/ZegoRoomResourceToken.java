/*
 * Stand-in for the maker's closed room SDK (com.zego.room): the token with which the room's
 * resources (the company shared folder) are asked for.
 */
package com.zego.room;

public class ZegoRoomResourceToken {
    private final String token;
    private final long timestamp;

    ZegoRoomResourceToken(String token, long timestamp) {
        this.token = token;
        this.timestamp = timestamp;
    }

    public String token() {
        return token;
    }

    /** Seconds since the epoch at which the token was handed out. */
    public long timestamp() {
        return timestamp;
    }
}
