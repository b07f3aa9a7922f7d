/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoVideoExternalCapture): video the
 * app captures itself (screen sharing) and hands over, either through a SurfaceTexture it renders
 * into or as frames in memory. getSurfaceTexture returns a real android.graphics.SurfaceTexture per
 * channel; the frames that arrive are checked and counted, nothing is encoded.
 */
package com.zego.avkit;

import android.graphics.SurfaceTexture;

import com.zego.standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class ZegoVideoExternalCapture {

    private static final ZegoVideoExternalCapture INSTANCE = new ZegoVideoExternalCapture();

    private final Map<Integer, SurfaceTexture> textures = new HashMap<>();
    private final Map<Integer, Boolean> enabled = new HashMap<>();
    private long framesReceived;

    private ZegoVideoExternalCapture() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                synchronized (INSTANCE) {
                    for (SurfaceTexture t : textures.values()) {
                        t.release();
                    }
                    textures.clear();
                    enabled.clear();
                    framesReceived = 0;
                }
            }
        });
    }

    public static ZegoVideoExternalCapture getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    /** Switches external capture of channel on or off; type is the kind of input (4 = texture). */
    public synchronized void enableCapture(int channel, boolean enable, int type) {
        enabled.put(channel, enable);
        if (!enable) {
            SurfaceTexture t = textures.remove(channel);
            if (t != null) {
                t.release();
            }
        }
    }

    public void setFillMode(int channel, int mode) {
    }

    /** The texture the app renders channel's picture into (made on first use). */
    public synchronized SurfaceTexture getSurfaceTexture(int channel) {
        SurfaceTexture t = textures.get(channel);
        if (t == null) {
            t = new SurfaceTexture(false);
            textures.put(channel, t);
        }
        return t;
    }

    /**
     * Takes one frame of channel from memory. Frames whose data is shorter than the first plane's
     * stride times the height are dropped.
     */
    public synchronized void getIncomingMemory(int channel, byte[] data, ZegoVideoExternalCaptureFrame frame,
                                               long referenceTime, long timeScale) {
        if (data == null || frame == null || frame.height <= 0 || frame.width <= 0) {
            return;
        }
        long needed = (long) frame.strides[0] * frame.height;
        if (data.length < needed) {
            return;
        }
        framesReceived++;
    }
}
