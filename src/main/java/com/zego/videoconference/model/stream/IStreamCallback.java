package com.zego.videoconference.model.stream;

/**
 * Streams of the room: a stream of a user came or went, and the sound level of a stream (on the
 * main thread, about every 200 ms while the room's data is loaded).
 */
public interface IStreamCallback {

    void onStreamAdd(String userId, String streamId);

    void onStreamRemove(String userId, String streamId);

    void onSoundLevelUpdate(String streamId, float soundLevel);
}
