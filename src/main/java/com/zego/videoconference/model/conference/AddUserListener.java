/*
 * Callback for an add-user request, carrying error code, request id and the added users.
 */
package com.zego.videoconference.model.conference;

import com.zego.appdc.user.ZegoUserInfo;

public interface AddUserListener extends SnackListener {
	void onAddUser(int errorCode, int requestId, ZegoUserInfo[] addedUserList);
}
