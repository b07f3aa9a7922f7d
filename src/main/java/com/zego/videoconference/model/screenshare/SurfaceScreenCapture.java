/*
 * Shares the device screen into a conference room as a second, auxiliary video stream. The flow
 * is: requestScreenCapturePermission shows the system capture dialog, onActivityResult takes the
 * granted MediaProjection and asks the module manager for a screen-share module, and the module
 * callback starts publishing. Only when the room reports the user's own screen-share stream does
 * startCaptureInner point a virtual display at the SDK's external-capture surface texture.
 * captureState is shared by all of these steps, and stopCapture reads it to decide how much to
 * tear down. A screen-off broadcast ends sharing through stopCaptureBySelf.
 */
package com.zego.videoconference.model.screenshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.zego.avkit.ZegoStreamPublish;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.videoconference.R;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;

import java.io.File;
import java.io.IOException;

public class SurfaceScreenCapture implements IScreenCapture {
    public static final String TAG = "SurfaceScreenCapture";

    /**
     * Request code that onActivityResult matches to pick out the capture-permission result from
     * other activity results.
     */
    private static final int CAPTURE_REQUEST_CODE = 9527;
    /**
     * Fixed at 1280x720 by the constructor. The virtual display, the surface texture buffer, the
     * encode resolution and the bitrate lookup all read these two fields, so they stay the same
     * size.
     */
    private int captureWidth;
    private int captureHeight;
    private Activity mContext;
    private VirtualDisplay mVirtualDisplay;
    /**
     * 0 means idle, 1 means the permission dialog was launched, and 2 means a projection was
     * obtained. stopCapture only releases capture resources when this is at least 2.
     */
    private int captureState = 0;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private final DisplayMetrics displayMetrics;
    private Surface surface;
    private MediaRecorder mediaRecorder;
    private ScreenOffReceiver screenOffReceiver;
    private IntentFilter screenOffFilter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SurfaceScreenCapture(Activity mContext) {
        Logger.printLog(TAG, "SurfaceScreenCapture() called with: context = [" + mContext + "]");
        this.mContext = mContext;
        this.displayMetrics = this.mContext.getResources().getDisplayMetrics();
        mProjectionManager = (MediaProjectionManager) this.mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The filter and receiver are built once here but are registered only in
        // startCaptureInner, once frames are actually flowing.
        screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        captureWidth = 1280;
        captureHeight = 720;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestScreenCapturePermission(Fragment fragment) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = projectionManager.createScreenCaptureIntent();
        // If no activity can handle the capture intent, nothing is launched and the state stays 0,
        // so callers can check getCaptureStatus.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            fragment.startActivityForResult(intent, CAPTURE_REQUEST_CODE);
            captureState = 1;
        } else {
            captureState = 0;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog or an unrelated request code resets the state to 0 without creating a
        // module.
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection != null) {
                captureState = 2;
                // 开启屏幕共享模块
                final int screenShareModule = ZegoVideoModuleManager.getInstance().createScreenShareModule();

                // Module creation reports back asynchronously. Comparing moduleId with the id just
                // returned makes results for other modules fall through untouched.
                ZegoVideoModuleManager.getInstance().setCreateModuleCallback((moduleId, errorCode, module) -> {
                    Logger.printLog(TAG, "setCreateModuleCallback,errorCode: " + errorCode);
                    if (moduleId == screenShareModule) {
                        // In this case the projection is stopped and the state reset, so no stream
                        // is published and nothing is captured.
                        if (errorCode == 70001120) {
                            // 有人进行屏幕共享
                            ToastUtils.showCenterToast(R.string.room_share_start_by_other);
                            if (null != mMediaProjection) {
                                mMediaProjection.stop();
                                mMediaProjection = null;
                            }
                            captureState = 0;
                        } else {
                            // startPublishCaptureStream has already cleaned up its own state on
                            // failure, so only the module is left to destroy here.
                            if (!startPublishCaptureStream()) {
                                // 开启推流失败再销毁模块
                                ZegoVideoModuleManager.getInstance().destroy(module.id(), null);
                            }
                        }
                        // Cleared only after this module's result is handled, so one callback
                        // serves exactly one creation.
                        ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
                    }
                });

            } else {
                captureState = 0;
            }
        } else {
            captureState = 0;
        }
    }

    /**
     * 开始屏幕捕获
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startCaptureInner() {
        // Must run first because createVirtualDisplay renders straight into the surface this call
        // creates.
        getSurface();
        // The virtual display mirrors the screen at the capture size and the device's density,
        // feeding frames into the SDK texture for channel index 1.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                "MemoryScreenCapture",
                captureWidth, captureHeight, this.displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surface, null, null);
        // Registered only here, which is why stopCapture tolerates the receiver not being
        // registered.
        mContext.registerReceiver(screenOffReceiver, screenOffFilter);
    }

    /**
     * 屏幕共享推流
     */
    private boolean startPublishCaptureStream() {
        // Registered before publishing so that onStreamAdd for the user's own stream triggers the
        // actual screen capture.
        ZegoStreamManager.getInstance().registerStreamCallback(streamCallBack);

        // Index 1 selects the auxiliary channel. The same index is used for the bitrate, the fill
        // mode and the surface texture in getSurface.
        ZegoStreamPublish.getInstance().setVideoEncodeResolution(captureWidth, captureHeight, 1);
        int videoBitrate = ZegoPreferenceManager.getInstance().getVideoBitrate(captureWidth, captureHeight);
        ZegoStreamPublish.getInstance().setVideoBitRate(videoBitrate, 1);

        //设置渲染填充模式
        ZegoVideoExternalCapture.getInstance().setFillMode(1, 0);

        // Publishing reports success as 0. Any other value undoes everything set up since
        // permission was granted.
        int result = ZegoStreamManager.getInstance().startPublishAuxChannel();
        Logger.printLog(TAG, "ZegoStreamPublish,屏幕共享,result: " + result);

        if (result != 0) {
            ZegoStreamManager.getInstance().unRegisterStreamCallback(streamCallBack);
            if (null != mMediaProjection) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            captureState = 0;
            return false;
        } else {
            // 当前共享状态不为1时，通知当前激活的课件
            if (ZegoRoomManager.getInstance().getCurrentSharingStatus() != ZegoRoomManager.SHARING_FOLLOW) {
                String label = ZegoRoomManager.getInstance().getActiveCoursewareId();
                ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware(label, true);
            }

            return true;
        }
    }

    /**
     * 停止屏幕捕获，销毁屏幕共享模块
     */
    public void stopCaptureBySelf() {
        // This only destroys the screen-share module, and does nothing if there is none. The
        // screen-off receiver calls it.
        Logger.printLog(TAG, "stopCaptureBySelf() called");
        //关闭屏幕共享模块
        VideoModuleModel module = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
        if (null != module) {
            ZegoVideoModuleManager.getInstance().destroy(module.getModuleId(), null);
        }
    }


    @Override
    public int getCaptureStatus() {
        return captureState;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopCapture() {
        Logger.printLog(TAG, "stopCapture() called");
        // At states 0 or 1 there is no display, projection or publishing to undo, so only the
        // callback and surface cleanup below run.
        if (captureState >= 2) {
            if (null != mVirtualDisplay) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (null != mMediaProjection) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            captureState = 0;

            // 捕获尚未开始时接收器未注册
            try {
                mContext.unregisterReceiver(screenOffReceiver);
            } catch (IllegalArgumentException e) {
                Logger.printLog(TAG, "stopCapture, receiver not registered");
            }

            // Publishing stops only after the local display and projection have been released.
            ZegoStreamManager.getInstance().stopPublishAuxChannel();

            VideoModuleModel module = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
            if (null != module) {
                // Only the user's own module is removed, so a share started by someone else stays
                // visible.
                if (ZegoUserManager.getInstance().isSelf(module.getUserId())) {
                    ZegoVideoModuleManager.getInstance().removeVideoModule(module.getModuleId());
                }
            }
        }
        // This runs at every state, so a module result still pending after a stop is dropped
        // rather than starting a publish.
        ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
        if (null != surface) {
            surface.release();
        }
        surface = null;

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clear() {
        Logger.printLog(TAG, "clear() called");
        // stopCapture still needs mContext to unregister the receiver, so the fields are nulled
        // only afterwards.
        stopCapture();
        screenOffReceiver = null;
        mProjectionManager = null;
        mContext = null;
        surface = null;
    }

    private void getSurface() {
        Logger.printLog(TAG, "getSurface() called");
        // The SDK owns this texture for channel index 1. Its buffer is sized to 1280x720 so frames
        // match the virtual display.
        SurfaceTexture surfaceTexture = ZegoVideoExternalCapture.getInstance().getSurfaceTexture(1);
        surfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
        surface = new Surface(surfaceTexture);
    }

    /**
     * A single instance, so that register and unregister act on the same object.
     */
    private StreamCallBack streamCallBack = new StreamCallBack();

    private class StreamCallBack implements IStreamCallback {
        @Override
        public void onStreamAdd(String userId, String streamId) {
            Logger.printLog(TAG, "onStreamAdd() called with: userId = [" + userId + "], streamId = [" + streamId + "]");
            VideoModuleModel module = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
            if (null != module) {
                // Capture starts only for the user's own module, and the callback is dropped right
                // after, so capture starts once. Other streams leave the callback registered.
                if (ZegoUserManager.getInstance().isSelf(module.getUserId())) {
                    //自己的屏幕共享流 Add 后再开始捕获
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startCaptureInner();
                    }
                    ZegoStreamManager.getInstance().unRegisterStreamCallback(streamCallBack);
                }
            }
        }

        @Override
        public void onStreamRemove(String userId, String streamId) {

        }

        @Override public void onSoundLevelUpdate(String streamID, float soudLevle) {

        }
    }

    /**
     * 初始化录屏功能
     */
    private void initRecorder() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder = new MediaRecorder();
        // Configures microphone audio and surface video at the capture size, with a bitrate of
        // 5*1024*1024 = 5,242,880 bps and 30 fps. The file name is the save directory plus the
        // current time in milliseconds.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(getSaveDirectory() + System.currentTimeMillis() + ".mp4");
        mediaRecorder.setVideoSize(captureWidth, captureHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // A failed prepare is only printed, and the recorder is left in place.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getSaveDirectory() {
        // Returns a path only when external storage is mounted and the ScreenRecord directory
        // exists or can be created; otherwise it returns null. On success the path is shown in a
        // toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String rootDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/ScreenRecord/";

            File file = new File(rootDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            Toast.makeText(mContext, rootDir, Toast.LENGTH_SHORT).show();
            return rootDir;
        } else {
            return null;
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.printLog(TAG, "ScreenOffReceiver onReceive called");
            // Turning the screen off ends the share through stopCaptureBySelf rather than tearing
            // down capture here.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopCaptureBySelf();
            }
        }
    }
}
