/*
 * Shares the device screen by capturing it into memory and pushing raw frames to the Zego external
 * video capture. requestScreenCapturePermission launches the system consent screen.
 * onActivityResult then takes the granted MediaProjection and creates a screen-share module; when
 * that module's create callback succeeds, the auxiliary stream is published and a virtual display
 * starts rendering into an ImageReader. Each image has its row padding removed into imageByteArr,
 * and doFrame and onShouldDrawNewFps push that buffer with a fixed 1280x720 frame descriptor.
 * captureState tracks the lifecycle, and stopCapture releases what was set up. Turning the screen
 * off destroys the share module.
 */
package com.zego.videoconference.model.screenshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.zego.avkit.ZegoStreamPublish;
import com.zego.avkit.ZegoVideoExternalCapture;
import com.zego.avkit.ZegoVideoExternalCaptureFrame;
import com.zego.videoconference.R;
import com.zego.videoconference.business.video.NativeDrawController;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * des:内存模式屏幕共享组件
 */
public class MemoryScreenCapture implements IScreenCapture, Choreographer.FrameCallback, NativeDrawController.TimerCallBack {
    private static final String TAG = "MemoryScreenCapture";
    private MediaProjection mMediaProjection;
    /**
     * This request code is sent with the consent intent so that onActivityResult can tell the
     * capture reply apart from other results.
     */
    private static final int CAPTURE_REQUEST_CODE = 0x2537;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    private Activity mContext;
    /**
     * Moves from STOP to PENDING_START when consent is requested and to START once a projection is
     * granted. It goes back to STOP on any failure or stop.
     */
    private int captureState = STATE_CAPTURE_STOP;
    private ImageAvailableListener mImageAvailableListener;
    private ImageReader mImageReader;

    /**
     * Holds the latest frame with row padding removed, packed as width * height * 4 RGBA bytes.
     * The image listener writes it and onShouldDrawNewFps reads it; it is null before the first
     * image and after a stop.
     */
    private byte[] imageByteArr = null;

    private final DisplayMetrics displayMetrics;
    /**
     * 外部采集帧参数
     */
    private ZegoVideoExternalCaptureFrame frame = new ZegoVideoExternalCaptureFrame();
    private int captureWidth;
    private int captureHeight;
    private Surface surface;
    private ScreenOffReceiver screenOffReceiver;
    private IntentFilter screenOffFilter;
    private int currentOritation;
    /**
     * Counts Choreographer callbacks modulo 4 so that only one vsync frame in four pushes a frame.
     */
    private int ChoreographerCallbackCount = 0;

    /**
     * 构造函数中完成组件需要的参数的填写
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MemoryScreenCapture(Activity context) {
        Logger.printLog(TAG, "MemoryScreenCapture() called with: context = [" + context + "]");
        mContext = context;
        displayMetrics = mContext.getResources().getDisplayMetrics();
        mProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        currentOritation = mContext.getResources().getConfiguration().orientation;
        screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
        // The capture size is fixed at 1280x720 whatever the screen's own size; the virtual
        // display, the ImageReader, the encoder and the frame descriptor all use these values.
        captureWidth = 1280;
        captureHeight = 720;
        frame.setHeight(captureHeight);
        frame.setWidth(captureWidth);
        // The first stride is 1280 * 4 = 5120 bytes, which matches the padding-free rows that
        // useClippedData builds; the other three entries are zero.
        frame.setStrides(new int[]{captureWidth * 4, 0, 0, 0});
        frame.setRotation(0);
        frame.setPixelFormat(5);
        mImageAvailableListener = new ImageAvailableListener();
    }

    /**
     * 向系统请求抓屏权限
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestScreenCapturePermission(Fragment fragment) {
        MediaProjectionManager mediaProjectionManager = ((MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        // The consent screen is launched only if some activity resolves the intent. Otherwise the
        // state stays at STOP and no result will arrive.
        if (mContext.getPackageManager()
                .resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
            fragment.startActivityForResult(intent, CAPTURE_REQUEST_CODE);
            captureState = STATE_PENDING_START;
        } else {
            captureState = STATE_CAPTURE_STOP;
        }
    }

    /**
     * 向系统申请抓屏权限的返回
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a cancelled consent or a null projection leaves the state at
        // STOP.
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (mMediaProjection != null) {
                // The state becomes START before the module and stream exist, so each failure
                // below must set it back; the publish failure path does this inside
                // startPublishCaptureStream.
                captureState = STATE_CAPTURE_START;
                int createScreenShareModule = ZegoVideoModuleManager.getInstance().createScreenShareModule();
                // The callback receives results for any module creation, so it compares against
                // the ID returned above and ignores all others. It unregisters itself only after
                // handling its own module.
                ZegoVideoModuleManager.getInstance().setCreateModuleCallback((oldModuleId, moduleErrorNo, model) -> {
                    Logger.printLog(TAG, "setCreateModuleCallback,errorCode: " + moduleErrorNo);
                    if (oldModuleId == createScreenShareModule) {
                        // On this error code nothing is published, and the granted projection is
                        // released at once.
                        if (moduleErrorNo == 70001120) {
                            //分享被占用，禁止分享
                            ToastUtils.showCenterToast(R.string.room_share_start_by_other);
                            captureState = STATE_CAPTURE_STOP;
                            mMediaProjection.stop();
                            mMediaProjection = null;
                        } else {
                            // Capture starts only once the auxiliary stream is publishing. If
                            // publishing fails, the module just created is destroyed so it is not
                            // left in place.
                            if (startPublishCaptureStream()) {
                                startCaptureInner();
                            } else {
                                ZegoVideoModuleManager.getInstance().destroy(model.id(), null);
                                mMediaProjection.stop();
                                mMediaProjection = null;
                            }
                        }
                        ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
                    }
                });
            } else {
                captureState = STATE_CAPTURE_STOP;
            }
        } else {
            captureState = STATE_CAPTURE_STOP;
        }
    }

    /**
     * 开始本地抓屏
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startCaptureInner() {
        // This must run first, because it creates the ImageReader whose surface the virtual
        // display renders into.
        getSurface();
        // The display mirrors the screen at 1280x720 using the real screen density. Each rendered
        // frame becomes an image on the reader and fires ImageAvailableListener.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                "MemoryScreenCapture",
                captureWidth,
                captureHeight,
                displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surface,
                null,
                null);
        // The receiver is registered in the same step that creates the ImageReader, which is why
        // stopCapture checks mImageReader != null before unregistering; this step also adds this
        // instance to NativeDrawController's callbacks.
        mContext.registerReceiver(screenOffReceiver, screenOffFilter);
        //添加本地轮询预览回调
        NativeDrawController.getInstance().addCallBack(this);
    }

    /**
     * 开始推流
     */
    private boolean startPublishCaptureStream() {
        // Encoder resolution and bitrate are set to the capture size before publishing starts; the
        // bitrate is the preference manager's value for that size.
        ZegoStreamPublish.getInstance().setVideoEncodeResolution(captureWidth, captureHeight, 1);
        //设置码率
        int videoBitrate = ZegoPreferenceManager.getInstance().getVideoBitrate(captureWidth, captureHeight);
        ZegoStreamPublish.getInstance().setVideoBitRate(videoBitrate, 1);
        ZegoVideoExternalCapture.getInstance().setFillMode(1, 0);
        //开始推流
        int result = ZegoStreamManager.getInstance().startPublishAuxChannel();
        Logger.printLog(TAG, "ZegoStreamPublish,屏幕共享,result: " + result);
        // A non-zero result means publishing failed. The state is reset here, so the caller only
        // has to release the module and the projection.
        if (result != 0) {
            captureState = STATE_CAPTURE_STOP;
            return false;
        } else {
            // After a successful start, and only when not in follow mode, the room is notified of
            // the active courseware ID.
            if (ZegoRoomManager.getInstance().getCurrentSharingStatus() != ZegoRoomManager.SHARING_FOLLOW) {
                String activeCoursewareId = ZegoRoomManager.getInstance().getActiveCoursewareId();
                ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware(activeCoursewareId, true);
            }
            return true;
        }
    }

    /**
     * 停止抓屏
     */
    public void stopCaptureBySelf() {
        Logger.printLog(TAG, "stopCaptureBySelf() called");
        // This only destroys the screen-share module. It does not itself release the display,
        // projection or stream; stopCapture does that.
        VideoModuleModel screenSharedModule = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
        if (screenSharedModule != null) {
            ZegoVideoModuleManager.getInstance().destroy(screenSharedModule.getModuleId(), null);
        }
    }

    /**
     * 获取当前抓屏状态
     */
    @Override
    public int getCaptureStatus() {
        return captureState;
    }

    /**
     * 停止抓屏
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopCapture() {
        Logger.printLog(TAG, "stopCapture() called");
        // Teardown runs only for START or PAUSE. From STOP or PENDING_START there is nothing to
        // release, but the resets at the end still run.
        if (captureState >= STATE_CAPTURE_START) {
            // The display is released before the projection it was created from is stopped.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                //结束本次系统截屏
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            captureState = STATE_CAPTURE_STOP;
            // A non-null reader means startCaptureInner registered the receiver. Unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            if (mImageReader != null) {
                mContext.unregisterReceiver(screenOffReceiver);
            }
            //结束推流
            ZegoStreamManager.getInstance().stopPublishAuxChannel();
            VideoModuleModel screenSharedModule = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
            // The module is removed only when the local user owns it, so stopping never removes
            // another user's share.
            if (screenSharedModule != null && ZegoUserManager.getInstance().isSelf(screenSharedModule.getUserId())) {
                ZegoVideoModuleManager.getInstance().removeVideoModule(screenSharedModule.getModuleId());
            }
            if (mImageReader != null) {
                // The listener is detached before close so that no callback runs against a closed
                // reader.
                mImageReader.setOnImageAvailableListener(null, null);
                mImageReader.close();
            }
        }
        // These resets run in every state. Frame pushes stop, a pending module-create callback is
        // dropped, and a null imageByteArr makes onShouldDrawNewFps skip any late call.
        NativeDrawController.getInstance().removeCallback(this);
        ZegoVideoModuleManager.getInstance().setCreateModuleCallback(null);
        surface = null;
        mImageReader = null;
        imageByteArr = null;
        count = 0;
    }

    /**
     * 组件回收
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clear() {
        Logger.printLog(TAG, "clear() called");
        // stopCapture uses mContext, so it must run before the context is cleared. After this the
        // instance cannot request permission or start again.
        stopCapture();
        screenOffReceiver = null;
        mProjectionManager = null;
        mContext = null;
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = null;
        imageByteArr = null;
        surface = null;
    }


    /**
     * The reader holds at most one RGBA_8888 image, 4 bytes per pixel, so each image must be
     * closed before the next one can be acquired.
     */
    private void getSurface() {
        mImageReader = ImageReader.newInstance(
                captureWidth,
                captureHeight,
                PixelFormat.RGBA_8888,
                1
        );
        // A null handler delivers image callbacks on the looper of the calling thread.
        mImageReader.setOnImageAvailableListener(mImageAvailableListener, null);
        surface = mImageReader.getSurface();
    }

    /**
     * 抓屏监听器
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        private Image image = null;
        private Bitmap bitmap = null;

        @Override
        public void onImageAvailable(ImageReader reader) {
            // The image is acquired even when capture is not started so that it can be closed and
            // the single slot freed; otherwise no further images could be acquired.
            image = reader.acquireNextImage();
            if (captureState == STATE_CAPTURE_START) {
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();

                    // 部分设备抓屏数据的byteBuffer的大小和width * height * 4不一致，故逐行去掉 padding 后使用
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer byteBuffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();

                    // This is the number of padding bytes after each row. For example, rowStride
                    // 5184 with width 1280 and pixelStride 4 gives 5184 - 5120 = 64.
                    int rowPadding = rowStride - pixelStride * width;
                    useClippedData(width, height, byteBuffer, pixelStride, rowPadding);
                }
            }
            if (image != null) {
                image.close();
            }
        }

        /**
         * When true, the next frame reallocates its buffers; useClippedData sets it back to false
         * after reallocating.
         */
        private boolean resized;
        private byte[] data;

        public void setResized(boolean resized) {
            this.resized = resized;
        }

        private void useRawData(int width, int height, ByteBuffer byteBuffer, int pixelStride, int rowPadding) {
            // This is the width in pixels including padding, for example 1280 + 64 / 4 = 1296. The
            // whole buffer, padding included, is copied into data.
            int correctWidth = width + rowPadding / pixelStride;
            if (data == null || resized) {
                data = new byte[byteBuffer.remaining()];
            }
            byteBuffer.get(data);
            Logger.printLog(TAG, "data : correctWidth =" + correctWidth + ",height = " + height);
        }

        //临时存储一行外采数据的byte数据
        private byte[] tempImageByteArr;
        private ByteBuffer tempByteBuffer;
        private int imageCount;

        private void useClippedData(int width, int height, ByteBuffer byteBuffer, int pixelStride, int rowPadding) {
            long start = System.currentTimeMillis();
            // Buffers are allocated only on the first frame or after a resize. For example, 1280 *
            // 720 * 4 = 3,686,400 bytes for the frame and 5,120 bytes for one row.
            if (imageByteArr == null || resized) {
                imageByteArr = new byte[width * height * pixelStride];
                tempImageByteArr = new byte[width * pixelStride];
                tempByteBuffer = ByteBuffer.allocate(width * height * pixelStride);
                // 填了数据之后置为false
                resized = false;
            }
            // Copies each row's visible bytes and skips its padding, so the result is tightly
            // packed to match the 5120-byte stride set in the constructor.
            for (int i = 0; i < height; i++) {
                byteBuffer.get(tempImageByteArr, 0, width * pixelStride);
                tempByteBuffer.put(tempImageByteArr);
                byteBuffer.position(byteBuffer.position() + rowPadding);
            }
            // flip makes the packed rows readable from the start, get copies them into
            // imageByteArr, and clear readies the buffer for the next frame.
            tempByteBuffer.flip();
            tempByteBuffer.get(imageByteArr);
            tempByteBuffer.clear();
        }
    }

    /**
     * 用于调试，对抓屏画面进行截取
     */
    private void getScreenShot() {
        // Wraps the current packed frame as a capture-size bitmap and writes it as a
        // timestamp-named PNG in the ezshot folder of external storage. imageByteArr must already
        // be filled.
        Bitmap bitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageByteArr));
        String mImagePath = Environment.getExternalStorageDirectory() + File.separator + "ezshot";
        long audioStreamId = System.currentTimeMillis();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        String date = sDateFormat.format(new Date());
        String fileName = date + "-" + audioStreamId + ".png";
        Logger.printLog(TAG, "getScreenShot,mImagePath: " + mImagePath + File.separator + fileName);
        try {
            File dir = new File(mImagePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(mImagePath, fileName);

            if (!file.exists()) {
                Log.i(TAG, "file create success ");
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "file save success ");
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Counts the frames pushed; stopCapture resets it to zero.
     */
    int count = 0;

    /**
     * 每个屏幕刷新帧回调一次
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        // Returning without reposting ends the Choreographer chain once capture stops.
        if (captureState == STATE_CAPTURE_STOP) {
            return;
        }
        //每4帧执行1次绘制
        ChoreographerCallbackCount = (ChoreographerCallbackCount + 1) % 4;
        // Reposting keeps this callback firing on each following frame.
        Choreographer.getInstance().postFrameCallback(this);
        if (ChoreographerCallbackCount == 3) {
            onShouldDrawNewFps();
        }

    }

    /**
     * 推送一帧外部采集数据
     */
    @Override
    public synchronized void onShouldDrawNewFps() {
        // synchronized serialises concurrent callers. Nothing is pushed before the first image
        // arrives or after a stop.
        if (imageByteArr != null) {
            Logger.printLog(TAG, "onShouldDrawNewFps() called,imageByteArr =" + imageByteArr.length + ",width = " + captureWidth + ",height = " + captureHeight);
            // The reference time is elapsedRealtime converted to nanoseconds; for example, 5000 ms
            // gives 5,000,000,000 ns.
            long referenceTime = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            ZegoVideoExternalCapture.getInstance().getIncomingMemory(1, imageByteArr, frame, referenceTime, TimeUnit.SECONDS.toNanos(1));
            count++;
            int frameIndex = count % 50;
        } else {
            Logger.printLog(TAG, "onShouldDrawNewFps() called,imageByteArr = null");
        }
    }

    /**
     * 锁屏监听类
     */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.printLog(TAG, "ScreenOffReceiver onReceive called");
            // Locking the screen destroys the screen-share module rather than calling stopCapture
            // directly.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopCaptureBySelf();
            }
        }
    }
}
