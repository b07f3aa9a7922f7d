/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoStreamPlay): playing other users'
 * streams. Nothing is received or decoded; every play succeeds and is reported through
 * IZegoStreamPlayCallback.onStateUpdate(0, streamId) on the main thread. Volumes and the
 * audio / video switches are accepted; sound levels are 0.
 */
package com.zego.avkit;

import android.view.TextureView;

import com.zego.standin.StandIn;

public class ZegoStreamPlay {

    private static final ZegoStreamPlay INSTANCE = new ZegoStreamPlay();

    private volatile IZegoStreamPlayCallback callback;

    private ZegoStreamPlay() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
            }
        });
    }

    public static ZegoStreamPlay getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoStreamPlayCallback callback) {
        this.callback = callback;
    }

    /** Starts playing streamId (view: where to show it, may be null). Returns 0 when accepted. */
    public int startPlayingStream(final String streamId, TextureView view, String params) {
        if (streamId == null || streamId.isEmpty()) {
            return StandIn.ERROR_BAD_ARGUMENT;
        }
        StandIn.post(() -> {
            IZegoStreamPlayCallback cb = callback;
            if (cb != null) {
                cb.onStateUpdate(0, streamId);
            }
        });
        return 0;
    }

    public void stopPlayingStream(String streamId) {
    }

    public void setAudioActive(String streamId, boolean active) {
    }

    public void setVideoActive(String streamId, boolean active, int layer) {
    }

    /** Play volume 0..100 for streamId ("" = every stream). */
    public void setPlayVolume(int volume, String streamId) {
    }

    public float soundLevel(String streamId) {
        return 0f;
    }

    public void requireHardwareDecoder(boolean require) {
    }
}
