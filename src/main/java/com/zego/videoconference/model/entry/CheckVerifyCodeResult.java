/*
 * Listener for a verification code check's reply, keyed by request sequence.
 */
package com.zego.videoconference.model.entry;

public interface CheckVerifyCodeResult {

    void onCheckVerificationCodeResponse(int sequence, int errorCode, int verifySequence);
}
