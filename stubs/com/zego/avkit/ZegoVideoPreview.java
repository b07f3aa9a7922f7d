/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoVideoPreview): the local camera
 * preview. There is no camera picture here; preview calls are accepted and the view given to
 * update is left as it is.
 */
package com.zego.avkit;

import android.view.TextureView;

public class ZegoVideoPreview {

    private static final ZegoVideoPreview INSTANCE = new ZegoVideoPreview();

    private ZegoVideoPreview() {
    }

    public static ZegoVideoPreview getInstance() {
        return INSTANCE;
    }

    public void setMode(int mode, int channel) {
    }

    public void startPreview(int channel) {
    }

    public void stopPreview(int channel) {
    }

    /** Binds (view) or unbinds (null) the preview view of channel; nothing is drawn. */
    public void update(TextureView view, int channel) {
    }

    public void setAppOrientation(int orientation, int channel) {
    }
}
