/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoVideoView): the views remote
 * streams are drawn into. Nothing is received here, so nothing is drawn; the calls are accepted.
 */
package com.zego.avkit;

import android.view.TextureView;

public class ZegoVideoView {

    private static final ZegoVideoView INSTANCE = new ZegoVideoView();

    private ZegoVideoView() {
    }

    public static ZegoVideoView getInstance() {
        return INSTANCE;
    }

    /** Binds (view) or unbinds (null) the view of streamId; nothing is drawn. */
    public void update(TextureView view, String streamId) {
    }

    public void setMode(int mode, String streamId) {
    }
}
