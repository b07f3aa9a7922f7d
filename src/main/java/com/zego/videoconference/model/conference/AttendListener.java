/*
 * Callback delivering the result of an attend call with its conference info and message.
 */
package com.zego.videoconference.model.conference;

import com.zego.appdc.conference.ZegoConferenceInfo;

public interface AttendListener{
	void onAttend(int errorCode, int requestId, ZegoConferenceInfo info, String message);
}
