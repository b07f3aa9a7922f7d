package com.zego.videoconference.model.room;

import com.zego.user.ZegoUserModel;

/**
 * The room's user list: a fetched page (a non-empty marker means more pages follow), users coming
 * online or updated, users going offline, and the member count.
 */
public interface UserCountChangedCallback {

    void onGetUserList(int seq, int errorCode, String roomId, ZegoUserModel[] userList, String marker);

    void onUserOnline(String roomId, ZegoUserModel user, boolean isUpdate);

    void onUserOffline(String roomId, String userId);

    void onRoomMemberCountChanged(String roomId, int count);
}
