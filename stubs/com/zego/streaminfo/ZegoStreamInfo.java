/*
 * Stand-in for the maker's closed stream-list SDK (com.zego.streaminfo.ZegoStreamInfo): tells the
 * app about the streams other users publish in the room this device is in (the room's stream list
 * lives in com.zego.standin.StandIn; the local user's own streams are put there by the avkit
 * ZegoStreamPublish stand-in and are not announced to the local user). Streams already in the
 * room are announced right after the enter answer; a leaving user's streams are announced as
 * removed before the user goes offline. Other users' streams come from the test hooks.
 */
package com.zego.streaminfo;

import com.zego.standin.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZegoStreamInfo {

    /** onUpdate type: streams added. */
    private static final int STREAM_ADDED = 2001;
    /** onUpdate type: streams removed. */
    private static final int STREAM_REMOVED = 2002;

    private static final ZegoStreamInfo INSTANCE = new ZegoStreamInfo();

    private volatile IZegoStreamInfoNotify notify;

    private ZegoStreamInfo() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onEnterAnswered(StandIn.Room room) {
                List<ZegoStreamInfoModel> others = new ArrayList<>();
                for (Map.Entry<String, String> e : room.streams.entrySet()) {
                    if (!room.isSelf(e.getValue())) {
                        others.add(new ZegoStreamInfoModel(e.getKey(), e.getValue()));
                    }
                }
                announce(room.id, STREAM_ADDED, others);
            }

            @Override
            public void onMemberLeft(StandIn.Room room, StandIn.Member member, List<String> removedStreams) {
                List<ZegoStreamInfoModel> gone = new ArrayList<>();
                for (String streamId : removedStreams) {
                    gone.add(new ZegoStreamInfoModel(streamId, member.id));
                }
                announce(room.id, STREAM_REMOVED, gone);
            }

            @Override
            public void onWorldReset() {
                notify = null;
            }
        });
    }

    public static ZegoStreamInfo getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerNotify(IZegoStreamInfoNotify notify) {
        this.notify = notify;
    }

    private void announce(final String roomId, final int type, List<ZegoStreamInfoModel> streams) {
        if (streams.isEmpty()) {
            return;
        }
        final ZegoStreamInfoModel[] array = streams.toArray(new ZegoStreamInfoModel[0]);
        StandIn.post(() -> {
            IZegoStreamInfoNotify n = notify;
            if (n != null) {
                n.onUpdate(roomId, type, array);
            }
        });
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Test hook: userId (present in the current room) starts publishing streamId. Announced by
     * onUpdate(roomId, 2001, ...).
     */
    public static void simulateRemoteStreamAdd(String userId, String streamId) {
        getInstance();
        StandIn.Room room = StandIn.room();
        if (room == null || !room.members.containsKey(userId) || room.isSelf(userId)) {
            throw new IllegalStateException("user " + userId + " is not another user in the room");
        }
        room.streams.put(streamId, userId);
        List<ZegoStreamInfoModel> added = new ArrayList<>();
        added.add(new ZegoStreamInfoModel(streamId, userId));
        INSTANCE.announce(room.id, STREAM_ADDED, added);
    }

    /** Test hook: the stream's publisher stops it. Announced by onUpdate(roomId, 2002, ...). */
    public static void simulateRemoteStreamRemove(String streamId) {
        getInstance();
        StandIn.Room room = StandIn.room();
        String userId = room == null ? null : room.streams.get(streamId);
        if (userId == null || room.isSelf(userId)) {
            throw new IllegalStateException("stream " + streamId + " is not another user's stream in the room");
        }
        room.streams.remove(streamId);
        List<ZegoStreamInfoModel> removed = new ArrayList<>();
        removed.add(new ZegoStreamInfoModel(streamId, userId));
        INSTANCE.announce(room.id, STREAM_REMOVED, removed);
    }
}
