/*
 * Receives the reply to either kind of sign-up request, matched by sequence.
 */
package com.zego.videoconference.model.entry;

public interface SignUpResult {
    void onSignUpResponse(int sequence, int errorCode, int verifySeq, String lastActivity, String account, boolean requestLoginVerifyBeforeLogin);
}
