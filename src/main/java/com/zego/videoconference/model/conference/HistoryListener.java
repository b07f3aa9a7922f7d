package com.zego.videoconference.model.conference;

import com.google.gson.Gson;
import com.zego.zegosdk.bean.HistoryConferenceComparator;

/**
 * Has no requestId, unlike most listeners. The comparator arrives as extraInfo.
 */
public interface HistoryListener {
	/**
	 * @param errorCode    错误码
	 * @param errorMessage 错误信息
	 * @param gson         会议信息
	 */
	void onGetHistory(int errorCode, String errorMessage, Gson gson, HistoryConferenceComparator extraInfo);
}
