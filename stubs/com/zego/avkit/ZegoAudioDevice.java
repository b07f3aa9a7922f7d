/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoAudioDevice): the audio devices of
 * this device, one microphone (StandIn.MICROPHONE_ID) and one speaker (StandIn.SPEAKER_ID). The
 * switches are kept; no sound is captured or played, so no device error ever occurs.
 */
package com.zego.avkit;

import com.zego.standin.StandIn;

public class ZegoAudioDevice {

    private static final ZegoAudioDevice INSTANCE = new ZegoAudioDevice();

    private volatile IZegoAudioDeviceCallback callback;
    private volatile boolean microphoneEnabled;
    private volatile boolean agcEnabled;
    private volatile int deviceMode;

    private ZegoAudioDevice() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
                microphoneEnabled = false;
                agcEnabled = false;
                deviceMode = 0;
            }
        });
    }

    public static ZegoAudioDevice getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoAudioDeviceCallback callback) {
        this.callback = callback;
    }

    public void enableMicrophoneAGC(boolean enable) {
        agcEnabled = enable;
    }

    public void enableMicrophone(boolean enable) {
        microphoneEnabled = enable;
    }

    public void setDeviceMode(int mode) {
        deviceMode = mode;
    }
}
