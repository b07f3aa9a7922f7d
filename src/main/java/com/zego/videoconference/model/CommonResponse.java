/*
 * Callback that reports an operation's outcome as an int type and result code.
 */
package com.zego.videoconference.model;

public interface CommonResponse {
    void onCommonResult(int type, int result);
}
