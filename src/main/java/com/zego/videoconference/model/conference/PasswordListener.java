package com.zego.videoconference.model.conference;

/**
 * errorCode precedes requestId. Both are ints, so argument order matters.
 */
public interface PasswordListener {
	/**
	 * @param errorCode          错误码
	 * @param requestId          请求id
	 * @param roleOrConferenceId 加入会议角色（主持人/参会人），或者为会议id
	 */
	void onGetPassword(int errorCode, int requestId, String roleOrConferenceId);
}
