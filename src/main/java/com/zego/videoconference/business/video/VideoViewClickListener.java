package com.zego.videoconference.business.video;

/**
 * Told when a video cell is clicked: its close button in the meeting grid or the audio preview, or a
 * tap on a cell of the waiting strip.
 */
public interface VideoViewClickListener {

    void onViewClicked(String userId, String streamId);
}
