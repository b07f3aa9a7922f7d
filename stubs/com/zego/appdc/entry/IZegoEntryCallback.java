/*
 * Stand-in for the closed platform SDK (com.zego.appdc.entry): IZegoEntryCallback, the sign-in
 * service's listener.
 */
package com.zego.appdc.entry;

public interface IZegoEntryCallback {

    void onAutoLoginStateChanged(boolean isLogin);

    void onAccountUpdate(String account);

    void onVerificationCode(int seq, int errorCode, String jsonResult);

    void onCheckVerificationCode(int sequence, int errorCode, int verifySequence);

    void onSignUp(int sequence, int errorCode, int verifySequence, String lastActivity, String account,
                  boolean requestLoginVerifyBeforeLogin);

    void onResetPassword(int sequence, int errorCode, int verifySequence, String lastActivity, String account,
                         boolean requestLoginVerifyBeforeLogin);

    void onVerifyPassword(int seq, int errorCode);

    void onLogin(int seq, int errorCode, int doubleCheckSeq, String lastActivity, String account, String jsonResult);

    void onGenerateShareLinkWithRoomNumber(int seq, int errorCode, String weblink);
}
