/*
 * Stand-in for the maker's closed room SDK (com.zego.room): the room callback the app implements
 * (model/room/ZegoRoomManager.RoomCallback). Answers carry the request's sequence number;
 * notifications report what happened in the room.
 */
package com.zego.room;

import com.zego.user.ZegoUserModel;

public interface IZegoRoomCallback {

    /** Answer to getUserList; a non-empty marker means another page can be asked for. */
    void onGetUserList(int seq, int errorCode, String roomId, ZegoUserModel[] userList, String marker);

    /** Answer to enter / enterWithToken; extraInfo is the JSON the app reads as EnterExtraInfo. */
    void onEnterRoom(int errorCode, String roomId, String extraInfo);

    void onLeaveRoom(int errorCode, String roomId);

    void onDisconnect(int errorCode, String roomId, boolean isTemporarily);

    void onReconnect(int errorCode, String roomId);

    void onKickOut(int errorCode, String roomId);

    void onSetRoomNoticeInfo(int seq, int errorCode, String roomId, String noticeInfo);

    /** A user came online (isUpdate false) or a present user's information changed (true). */
    void onUserOnline(String roomId, ZegoUserModel user, boolean isUpdate);

    void onUserOffline(String roomId, String userId);

    void onRoomNoticeInfoChanged(String roomId, String noticeInfo);

    void onRoomMemberCountChanged(String roomId, int count);

    void onRoomMuteStateChanged(String roomId, boolean mute);

    void onRoomSilenceStateChanged(String roomId, boolean silence);

    void onRoomQAAQuestionSilenceStateChanged(String roomId, boolean silence);

    void onGetRoomProfile(int seq, int errorCode, String profile);

    void onSetRoomMute(int seq, int errorCode, String roomId, boolean mute);

    void onSetRoomSilence(int seq, int errorCode, String roomId, boolean silence);

    void onSetRoomQAAQuestionSilence(int seq, int errorCode, String roomId, boolean silence);
}
