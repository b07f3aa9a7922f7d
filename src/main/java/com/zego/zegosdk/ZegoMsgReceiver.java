package com.zego.zegosdk;

/**
 * Receiver of the messages posted through {@link ZegoMsgSender}.
 */
public interface ZegoMsgReceiver {

    void handZegoMsg(int msg, Object... extras);
}
