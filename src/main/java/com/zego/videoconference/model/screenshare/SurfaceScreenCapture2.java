/*
 * Shares the device screen into the conferencing SDK as an auxiliary published video stream,
 * passing frames through two OpenGL contexts on a dedicated handler thread. The flow is
 * requestScreenCapturePermission, then onActivityResult, which obtains the MediaProjection and
 * asks for a screen-share module. Once that module exists, startPublishCaptureStream starts aux
 * publishing, and onStreamAdd for the user's own share module calls startCaptureInner to build the
 * GL pipeline and virtual display. Each captured frame is copied into an external OES texture,
 * drawn into an RGBA texture through a framebuffer, then drawn into the SDK's SurfaceTexture. A
 * Choreographer loop re-sends the RGBA texture each vsync, throttled to about 15 frames per
 * second, until captureState returns to 0, and stopCapture undoes these steps on the thread that
 * created the GL objects.
 */
package com.zego.videoconference.model.screenshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Surface;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.zego.avkit.ZegoStreamPublish;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.videoconference.R;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.screenshare.ve_gl.EglBase;
import com.zego.videoconference.model.screenshare.ve_gl.EglBase14;
import com.zego.videoconference.model.screenshare.ve_gl.GlRectDrawer;
import com.zego.videoconference.model.screenshare.ve_gl.GlUtil;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own frame listener for the system SurfaceTexture and as the vsync callback that
 * keeps re-sending frames.
 */
public class SurfaceScreenCapture2 implements IScreenCapture, SurfaceTexture.OnFrameAvailableListener, Choreographer.FrameCallback {

    private static final String TAG = "SurfaceScreenCapture2";

    /**
     * Matched in onActivityResult to pick the projection-permission result out of other activity
     * results.
     */
    private static final int CAPTURE_REQUEST_CODE = 9527;

    private Activity mContext;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;

    /**
     * Only densityDpi is read, for the virtual display; the display size comes from captureWidth
     * and captureHeight.
     */
    private final DisplayMetrics displayMetrics;

    /**
     * 屏幕共享状态, 0不在共享 1申请权限中 2共享中
     */
    private int captureState = 0;

    private IntentFilter screenOffFilter;
    private ScreenOffReceiver screenOffReceiver;
    private VirtualDisplay mVirtualDisplay;

    /**
     * A single instance, so the same object can be unregistered when publishing fails or once
     * onStreamAdd has started capture.
     */
    private StreamCallBack streamCallBack = new StreamCallBack();

    private boolean egl14Supported;
    /**
     * Owns the OES texture, the RGBA texture and the framebuffer; eglVideoMemoryToSDK is created
     * sharing this context so it can sample mSDKTextureId.
     */
    private EglBase eglSysToVideoMemory;
    private EglBase eglVideoMemoryToSDK;
    private Surface surface;
    private GlRectDrawer sysToVideoMemoryDrawer, videoMemoryToSDKDrawer;
    /**
     * mSysTextureId is the external OES texture the virtual display fills; mSDKTextureId is an
     * RGBA 2D texture attached to mFrameBufferId. Zero means not created yet, and the release code
     * resets them to zero.
     */
    private int mSysTextureId, mSDKTextureId, mFrameBufferId;
    private int captureWidth, captureHeight;
    /**
     * Identity matrix for the second pass, since the first pass already applied the SurfaceTexture
     * transform when drawing into the RGBA texture.
     */
    private float[] transformationMatrix = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    // 由系统的SurfaceTexture生成的视频内存
    private SurfaceTexture mSysSurfaceTexture;

    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Refilled from the SurfaceTexture on each new frame and applied by drawOes, so any flip or
     * crop the producer requests is honoured.
     */
    private float[] mInputMatrix = new float[16];

    /**
     * One shared instance so releaseEGLSurface can cancel every pending post with a single
     * removeCallbacks.
     */
    private DrawRunnable drawRunnable = new DrawRunnable();
    /**
     * Wall-clock milliseconds of the last successful draw into the SDK surface; it starts at 0, so
     * the first draw always passes the throttle.
     */
    private long lastDrawTime;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SurfaceScreenCapture2(Activity context) {
        Logger.printLog(TAG, "SurfaceScreenCapture2() called with: context = [" + context + "]");
        this.mContext = context;
        this.displayMetrics = mContext.getResources().getDisplayMetrics();
        mProjectionManager = ((MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        // 默认分辨率 720P
        captureWidth = 1280;
        captureHeight = 720;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestScreenCapturePermission(Fragment fragment) {
        MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = manager.createScreenCaptureIntent();
        // If no activity can handle the screen-capture intent, no request is made and the state
        // drops to 0 instead of waiting at 1 for a result that never comes.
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
        // Any other request code, or a denied or cancelled permission, resets the state to 0.
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection == null) {
                captureState = 0;
                return;
            } else {
                captureState = 2;
            }
            // The module id is kept so the callback below reacts only to this module's creation
            // result; results for other ids leave the callback in place.
            int shareModuleId = ZegoVideoModuleManager.getInstance().createScreenShareModule();
            ZegoVideoModuleManager.getInstance().setCreateModuleCallback((moduleID, errorCode, videoModuleModel) -> {
                Logger.printLog(TAG, "setCreateModuleCallback,errorCode: " + errorCode);
                if (moduleID == shareModuleId) {
                    if (errorCode == 70001120) {
                        // 已有其他用户在共享
                        ToastUtils.showCenterToast(R.string.room_share_start_by_other);
                        if (mMediaProjection != null) {
                            mMediaProjection.stop();
                            mMediaProjection = null;
                        }
                        captureState = 0;
                    } else {
                        // Publishing starts here, but capture itself waits for onStreamAdd; if
                        // publishing fails, the module just created is destroyed so it does not
                        // stay in the room.
                        boolean ret = startPublishCaptureStream();
                        if (!ret) {
                            ZegoVideoModuleManager.getInstance().destroy(videoModuleModel.id(), null);
                        }
                    }
                    // Cleared after the first matching result, so a later module creation does not
                    // re-enter this share flow.
                    ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
                }
            });
        } else {
            captureState = 0;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startCaptureInner() {
        // The handler thread must exist before getSurface, which posts the GL setup to it and
        // blocks until the Surface is ready for createVirtualDisplay below.
        initEGLThread();
        getSurface();
        // Android 14 refuses a virtual display before a callback is registered; a projection the
        // system stops ends the share.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                ZegoRoomManager.getInstance().stopCaptureBySelf();
            }
        }, new Handler(android.os.Looper.getMainLooper()));
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
                captureWidth, captureHeight, displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surface, null, null);
        // The receiver is registered only here, which is why stopCapture unregisters it only when
        // a virtual display was created.
        mContext.registerReceiver(screenOffReceiver, screenOffFilter);
        // Starts the vsync loop in doFrame, which re-posts itself until captureState is 0.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 开始辅助流推流
     */
    private boolean startPublishCaptureStream() {
        // Registered before publishing begins so the onStreamAdd for this stream is not missed;
        // that callback is what starts the actual capture.
        ZegoStreamManager.getInstance().registerStreamCallback(streamCallBack);
        // 设置编码分辨率，默认 720p
        ZegoStreamPublish.getInstance().setVideoEncodeResolution(captureWidth, captureHeight, 1);
        // 根据采集分辨率改变编码码率
        int bitrate = ZegoPreferenceManager.getInstance().getVideoBitrate(captureWidth, captureHeight);
        // 设置编码码率
        ZegoStreamPublish.getInstance().setVideoBitRate(bitrate, 1);
        // 设置采集的填充模式
        ZegoVideoExternalCapture.getInstance().setFillMode(1, 0);
        // 开始辅助流推流
        int result = ZegoStreamManager.getInstance().startPublishAuxChannel();
        Logger.printLog(TAG, "ZegoStreamPublish,屏幕共享,result: " + result);


        // A non-zero result means the aux channel did not start: the stream callback and
        // projection are dropped, the state returns to 0, and the caller then destroys the module.
        if (result != 0) {
            ZegoStreamManager.getInstance().unRegisterStreamCallback(streamCallBack);
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            captureState = 0;
            return false;
        }

        // 发布课件共享信令
        if (ZegoRoomManager.getInstance().getCurrentSharingStatus() != ZegoRoomManager.SHARING_FOLLOW) {
            String coursewareId = ZegoRoomManager.getInstance().getActiveCoursewareId();
            ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware(coursewareId, true);
        }
        return true;
    }

    /**
     * Ends the share by destroying the current screen-share module; called from the projection
     * stop callback and the screen-off receiver, and does nothing when no such module exists.
     */
    public void stopCaptureBySelf() {
        Logger.printLog(TAG, "stopCaptureBySelf() called");
        VideoModuleModel shareModuleModel = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
        if (shareModuleModel != null) {
            ZegoVideoModuleManager.getInstance().destroy(shareModuleModel.getModuleId(), null);
        }
    }

    @Override
    public int getCaptureStatus() {
        return captureState;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopCapture() {
        Logger.printLog(TAG, "stopCapture() called,captureState =" + captureState);
        // States 0 and 1 have no projection or publishing to undo, so for them only the module
        // callback and the Surface are cleared below.
        if (captureState >= 2) {
            // Capture started only if onStreamAdd already created the virtual display.
            boolean captureStarted = mVirtualDisplay != null;
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // Setting the state to 0 before the GL release makes doFrame stop re-posting and
            // onFrameAvailable ignore further frames.
            captureState = 0;
            if (captureStarted) {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, hence the guard.
                mContext.unregisterReceiver(screenOffReceiver);
            }
            // 结束辅助流推流
            ZegoStreamManager.getInstance().stopPublishAuxChannel();
            // 自己共享的模块在这里主动移除
            VideoModuleModel shareModuleModel = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
            if (shareModuleModel != null) {
                // Only a module owned by the local user is removed here; another user's share
                // module is left alone.
                if (ZegoUserManager.getInstance().isSelf(shareModuleModel.getUserId())) {
                    ZegoVideoModuleManager.getInstance().removeVideoModule(shareModuleModel.getModuleId());
                }
            }
            if (captureStarted) {
                // GL objects exist only after startCaptureInner, so the release is skipped when
                // capture never started.
                releaseEGLSurface();
            }
        }
        // Runs in every state, so a pending module-creation callback from an abandoned request
        // cannot start publishing later.
        ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
        if (surface != null) {
            surface.release();
        }
        surface = null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clear() {
        Logger.printLog(TAG, "clear() called");
        // stopCapture must run first because it still needs mContext to unregister the receiver;
        // once the references are dropped this instance cannot be reused.
        stopCapture();
        screenOffReceiver = null;
        mProjectionManager = null;
        mContext = null;
        surface = null;
        mHandler = null;
    }

    private void initEGLThread() {
        // hashCode gives each instance's thread a distinct name.
        mThread = new HandlerThread("ScreenCapture" + hashCode());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    private class DrawRunnable implements Runnable {
        @Override
        public void run() {
            // Re-sends whatever the RGBA texture holds, so the SDK keeps getting frames while the
            // screen is static and onFrameAvailable is not firing.
            drawRGBTextureToSDK(mSysSurfaceTexture);
        }
    }


    private void getSurface() {
        // Lets the caller wait until the GL thread has built the Surface, which
        // createVirtualDisplay needs to be non-null.
        CountDownLatch latch = new CountDownLatch(1);

        mHandler.post(() -> {
            if (eglSysToVideoMemory == null) {
                eglSysToVideoMemory = EglBase.create(null, EglBase.CONFIG_PIXEL_BUFFER);
            }
            // This context only renders offscreen into a framebuffer, so a dummy pbuffer surface
            // is enough to make it current.
            if (!eglSysToVideoMemory.hasSurface()) {
                try {
                    eglSysToVideoMemory.createDummyPbufferSurface();
                    eglSysToVideoMemory.makeCurrent();
                    sysToVideoMemoryDrawer = new GlRectDrawer();
                } catch (RuntimeException e) {
                    eglSysToVideoMemory.releaseSurface();
                    e.printStackTrace();
                    throw e;
                }
            }
            // 是否支持 Egl 1.4
            egl14Supported = EglBase14.isEGL14Supported();

            // Generated while eglSysToVideoMemory is current, so the OES texture belongs to that
            // context.
            mSysTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mSysSurfaceTexture = new SurfaceTexture(mSysTextureId);
            // Sets the size of the buffers the virtual display produces into this texture.
            mSysSurfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
            surface = new Surface(mSysSurfaceTexture);

            if (eglVideoMemoryToSDK == null) {
                // Shares the first context so the RGBA texture drawn there can be sampled here.
                eglVideoMemoryToSDK = EglBase.create(eglSysToVideoMemory.getEglBaseContext(), EglBase.CONFIG_RECORDABLE);
            }
            if (!eglVideoMemoryToSDK.hasSurface()) {
                // The window surface is built on the SDK's capture SurfaceTexture, so each buffer
                // swap on it hands one frame to the SDK.
                SurfaceTexture texture = ZegoVideoExternalCapture.getInstance().getSurfaceTexture(1);
                texture.setDefaultBufferSize(captureWidth, captureHeight);
                try {
                    eglVideoMemoryToSDK.createSurface(texture);
                    eglVideoMemoryToSDK.makeCurrent();
                    videoMemoryToSDKDrawer = new GlRectDrawer();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    eglVideoMemoryToSDK.releaseSurface();
                    latch.countDown();
                    return;
                }
            }
            // Attached last so no frame callback arrives before both contexts and drawers exist.
            mSysSurfaceTexture.setOnFrameAvailableListener(this);
            latch.countDown();
            Logger.printLog(TAG, "getSurface,mSysSurfaceTexture: " + mSysSurfaceTexture);
        });

        try {
            // An interruption only ends the wait; it is printed and the method returns.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * 输入视频内存
     * 通过 updateTexImage将数据从系统SurfaceTexture复制到视频内存
     *
     * @param surfaceTexture
     */
    private void updateTexImage(SurfaceTexture surfaceTexture) {
        // updateTexImage needs the context that owns the OES texture to be current on this thread.
        eglSysToVideoMemory.makeCurrent();
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mInputMatrix);
    }


    /**
     * 输入视频内存绘制并输出至另一块视频内存
     *
     * @param surfaceTexture
     */
    private synchronized void drawOESTexture(SurfaceTexture surfaceTexture) {
        eglSysToVideoMemory.makeCurrent();
        // The RGBA texture and framebuffer are created lazily on the first frame, inside this
        // context.
        if (mSDKTextureId == 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            mSDKTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            // 分配纹理内存
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, captureWidth, captureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            mFrameBufferId = GlUtil.generateFrameBuffer(mSDKTextureId);
        } else {
            // Later frames rebind the framebuffer made on the first call, so the draw lands in
            // mSDKTextureId and not in the pbuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
        }
        // 清屏
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // 绘制纹理至视频内存
        sysToVideoMemoryDrawer.drawOes(mSysTextureId, mInputMatrix, captureWidth, captureHeight,
                0,
                0,
                captureWidth,
                captureHeight);
        // Restores the default framebuffer so later drawing in this context is not redirected into
        // the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * 输入视频内存绘制并输出至SDK (采集源)
     *
     * @param surfaceTexture
     */
    private synchronized void drawRGBTextureToSDK(SurfaceTexture surfaceTexture) {

        long elapsedRealtimeMillis = System.currentTimeMillis();
        // 1000 / 15 is integer division, giving 66 ms: a call 50 ms after the last draw is skipped
        // and one 70 ms after it draws, capping output near 15 frames per second across both the
        // frame listener and the vsync loop.
        if (elapsedRealtimeMillis - lastDrawTime >= 1000 / 15) {

            try {
                eglVideoMemoryToSDK.makeCurrent();
                // Taken from the monotonic clock, e.g. 12,345 ms becomes 12,345,000,000 ns, and
                // passed with the EGL 1.4 swap.
                long timeStampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                videoMemoryToSDKDrawer.drawRgb(mSDKTextureId, transformationMatrix, captureWidth, captureHeight,
                        0,
                        0,
                        captureWidth,
                        captureHeight);
                if (egl14Supported) {
                    ((EglBase14) eglVideoMemoryToSDK).swapBuffers(timeStampNs);
                } else {
                    eglVideoMemoryToSDK.swapBuffers();
                }
                // Detached so the context is not left current between frames; the next call makes
                // it current again.
                eglVideoMemoryToSDK.detachCurrent();
                // Updated only after a successful swap; if drawing throws, the next call retries
                // without waiting out the interval.
                lastDrawTime = System.currentTimeMillis();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    private void releaseEGLSurface() {
        // Pending vsync draws are cancelled first so none runs on a released context; the cleanup
        // is then queued on the GL thread behind any draw already running.
        mHandler.removeCallbacks(drawRunnable);
        mHandler.post(() -> {
            if (eglVideoMemoryToSDK != null && eglVideoMemoryToSDK.hasSurface()) {
                eglVideoMemoryToSDK.makeCurrent();
                if (mSDKTextureId != 0) {
                    // Each texture is deleted while its owning context is current, before that
                    // context's surface is released.
                    GLES20.glDeleteTextures(1, new int[]{mSDKTextureId}, 0);
                    mSDKTextureId = 0;
                }
                eglVideoMemoryToSDK.releaseSurface();
                eglVideoMemoryToSDK.detachCurrent();
                eglVideoMemoryToSDK.release();
                eglVideoMemoryToSDK = null;
            }
            if (eglSysToVideoMemory != null && eglSysToVideoMemory.hasSurface()) {
                eglSysToVideoMemory.makeCurrent();
                if (mSysTextureId != 0) {
                    GLES20.glDeleteTextures(1, new int[]{mSysTextureId}, 0);
                    mSysTextureId = 0;
                }
                eglSysToVideoMemory.releaseSurface();
                eglSysToVideoMemory.detachCurrent();
                eglSysToVideoMemory.release();
                eglSysToVideoMemory = null;
            }
            if (mFrameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
                mFrameBufferId = 0;
            }
            if (mSysSurfaceTexture != null) {
                mSysSurfaceTexture.release();
                mSysSurfaceTexture = null;
            }
            // Quitting comes last so the queued cleanup finishes first; a new capture builds a
            // fresh thread in initEGLThread.
            mThread.quit();
            mThread = null;
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames still arriving after stopCapture are dropped once the state is 0.
        if (captureState == 0) {
            return;
        }
        // The order matters: latch the new frame into the OES texture, render it into the RGBA
        // texture, then push that texture to the SDK.
        updateTexImage(mSysSurfaceTexture);
        drawOESTexture(mSysSurfaceTexture);
        drawRGBTextureToSDK(mSysSurfaceTexture);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (captureState == 0) {
            return;
        }
        // Re-posting first keeps one callback per vsync; the early return when the state is 0 is
        // what ends the loop.
        Choreographer.getInstance().postFrameCallback(this);
        // The draw is handed to the GL thread, where both contexts are used.
        mHandler.post(drawRunnable);
    }

    private class StreamCallBack implements IStreamCallback {
        @Override
        public void onStreamAdd(String userID, String streamID) {
            Logger.printLog(TAG, "onStreamAdd() called with: userId = [" + userID + "], streamId = [" + streamID + "]");
            VideoModuleModel videoModuleModel = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
            if (videoModuleModel != null) {
                // Capture starts only for a share module owned by the local user, and the callback
                // is then unregistered so later stream additions do not start it again; streams
                // from other users leave it registered.
                if (ZegoUserManager.getInstance().isSelf(videoModuleModel.getUserId())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startCaptureInner();
                    }
                    ZegoStreamManager.getInstance().unRegisterStreamCallback(streamCallBack);
                }
            }
        }

        @Override
        public void onStreamRemove(String userID, String streamID) {

        }

        @Override
        public void onSoundLevelUpdate(String userID, float soundLevel) {

        }

    }


    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.printLog(TAG, "ScreenOffReceiver onReceive called");
            String action = intent.getAction();
            // Any screen-off broadcast ends the share through the module-destruction path.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                stopCaptureBySelf();
            }
        }
    }

    /**
     * Decodes ic_launcher.png from assets and, with eglVideoMemoryToSDK current, uploads it into
     * mSDKTextureId only when that texture does not exist yet, so the context must already be set
     * up. Decoding errors are printed and leave the bitmap null.
     */
    private Bitmap createBitmapFromAsset() {

        Bitmap mBitmap = null;
        try {
            // 从Assets中读取图片
            mBitmap = BitmapFactory.decodeStream(mContext.getAssets().open("ic_launcher.png"));

            if (mBitmap != null) {
                System.out.println("测试一:width=" + mBitmap.getWidth() + " ,height=" + mBitmap.getHeight());
            } else {
                System.out.println("bitmap == null");
            }

        } catch (Exception e) {
            System.out.println("异常信息:" + e.toString());
        }

        eglVideoMemoryToSDK.makeCurrent();

        if (mSDKTextureId == 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            mSDKTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }

        return mBitmap;
    }

}
