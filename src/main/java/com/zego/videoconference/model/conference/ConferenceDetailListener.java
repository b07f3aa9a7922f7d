package com.zego.videoconference.model.conference;

import com.google.gson.Gson;

/**
 * Unlike most listeners here, requestId comes before errorCode, and both are ints.
 */
public interface ConferenceDetailListener {
	/**
	 * @param errorCode    错误码
	 * @param errorMessage 错误信息
	 * @param gson         会议信息
	 */
	void onGetInformation(int requestId, int errorCode, Gson gson, String errorMessage);
}
