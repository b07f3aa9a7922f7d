/*
 * Callbacks for a member-selection flow: adding and deleting users or departments, and fetching
 * selected or department members. Every method has one shape, error code, request id and a
 * ZegoUserInfo array, so departments also arrive as ZegoUserInfo.
 */
package com.zego.videoconference.model.conference;

import com.zego.appdc.user.ZegoUserInfo;

public interface UserSelectListener {

	void onAddUser(int errorCode, int requestId, ZegoUserInfo[] addedUserList);

	void onAddDepartment(int errorCode, int requestId, ZegoUserInfo[] addedDepartmentList);

	void onDeleteUser(int errorCode, int requestId, ZegoUserInfo[] deletedUserList);

	void onDeleteDepartment(int errorCode, int requestId, ZegoUserInfo[] deletedDepartmentList);

	void onGetSelectedMembersFrom(int errorCode, int requestId, ZegoUserInfo[] users);


	void onGetSelectedMembers(int errorCode, int requestId, ZegoUserInfo[] users);

	void onGetDepartmentMembers(int errorCode, int requestId, ZegoUserInfo[] users);

}
