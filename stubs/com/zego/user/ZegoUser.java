/*
 * Stand-in for the maker's closed room-user SDK (com.zego.user.ZegoUser): the users of the room
 * this device is in, kept by the room stand-in (com.zego.standin.StandIn). Requests change the
 * member's camera, microphone or permissions in the room and are answered on the main thread;
 * changes made by someone else come in through the simulateRemote* test hooks and are reported
 * through the same callback.
 *
 * Rules: the target must be in the room; only the host or a manager may act on another user or
 * change permissions; while the room is locked (ZegoRoom.setMute) a plain attendee may turn their
 * own camera or microphone off but not on.
 */
package com.zego.user;

import com.zego.standin.StandIn;

public class ZegoUser {

    private static final ZegoUser INSTANCE = new ZegoUser();

    private volatile IZegoUserCallback callback;

    private ZegoUser() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
            }
        });
    }

    public static ZegoUser getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoUserCallback callback) {
        this.callback = callback;
    }

    /** A user description for ZegoRoom.enter; not yet in any room. */
    public ZegoUserModel createModel(String userId, String userName, int role) {
        return new ZegoUserModel(userId, userName, role, 0, false, true, 0L);
    }

    public int enableMemberVideo(final String userId, final boolean enable) {
        final int seq = StandIn.nextSeq();
        final int error = apply(userId, enable, Change.VIDEO, enable ? 1 : 0);
        StandIn.post(() -> {
            IZegoUserCallback cb = callback;
            if (cb != null) {
                cb.onEnableMemberVideo(seq, error, userId, enable);
            }
        });
        return seq;
    }

    public int setMemberMute(final String userId, final boolean mute) {
        final int seq = StandIn.nextSeq();
        final int error = apply(userId, !mute, Change.MIC, mute ? 1 : 0);
        StandIn.post(() -> {
            IZegoUserCallback cb = callback;
            if (cb != null) {
                cb.onSetMemberMute(seq, error, userId, mute);
            }
        });
        return seq;
    }

    public int setMemberPermissions(final String userId, final int permissions) {
        final int seq = StandIn.nextSeq();
        final int error = apply(userId, false, Change.PERMISSIONS, permissions);
        StandIn.post(() -> {
            IZegoUserCallback cb = callback;
            if (cb != null) {
                cb.onSetMemberPermissions(seq, error, userId, permissions);
            }
        });
        return seq;
    }

    private enum Change { VIDEO, MIC, PERMISSIONS }

    private int apply(String userId, boolean turningOn, Change change, int value) {
        StandIn.Room room = StandIn.room();
        if (room == null) {
            return StandIn.ERROR_NOT_IN_ROOM;
        }
        StandIn.Member self = room.self();
        StandIn.Member target = userId == null ? null : room.members.get(userId);
        if (self == null || target == null) {
            return StandIn.ERROR_NO_SUCH_USER;
        }
        boolean manager = self.isManager();
        if (change == Change.PERMISSIONS) {
            if (!manager || value < 0) {
                return manager ? StandIn.ERROR_BAD_ARGUMENT : StandIn.ERROR_NO_PERMISSION;
            }
            target.permissions = value;
            return 0;
        }
        if (!manager && (target != self || (room.muted && turningOn))) {
            return StandIn.ERROR_NO_PERMISSION;
        }
        if (change == Change.VIDEO) {
            target.videoEnabled = value != 0;
        } else {
            target.mute = value != 0;
        }
        return 0;
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Test hook: someone else (the user on their device, or the host) turned userId's microphone
     * off (mute) or on. Reported through IZegoUserCallback.onUserMute.
     */
    public static void simulateRemoteMute(String userId, boolean mute) {
        remoteChange(userId, Change.MIC, mute ? 1 : 0);
    }

    /** Test hook: someone else turned userId's camera on or off (onUserVideoEnabled). */
    public static void simulateRemoteVideoEnabled(String userId, boolean enabled) {
        remoteChange(userId, Change.VIDEO, enabled ? 1 : 0);
    }

    /** Test hook: the host changed userId's permissions (onUserPermissionsChanged). */
    public static void simulateRemotePermissions(String userId, int permissions) {
        remoteChange(userId, Change.PERMISSIONS, permissions);
    }

    private static void remoteChange(final String userId, final Change change, final int value) {
        getInstance();
        StandIn.Room room = StandIn.room();
        StandIn.Member target = room == null ? null : room.members.get(userId);
        if (target == null) {
            throw new IllegalStateException("user " + userId + " is not in the room");
        }
        switch (change) {
            case VIDEO:
                target.videoEnabled = value != 0;
                break;
            case MIC:
                target.mute = value != 0;
                break;
            default:
                target.permissions = value;
                break;
        }
        StandIn.post(() -> {
            IZegoUserCallback cb = INSTANCE.callback;
            if (cb == null) {
                return;
            }
            switch (change) {
                case VIDEO:
                    cb.onUserVideoEnabled(userId, value != 0);
                    break;
                case MIC:
                    cb.onUserMute(userId, value != 0);
                    break;
                default:
                    cb.onUserPermissionsChanged(userId, value);
                    break;
            }
        });
    }
}
