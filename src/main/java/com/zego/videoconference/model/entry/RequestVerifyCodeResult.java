/*
 * Receives a verification code request's reply, with its JSON text payload.
 */
package com.zego.videoconference.model.entry;

public interface RequestVerifyCodeResult {

    void onRequestVerifyCodeResponse(int sequence, int errorCode, String checkNickNameJson);
}
