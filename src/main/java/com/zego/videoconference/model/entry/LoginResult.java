/*
 * Receives the outcome of every login variant, matched by request sequence.
 */
package com.zego.videoconference.model.entry;

public interface LoginResult {

    void onLoginResponse(int sequence, int errorCode, int doubleCheckSequence, String lastActivity, String loginAccount, String accountInfoJson);
}
