package com.zego.videoconference.model.room;

/**
 * Told when the meeting view switches between audio-only and video.
 */
public interface AudioOnlyListener {

    void onSwitch(boolean isAudioOnly);
}
