/*
 * Stand-in for the maker's closed room-user SDK (com.zego.user): one user of a room as the room
 * reports it (a snapshot; later changes arrive through the callbacks).
 */
package com.zego.user;

import com.zego.standin.StandIn;

public class ZegoUserModel {
    private final String id;
    private final String name;
    private final int role;
    private final int permissions;
    private final boolean videoEnabled;
    private final boolean mute;
    private final long enterTime;

    ZegoUserModel(String id, String name, int role, int permissions, boolean videoEnabled,
                  boolean mute, long enterTime) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.permissions = permissions;
        this.videoEnabled = videoEnabled;
        this.mute = mute;
        this.enterTime = enterTime;
    }

    /** Stand-in plumbing: the snapshot of a room member, used by the room stand-in. */
    public ZegoUserModel(StandIn.Member member) {
        this(member.id, member.name, member.role, member.permissions, member.videoEnabled,
                member.mute, member.enterTime);
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int role() {
        return role;
    }

    public int permissions() {
        return permissions;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isMute() {
        return mute;
    }

    /** Milliseconds since the epoch at which the user entered; 0 for a model not from a room. */
    public long enterTime() {
        return enterTime;
    }

    @Override
    public String toString() {
        return "ZegoUserModel{id=" + id + ", name=" + name + ", role=" + role
                + ", permissions=" + permissions + ", video=" + videoEnabled + ", mute=" + mute + "}";
    }
}
