/*
 * Callback delivering selected members as an array, with error code and request id.
 */
package com.zego.videoconference.model.conference;

import com.zego.appdc.user.ZegoUserInfo;

public interface SelectMemberListener {
	void onGetSelectedMembers(int errorCode, int requestId, ZegoUserInfo[] users);
}
