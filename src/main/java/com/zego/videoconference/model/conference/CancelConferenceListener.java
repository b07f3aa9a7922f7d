/*
 * Callback reporting only the error code and request id of a cancel request.
 */
package com.zego.videoconference.model.conference;

public interface CancelConferenceListener {
    public void onCancel(int errorCode, int requestId);
}
