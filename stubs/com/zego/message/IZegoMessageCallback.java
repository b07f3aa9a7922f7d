/*
 * Stand-in for the maker's closed room-message SDK (com.zego.message): the callback through which
 * the room answers a sent message and delivers the messages of other users. (No implementer is in
 * the tree yet; the chat window that is still to be written registers it.)
 */
package com.zego.message;

public interface IZegoMessageCallback {

    /** Answer to sendMessage: on success messageId is the message's sequence number in the room. */
    void onSendMessage(int seq, int errorCode, long messageId);

    /** A message from another user of the room. */
    void onReceiveMessage(String roomId, ZegoMessageModel message);
}
