/*
 * Stand-in for the maker's closed room-message SDK (com.zego.message.ZegoMessage): chat messages
 * of the room this device is in. A sent message gets the room's next message sequence number and
 * is answered with it on the main thread; messages of other users (test hook) are delivered to the
 * registered callback with theirs.
 */
package com.zego.message;

import com.zego.standin.StandIn;

public class ZegoMessage {

    private static final ZegoMessage INSTANCE = new ZegoMessage();

    private volatile IZegoMessageCallback callback;

    private ZegoMessage() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
            }
        });
    }

    public static ZegoMessage getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoMessageCallback callback) {
        this.callback = callback;
    }

    public ZegoMessageModel createModel() {
        return new ZegoMessageModel();
    }

    /** Sends the message to the room; answered by onSendMessage(seq, error, messageId). */
    public int sendMessage(ZegoMessageModel message) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        final int error;
        final long messageId;
        if (room == null || room.self() == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
            messageId = 0;
        } else if (message == null || message.content().trim().isEmpty()) {
            error = StandIn.ERROR_BAD_ARGUMENT;
            messageId = 0;
        } else {
            synchronized (room) {
                messageId = ++room.lastMessageId;
            }
            message.id = messageId;
            message.fromUserId = room.self().id;
            message.fromUserName = room.self().name;
            message.sendTime = System.currentTimeMillis();
            error = 0;
        }
        StandIn.post(() -> {
            IZegoMessageCallback cb = callback;
            if (cb != null) {
                cb.onSendMessage(seq, error, messageId);
            }
        });
        return seq;
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Test hook: userId (another user present in the current room) sends a text chat message.
     * Delivered through onReceiveMessage; returns the message's sequence number.
     */
    public static long simulateRemoteMessage(String userId, String content) {
        getInstance();
        StandIn.Room room = StandIn.room();
        StandIn.Member sender = room == null ? null : room.members.get(userId);
        if (sender == null || room.isSelf(userId)) {
            throw new IllegalStateException("user " + userId + " is not another user in the room");
        }
        final ZegoMessageModel message = new ZegoMessageModel();
        message.setContent(content);
        message.setCategory(1);
        message.setType(1);
        synchronized (room) {
            message.id = ++room.lastMessageId;
        }
        message.fromUserId = sender.id;
        message.fromUserName = sender.name;
        message.sendTime = System.currentTimeMillis();
        final String roomId = room.id;
        StandIn.post(() -> {
            IZegoMessageCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onReceiveMessage(roomId, message.copy());
            }
        });
        return message.id;
    }
}
