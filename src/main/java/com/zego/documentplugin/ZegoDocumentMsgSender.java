package com.zego.documentplugin;

import com.zego.zegosdk.ZegoMsgSender;

/**
 * Message bus of the document panels: 1004 page count (Integer), 1005 current page (0-based
 * Integer), 1006 local flip (document id, reserved value). It is its own sender, apart from
 * {@link ZegoMsgSender#getInstance()} and the whiteboard's sender, because the same ids mean other
 * things there.
 */
public class ZegoDocumentMsgSender extends ZegoMsgSender {

    private static final class Holder {
        private static final ZegoDocumentMsgSender INSTANCE = new ZegoDocumentMsgSender();
    }

    public static ZegoDocumentMsgSender getInstance() {
        return Holder.INSTANCE;
    }
}
