/*
 * Callback like CommonResponse, with an extra string of additional information.
 */
package com.zego.videoconference.model;

public interface CommonResponse1 {
    void onCommonResult(int type, int result, String additionalInfo);
}
