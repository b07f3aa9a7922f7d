/*
 * Stand-in for the closed platform SDK (com.zego.appdc.conference): IZegoConferenceCallback, the
 * meeting service's listener.
 */
package com.zego.appdc.conference;

import com.zego.appdc.user.ZegoUserInfo;

public interface IZegoConferenceCallback {

    void onCreateContext(int seq, int error);

    void onFreeContext(int seq, int error);

    void onAddDepartment(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onAddUser(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onRemoveDepartment(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onRemoveUser(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onGetSelectedMembers(int seq, int error, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onGetDepartmentMembers(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onGetAttendees(int seq, int errorCode, String jsonResult);

    void onCreate(int seq, int error, String conferenceId);

    void onGetInformation(int seq, int error, String jsonResult);

    void onUpdate(int seq, int error);

    void onAttend(int seq, int error, ZegoConferenceInfo conferenceInfo, String agrResult);

    void onQuery(int seq, int error, String jsonResult);

    void onCancel(int seq, int error);

    void onGetPassword(int seq, int error, String password);

    void onGetSelectedMembersFrom(int seq, int error, ZegoUserInfo[] zegoMemberSelectedInfos);

    void onGetHistory(int seq, String jsonResult);

    void onSaveSelectedMembers(int seq, int error);

    void onRestoreSelectedMembers(int seq, int error, ZegoUserInfo[] zegoUserInfos);
}
