/*
 * Update-result callback carrying only error code and request id, and also typed as SnackListener.
 */
package com.zego.videoconference.model.conference;

public interface UpdateListener extends SnackListener {
	void onUpdate(int errorCode, int requestId);
}
