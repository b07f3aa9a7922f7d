package com.zego.videoconference.model.room;

/**
 * Room-level information: the room notice (active courseware and sharing state), the room-wide
 * mute (device lock), silence settings and the room profile.
 */
public interface RoomInfoCallback {

    void onSetRoomNoticeInfo(int seq, int errorCode, String roomId, String noticeInfo);

    void onRoomNoticeInfoChanged(String roomId, String noticeInfo);

    void onRoomMuteStateChanged(String roomId, boolean mute);

    void onRoomSilenceStateChanged(String roomId, boolean silence);

    void onRoomQAAQuestionSilenceStateChanged(String roomId, boolean silence);

    void onGetRoomProfile(int seq, int errorCode, String profile);

    void onSetRoomMute(int seq, int errorCode, String roomId, boolean mute);

    void onSetRoomSilence(int seq, int errorCode, String roomId, boolean silence);

    void onSetRoomQAAQuestionSilence(int seq, int errorCode, String roomId, boolean silence);
}
