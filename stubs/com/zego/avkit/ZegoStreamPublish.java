/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoStreamPublish): publishing the
 * local user's streams. Nothing is captured or encoded; a publish in a room succeeds, puts the
 * stream into the room's stream list (com.zego.standin.StandIn, where other users would see it)
 * and is reported through IZegoStreamPublishCallback.onStateUpdate(0, ...) on the main thread.
 * Encoder settings are accepted. The capture sound level is 0 (no microphone signal here).
 */
package com.zego.avkit;

import com.zego.standin.StandIn;

import java.util.HashMap;
import java.util.Map;

public class ZegoStreamPublish {

    private static final ZegoStreamPublish INSTANCE = new ZegoStreamPublish();

    private volatile IZegoStreamPublishCallback callback;
    /** Stream being published on each channel (0 camera, 1 screen share). */
    private final Map<Integer, String> publishing = new HashMap<>();

    private ZegoStreamPublish() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onRoomLeft(StandIn.Room room) {
                synchronized (publishing) {
                    publishing.clear();
                }
            }

            @Override
            public void onWorldReset() {
                callback = null;
                synchronized (publishing) {
                    publishing.clear();
                }
            }
        });
    }

    public static ZegoStreamPublish getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoStreamPublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Publishes streamId on channel. Returns 0 when accepted (the outcome arrives in
     * onStateUpdate), or an error code: not in a room, or no stream id.
     */
    public int startPublishing(int channel, String title, final String streamId, int flag, String extraInfo) {
        StandIn.Room room = StandIn.room();
        if (room == null || room.self() == null) {
            return StandIn.ERROR_NOT_IN_ROOM;
        }
        if (streamId == null || streamId.isEmpty()) {
            return StandIn.ERROR_BAD_ARGUMENT;
        }
        synchronized (publishing) {
            String previous = publishing.put(channel, streamId);
            if (previous != null && !previous.equals(streamId)) {
                room.streams.remove(previous);
            }
        }
        room.streams.put(streamId, room.selfId);
        final ZegoStreamPublishDetail detail = new ZegoStreamPublishDetail();
        StandIn.post(() -> {
            IZegoStreamPublishCallback cb = callback;
            if (cb != null) {
                cb.onStateUpdate(0, streamId, detail);
            }
        });
        return 0;
    }

    /** Stops the channel's stream and takes it out of the room's stream list. */
    public int stopPublishing(int channel, int flag, String message) {
        String streamId;
        synchronized (publishing) {
            streamId = publishing.remove(channel);
        }
        StandIn.Room room = StandIn.room();
        if (streamId != null && room != null) {
            room.streams.remove(streamId);
        }
        return 0;
    }

    /** Sound level of the local capture: 0, nothing is captured here. */
    public float captureSoundLevel() {
        return 0f;
    }

    public void requireHardwareEncoder(boolean require) {
    }

    public void setVideoEncodeResolution(int width, int height, int channel) {
    }

    public void setVideoBitRate(int bitrate, int channel) {
    }

    public void setVideoFPS(int fps, int channel) {
    }

    public void enableTrafficControl(int properties, boolean enable) {
    }

    public void setLatencyMode(int mode) {
    }

    public void setVideoMirrorMode(int mode, int channel) {
    }

    public void setCodec(int channel, int codec) {
    }
}
