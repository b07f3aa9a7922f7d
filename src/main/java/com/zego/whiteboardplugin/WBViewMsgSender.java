package com.zego.whiteboardplugin;

import com.zego.zegosdk.ZegoMsgSender;

/**
 * Message bus of the whiteboard view and its brushes: 1004 selection or editing changed (no
 * extras), 2004 end text editing, and the IME and redraw ids of {@link ZegoMsgSender}. It is its
 * own sender, apart from the document sender, because 1004 means something else there.
 */
public class WBViewMsgSender extends ZegoMsgSender {

    private static final class Holder {
        private static final WBViewMsgSender INSTANCE = new WBViewMsgSender();
    }

    public static WBViewMsgSender getInstance() {
        return Holder.INSTANCE;
    }
}
