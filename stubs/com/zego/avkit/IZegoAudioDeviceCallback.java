/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): the audio device callback (the app
 * passes a lambda to ZegoAudioDevice.registerCallback, so it has a single method).
 */
package com.zego.avkit;

public interface IZegoAudioDeviceCallback {

    void onAudioDeviceError(String deviceName, int errorCode);
}
