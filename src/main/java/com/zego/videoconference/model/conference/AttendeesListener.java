/*
 * Callback returning attendees as one string, with error code and request id.
 */
package com.zego.videoconference.model.conference;

public interface AttendeesListener extends SnackListener{
	void onGetAttendees(int errorCode, int requestId, String attendees);
}
