package com.zego.videoconference.model.room;

/**
 * A synced meeting layout: whether syncing is on, the layout shown and the user shown as main
 * speaker.
 */
public class SyncLayoutValue {

    public boolean enable;
    public int view;
    public String speaker_id;
}
