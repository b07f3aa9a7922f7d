/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): the video device callback the app
 * implements (anonymous class in model/device/ZegoDeviceManager.registerSDKCallback).
 */
package com.zego.avkit;

public interface IZegoVideoDeviceCallback {

    void onVideoDeviceError(String deviceName, int errorCode);

    void onCameraCaptureResolutionChange(int channel, int width, int height);
}
