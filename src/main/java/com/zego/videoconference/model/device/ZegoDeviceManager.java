/*
 * Configures the device's camera and audio through a singleton. init turns on microphone gain
 * control, selects the front camera and registers error callbacks that only log. clearData and
 * clearCallbacks undo the audio side and the callbacks. initPreference pushes encoder, decoder,
 * resolution, bitrate, frame rate, mirror and codec settings into the SDK. setFrontCamera and
 * switchCamera share mCurrentCameraDeviceId, which tracks the selected camera index.
 */
package com.zego.videoconference.model.device;

import android.content.SharedPreferences;
import android.hardware.Camera;

import com.zego.avkit.IZegoVideoDeviceCallback;
import com.zego.avkit.ZegoAudioDevice;
import com.zego.avkit.ZegoStreamPlay;
import com.zego.avkit.ZegoStreamPublish;
import com.zego.avkit.ZegoVideoDevice;
import com.zego.avkit.ZegoVideoPreview;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.videoconference.utils.Utils;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.RoomBaseManager;

public class ZegoDeviceManager extends RoomBaseManager {

    private static final String TAG = "ZegoDeviceManager";
    public static final int AUDIO_MODULE_TYPE = 0xC;
    private static final boolean REQUIRED_HARDWARE_ENCODER = true;
    private static final boolean REQUIRED_HARDWARE_DECODER = true;

    // 视频帧率
    private static final int VIDEO_FPS = 15;
    // 屏幕共享，建议帧率上限
    private static final int SCREEN_CAPTURE_FPS = 12;
    private static final int ROTATION = 1;
    /**
     * Orientation passed to the preview on non-TV devices; TVs get 0 instead.
     */
    private static final int APP_ORIENTATION = 1;
    // 当前摄像头设备
    private int mCurrentCameraDeviceId = 0;

    private ZegoDeviceManager() {
    }

    public static ZegoDeviceManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * The JVM creates INSTANCE once, on first getInstance call, when this holder class
     * initializes.
     */
    private static final class Holder {
        private static final ZegoDeviceManager INSTANCE = new ZegoDeviceManager();
    }

    /**
     * The order is: gain control first, then camera selection, then callback registration.
     */
    @Override
    public void init() {
        // 设置自动增益
        ZegoAudioDevice.getInstance().enableMicrophoneAGC(true);
        // 初始化前置摄像头
        setFrontCamera(true);
        //注册设备相关的回调
        registerSDKCallback();
    }

    /**
     * 注册设备相关的回调
     */
    public void registerSDKCallback() {
        Logger.printLog(TAG, "registerSDKCallback() called");

        // The audio callback only logs the device name and error code.
        ZegoAudioDevice.getInstance().registerCallback((deviceName, errorCode) -> {
            Logger.printLog(TAG, "onAudioDeviceError() deviceName = " + deviceName + "， errorCode = " + errorCode);
        });

        ZegoVideoDevice.getInstance().registerVideoDeviceCallback(new IZegoVideoDeviceCallback() {
            @Override
            public void onVideoDeviceError(String deviceName, int errorCode) {
                // 视频设备错误回调
                Logger.printLog(TAG, "onVideoDeviceError() deviceName = " + deviceName + "， errorCode = " + errorCode);
            }

            @Override
            public void onCameraCaptureResolutionChange(int publishChannelIndex, int width, int height) {
                Logger.printLog(TAG, "onCameraCaptureResolutionChange() publishChannel = " + publishChannelIndex + ", width = " + width + ", height = " + height);
            }
        });
    }

    /**
     * Turns off gain control and the microphone; the camera is left as it is.
     */
    @Override
    public void clearData() {
        ZegoAudioDevice.getInstance().enableMicrophoneAGC(false);
        this.enableMicroPhone(false);

    }

    @Override
    public void clearCallbacks() {
        // Replaces both callbacks set in registerSDKCallback with null.
        ZegoAudioDevice.getInstance().registerCallback(null);
        ZegoVideoDevice.getInstance().registerVideoDeviceCallback(null);
    }

    /**
     * Channel 0 receives the camera settings and channel 1 the screen-share frame rate, as the
     * comments below show; callers need preferences loaded before calling.
     */
    public void initPreference() {
        ZegoStreamPublish streamPublishInstance = ZegoStreamPublish.getInstance();
        // 硬编
        streamPublishInstance.requireHardwareEncoder(REQUIRED_HARDWARE_ENCODER);
        ZegoStreamPlay.getInstance().requireHardwareDecoder(REQUIRED_HARDWARE_DECODER);

        int width = ZegoPreferenceManager.getInstance().getCameraEncodeResolutionWidth();
        int height = ZegoPreferenceManager.getInstance().getCameraEncodeResolutionHeight();
        // 设置分辨率
        ZegoVideoDevice.getInstance().setCameraCaptureResolution(width, height, 0);
        streamPublishInstance.setVideoEncodeResolution(width, height, 0);
        // Bitrate is looked up from the chosen encode resolution, so it follows width and height.
        int videoBiterate = ZegoPreferenceManager.getInstance().getVideoBitrate(width, height);
        streamPublishInstance.setVideoBitRate(videoBiterate, 0);
        // 视频帧率
        streamPublishInstance.setVideoFPS(VIDEO_FPS, 0);
        // 屏幕共享的帧率
        streamPublishInstance.setVideoFPS(SCREEN_CAPTURE_FPS, 1);
        // 开启流量控制
        streamPublishInstance.enableTrafficControl(1, true);
        streamPublishInstance.enableTrafficControl(2, true);

        // 低延迟模式
        streamPublishInstance.setLatencyMode(4);

        // Mirror defaults to the global preference; a logged-in user's stored value, when present,
        // overrides it.
        boolean mirror = ZegoPreferenceManager.getInstance().isPreviewMirror();
        if (ZegoEntryManager.getInstance().isLogin()) {
            String uid = String.valueOf(ZegoEntryManager.getInstance().getCurrentAccountInfo().getUserId());
            SharedPreferences sp = SharedPreferencesUtil.getUserSp(uid);
            if(SharedPreferencesUtil.hasVideoMirror(sp)){
                mirror = SharedPreferencesUtil.getVideoMirror(sp);
            }
        }
        Logger.printLog(TAG, "initPreference,previewMirror: " + mirror);
        // true maps to mirror mode 0 and false to mode 2 on channel 0.
        streamPublishInstance.setVideoMirrorMode(mirror ? 0 : 2, 0);
        // 编码格式
        streamPublishInstance.setCodec(0, ZegoPreferenceManager.getInstance().getCodeC());
        // 设置APP方向：TV 上为 0，其他为 1
        ZegoVideoPreview.getInstance().setAppOrientation(Utils.isRunningOnTv(VideoConferenceApplication.getAppContext()) ? 0 : APP_ORIENTATION, 0);

        // Applies the audio device mode from preferences after the video settings.
        ZegoAudioDevice.getInstance().setDeviceMode(ZegoPreferenceManager.getInstance().getAudioDeviceMode());
    }


    /**
     * @param enable 是否开启摄像头
     */
    public void enableCamera(boolean enable) {
        int retCode = ZegoVideoDevice.getInstance().enableCamera(enable, 0);
        Logger.printLog(TAG, "enableCamera() called with: enable = [" + enable + "]," + "returned: " + retCode);
    }

    public void pauseCamera() {
        this.enableCamera(false);
    }

    public void resumeCamera() {
        // 恢复时，需要查看当前状态是否开启
        UserModel model = ZegoUserManager.getInstance().getUserModel();
        if (model != null && model.isCameraEnable()) {
            this.enableCamera(true);
        }
    }


    /**
     * @param enable Boolean 是否开启麦克风
     */
    public void enableMicroPhone(boolean enable) {
        Logger.printLog(TAG, "enableMicroPhone() called with: enable = [" + enable + "]");
        ZegoAudioDevice.getInstance().enableMicrophone(enable);
    }

    /**
     * @param enable Boolean 开启、关闭媒体音量播放
     */
    public void enableSpeaker(String streamId, boolean enable) {
        // The main stream plays at 100 only when enabled and the room is not muted, e.g. enable
        // true with mute on gives 0; other streams ignore enable and use 0 or 100 by mute alone.
        boolean isMute = ZegoRoomManager.getInstance().isMute();
        if (ZegoStreamManager.isMainStream(streamId)) {
            ZegoStreamManager.getInstance().setPlayVolume(enable && !isMute ? 100 : 0, streamId);
        } else {
            ZegoStreamManager.getInstance().setPlayVolume(isMute ? 0 : 100, streamId);
        }
    }

    /**
     * 恢复视频模块
     */
    public void resumeModule(int type) {
        ZegoVideoDevice.getInstance().resumeModule(type);
    }

    public void pauseModule(int type) {
        ZegoVideoDevice.getInstance().pauseModule(type);
    }

    /**
     * 按朝向选择摄像头（前置或后置）
     */
    public void setFrontCamera(boolean isFrontCamera) {
        // Takes the first camera whose facing matches, so among several front cameras the lowest
        // index wins.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            Logger.printLog(TAG, "no available camera");
            return;
        }

        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == (isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                mCurrentCameraDeviceId = i;
                ZegoVideoDevice.getInstance().setCurrentCamera(String.valueOf(i), 0);
                return;
            }
        }
        // 如果找不到对应朝向的摄像头，走默认0
        mCurrentCameraDeviceId = 0;
        ZegoVideoDevice.getInstance().setCurrentCamera(mCurrentCameraDeviceId + "" , 0);
    }

    /**
     * 切换视频设备
     *
     * @return 返回切换后摄像头的朝向，没有摄像头时返回 -1
     */
    public int switchCamera() {
        // With no camera it returns -1 and leaves the index unchanged.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            return -1;
        }
        // The index cycles through all cameras: with 2 cameras and index 1, (1 + 1) % 2 gives 0.
        mCurrentCameraDeviceId += 1;
        mCurrentCameraDeviceId %= cameraCount;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCameraDeviceId, cameraInfo);

        // The return value is the Camera facing constant: CAMERA_FACING_BACK (0) or
        // CAMERA_FACING_FRONT (1).
        int persentCameraFacing = cameraInfo.facing;
        ZegoVideoDevice.getInstance().setCurrentCamera(mCurrentCameraDeviceId + "", 0);
        return persentCameraFacing;
    }

}
