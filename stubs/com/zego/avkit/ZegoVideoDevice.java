/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit.ZegoVideoDevice): the video devices of
 * this device, one camera (StandIn.CAMERA_ID, "0"). Selecting another camera fails and is reported
 * through IZegoVideoDeviceCallback.onVideoDeviceError; everything else is accepted. No picture is
 * captured.
 */
package com.zego.avkit;

import com.zego.standin.StandIn;

public class ZegoVideoDevice {

    /** The camera id given to setCurrentCamera is not a camera of this device. */
    public static final int ERROR_NO_SUCH_CAMERA = 10201;

    private static final ZegoVideoDevice INSTANCE = new ZegoVideoDevice();

    private volatile IZegoVideoDeviceCallback callback;
    private volatile boolean cameraEnabled;

    private ZegoVideoDevice() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
                cameraEnabled = false;
            }
        });
    }

    public static ZegoVideoDevice getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerVideoDeviceCallback(IZegoVideoDeviceCallback callback) {
        this.callback = callback;
    }

    /** Turns the camera of channel on or off; 0 on success. */
    public int enableCamera(boolean enable, int channel) {
        cameraEnabled = enable;
        return 0;
    }

    /** Test hook: whether the camera is on. */
    public static boolean isCameraEnabled() {
        return INSTANCE.cameraEnabled;
    }

    /** Selects the camera of channel by id; 0 on success. */
    public int setCurrentCamera(final String cameraId, int channel) {
        if (StandIn.CAMERA_ID.equals(cameraId)) {
            return 0;
        }
        StandIn.post(() -> {
            IZegoVideoDeviceCallback cb = callback;
            if (cb != null) {
                cb.onVideoDeviceError(cameraId, ERROR_NO_SUCH_CAMERA);
            }
        });
        return ERROR_NO_SUCH_CAMERA;
    }

    public void setCameraCaptureResolution(int width, int height, int channel) {
    }

    public void resumeModule(int type) {
    }

    public void pauseModule(int type) {
    }
}
