package com.zego.videoconference.business.chat;

/**
 * One row of the meeting chat. The status follows the send: 1 sending, 2 sent, 4 failed (8 is a
 * message received from someone else). seq is the number sendMessage returned for it.
 */
public class ChatMessageModel {

    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_RECEIVED = 8;

    private final String owner;
    private final String content;
    private int status;
    private int seq;
    private long messageId;

    public ChatMessageModel(String owner, String content, int status, int seq) {
        this.owner = owner;
        this.content = content;
        this.status = status;
        this.seq = seq;
    }

    public String getOwner() {
        return owner;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
