/*
 * Callbacks for create, context creation and context release, each taking request id before error
 * code; only onCreate adds a message.
 */
package com.zego.videoconference.model.conference;

public interface ConferenceListener{
	void onCreate(int requestId, int errorCode, String message);

	void onCreateContext(int requestId, int errorCode);

	void onFreeContext(int requestId, int errorCode);
}
