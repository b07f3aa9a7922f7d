/*
 * Connects the audio/video SDK's stream-list, play and publish callbacks to the app's user models
 * and UI listeners, as one process-wide singleton. init registers the three SDK callbacks. Room
 * stream add and remove events are recorded in playStreamInfoModels; once bindStreamToUser has
 * run, each stream is also played (audio), attached to its user and announced to IStreamCallback
 * listeners. The local main and screen-share channels are published under volatile flags. Play and
 * publish state updates feed quality listeners and drive exponential-backoff restarts. A Timer
 * polls sound levels every 200 ms and posts them to the main thread. clearData resets per-room
 * state, and clearCallbacks unregisters everything so init can run again.
 */
package com.zego.videoconference.model.stream;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zego.avkit.IZegoStreamPlayCallback;
import com.zego.avkit.IZegoStreamPublishCallback;
import com.zego.avkit.ZegoPlayQuality;
import com.zego.avkit.ZegoPublishQuality;
import com.zego.avkit.ZegoStreamPlay;
import com.zego.avkit.ZegoStreamPublish;
import com.zego.avkit.ZegoStreamPublishDetail;
import com.zego.avkit.ZegoVideoPreview;
import com.zego.avkit.ZegoVideoView;
import com.zego.streaminfo.IZegoStreamInfoNotify;
import com.zego.streaminfo.ZegoStreamInfo;
import com.zego.streaminfo.ZegoStreamInfoModel;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.videoconference.utils.DisplayWindowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推流和拉流请求
 */

@SuppressWarnings("unchecked")
public class ZegoStreamManager extends RoomBaseManager {

    private static final String TAG = "ZegoStreamManager";
    private static final boolean DEBUG = false;

    /**
     * Second underscore-separated token of a stream id, compared by isMainStream and isAuxStream;
     * "a_main_u1_2_r9" splits into [a, main, u1, 2, r9].
     */
    private static final String MAIN_STREAM_ID_FLAG = "main";
    private static final String AUX_STREAM_ID_FLAG = "aux";
    private static final String UNDERLINE = "_";

    public static final float THRESHOLD_PLAY_STREAM_SOUND = 3f;
    public static final float THRESHOLD_PUBLISH_STREAM_SOUND = 5f;

    /**
     * Fills in user id, role and room id: user "u1", role 2, room "r9" give "a_main_u1_2_r9". That
     * id splits into five tokens, so isMainStream accepts it; an id containing underscores only
     * adds tokens and keeps "main" at index 1.
     */
    public static final String ANDROID_MAIN_STREAM_ID_FORMAT = "a_main_%s_%d_%s";
    public static final String ANDROID_AUX_STREAM_ID_FORMAT = "a_aux_%s_%d_%s";

    /**
     * Fills in room id, user name and role, so room "r9", name "guest" and role 2 give
     * "r9_guest_2".
     */
    public static final String MAIN_STREAM_TITLE_FORMAT = "%s_%s_%d";

    /**
     * Set only after startPublishing returns 0, and cleared on stop, in clearData and by the
     * publish retry. The fields are volatile because the handler thread reads and writes them as
     * well.
     */
    private volatile boolean isPublishMainChannel = false;
    private volatile boolean isPublishAuxChannel = false;
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, during class
     * initialisation.
     */
    private static final class Holder {
        private static final ZegoStreamManager INSTANCE = new ZegoStreamManager();
    }
    // Copy-on-write, so a listener may unregister itself while a dispatch loop is iterating (the
    // screen capture does so in its onStreamAdd).
    private CopyOnWriteArrayList<IStreamCallback> streamCallbacks;

    /**
     * Replaced by a new task on every start, because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private StreamSoundLevelUpdateTimerTask mTimerTask;
    /**
     * True while no sound task runs. Runnables already queued on the handler also check it, so
     * they are dropped after a cancel.
     */
    private volatile boolean isCancel = true;
    /**
     * One Timer for the singleton's whole life; only tasks are cancelled, never the Timer, so
     * sound polling can restart.
     */
    private Timer mTimer = new Timer();
    private Handler mHandler;

    private Gson mGson = new Gson();

    // 真实存储当前所有的拉流信息(streamId->StreamInfo)
    private ConcurrentHashMap<String, ZegoStreamInfoModel> playStreamInfoModels = new ConcurrentHashMap<>();

    /**
     * Latest sound level per stream id. Written by addPlayStreamToUser and by main-thread
     * runnables, and emptied in clearData.
     */
    private HashMap<String, Float> streamSounds = new HashMap<>();

    // 用户信息就绪后，拉流才会绑定到用户
    private boolean userReady = false;

    /**
     * Keeps init from registering the SDK callbacks twice; clearCallbacks resets it.
     */
    private boolean streamManagerInit = false;

    // 远端网络质量监听
    private final CopyOnWriteArrayList<IRemoteNetworkListener> remoteNetworkListeners = new CopyOnWriteArrayList<>();
    // 流质量监听（streamId -> listener）
    private final ConcurrentHashMap<String, StreamQualityListener> streamQualityListeners = new ConcurrentHashMap<>();

    private ZegoStreamManager() {
    }

    public static ZegoStreamManager getInstance() {
        return Holder.INSTANCE;
    }


    @Override
    public void init() {
        // streamCallbacks is created here, so init has to run before any registerStreamCallback or
        // dispatch.
        Logger.printLog(TAG, "init() " + streamManagerInit);
        if (streamManagerInit) {
            return;
        }
        streamCallbacks = new CopyOnWriteArrayList<>();
        IZegoStreamInfoNotify mStreamInfoCallback = new ZegoStreamInfoNotify();
        IZegoStreamPlayCallback mPlayStreamCallback = new ZegoStreamPlayCallback();
        IZegoStreamPublishCallback mPublishStreamCallback = new ZegoStreamPublishCallback();
        // Each register call replaces the SDK's single callback; clearCallbacks hands in null to
        // detach it.
        ZegoStreamInfo.getInstance().registerNotify(mStreamInfoCallback);
        ZegoStreamPlay.getInstance().registerCallback(mPlayStreamCallback);
        ZegoStreamPublish.getInstance().registerCallback(mPublishStreamCallback);
        streamManagerInit = true;
    }


    @Override
    public void clearData() {
        Logger.printLog(TAG, "clearData() ");
        // The task is cancelled first and isCancel is forced true, so no posted sound update
        // writes into streamSounds after it is cleared.
        cancelSoundUpdateTimer();
        isPublishMainChannel = false;
        isPublishAuxChannel = false;
        // With userReady false, streams that arrive are only recorded until bindStreamToUser runs
        // again.
        userReady = false;
        playStreamInfoModels.clear();
        streamSounds.clear();
        isCancel = true;
    }

    @Override
    public void clearCallbacks() {
        Logger.printLog(TAG, "clearCallbacks() ");
        ZegoStreamInfo.getInstance().registerNotify(null);
        ZegoStreamPlay.getInstance().registerCallback(null);
        ZegoStreamPublish.getInstance().registerCallback(null);
        // The list is emptied, not dropped, so registrations made after a later init still work.
        synchronized (callbackLock) {
            streamCallbacks.clear();
        }
        remoteNetworkListeners.clear();
        streamQualityListeners.clear();
        // Lets the next init register fresh SDK callbacks.
        streamManagerInit = false;
    }

    /**
     * Guards both list changes and dispatch loops. Because the lock is reentrant, a listener may
     * unregister itself from inside a dispatch on the same thread.
     */
    private final Object callbackLock = new Object();

    public void registerStreamCallback(IStreamCallback callback) {
         synchronized (callbackLock) {
            streamCallbacks.add(callback);
        }
    }

    public void unRegisterStreamCallback(IStreamCallback callback) {
        synchronized (callbackLock) {
            streamCallbacks.remove(callback);
        }
    }

    public void addRemoteNetworkListener(IRemoteNetworkListener listener) {
        // A listener added twice is stored once, so it hears each quality change once.
        if (!remoteNetworkListeners.contains(listener)) {
            remoteNetworkListeners.add(listener);
        }
    }

    public void removeRemoteNetworkListener(IRemoteNetworkListener listener) {
        remoteNetworkListeners.remove(listener);
    }

    /**
     * One listener per stream id; a second one for the same stream replaces the first.
     */
    public void addStreamQualityListener(String streamId, StreamQualityListener listener) {
        // ConcurrentHashMap rejects nulls, so a null stream id or listener throws
        // NullPointerException.
        streamQualityListeners.put(streamId, listener);
    }

    public void removeStreamQualityListener(String streamId) {
        streamQualityListeners.remove(streamId);
    }

    /**
     * No data-saving stream configuration is applied by this manager, so the streams always run
     * with the normal one.
     */
    public boolean isSaveModeConfigApply() {
        return false;
    }

    /**
     * Each play or publish state update is a quality sample of its stream: any state other than 0
     * (the stream runs) counts as weak. Remote network listeners hear about played streams.
     */
    private void onStreamStateSample(String streamId, int stateCode, boolean isPublish) {
        // State 0 gives a non-weak sample and any other code, say 5, a weak one. Publish samples
        // reach only the per-stream listener.
        StreamQuality streamQuality = new StreamQuality(streamId, stateCode, isPublish);
        StreamQualityListener listener = streamQualityListeners.get(streamId);
        if (listener != null) {
            listener.onQualityUpdate(streamQuality);
        }
        if (!isPublish) {
            for (IRemoteNetworkListener remoteNetworkListener : remoteNetworkListeners) {
                remoteNetworkListener.onQualityChange(streamId, streamQuality.isWeak());
            }
        }
    }

    /**
     * Replays every stream recorded while users were not ready, then sets userReady so later add
     * and remove events attach directly in onPlayStreamCountUpdate.
     */
    public void bindStreamToUser() {
        for (ZegoStreamInfoModel model : this.playStreamInfoModels.values()) {
            addPlayStreamToUser(model.userId(), model.streamId());
        }
        userReady = true;
    }

    /**
     * Starts audio playback, creates a bare UserModel if the user is unknown, records the stream
     * on it and applies that user's speaker setting (own user excluded). It then seeds
     * streamSounds with the current level and only after that notifies listeners.
     */
    private void addPlayStreamToUser(String userId, String streamId) {
        startPlayingAudioStream(streamId);
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        Logger.printLog(TAG, "addPlayStreamToUser,userModel == null: " + (userModel == null));
        if (userModel == null) {
            userModel = new UserModel();
            userModel.setUserId(userId);
            ZegoUserManager.getInstance().addUserModel(userModel);
        }

        userModel.addStreamId(streamId);
        Logger.printLog(TAG, "addPlayStreamToUser,userModel: " + userModel.getUserStreams());

        // The speaker toggle is applied only to other users' streams.
        if (!ZegoUserManager.getInstance().isSelf(userModel.getUserId())) {
            ZegoDeviceManager.getInstance().enableSpeaker(streamId, userModel.isSpeakerEnable());
        }

        float soundLevel = getSoundLevel(streamId, false);
        streamSounds.put(streamId, soundLevel);

        synchronized (callbackLock) {
            for (IStreamCallback callback : streamCallbacks) {
                callback.onStreamAdd(userId, streamId);
            }
        }
    }

    /**
     * Reverse of addPlayStreamToUser: the stream leaves the user model and streamSounds, listeners
     * hear onStreamRemove, and SDK playback stops last.
     */
    private void removePlayStreamFromUser(String userId, String streamId) {
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        userModel.removeStreamId(streamId);
        streamSounds.remove(streamId);
        synchronized (callbackLock) {
            for (IStreamCallback callback : streamCallbacks) {
                callback.onStreamRemove(userId, streamId);
            }
        }
        stopPlayingStream(streamId);
    }

    public static String getPublishMainStreamId(UserModel userModel, String roomId) {
        return String.format(Locale.getDefault(), ANDROID_MAIN_STREAM_ID_FORMAT, userModel.getUserId(), userModel.getRole(), roomId);
    }

    public static String getPublishMainStreamTitle(UserModel userModel, String roomId) {
        return String.format(Locale.getDefault(), MAIN_STREAM_TITLE_FORMAT, roomId, userModel.getUserName(), userModel.getRole());
    }

    public static String getPublishScreenShareStreamId(UserModel userModel, String roomId) {
        return String.format(Locale.getDefault(), ANDROID_AUX_STREAM_ID_FORMAT, userModel.getUserId(), userModel.getRole(), roomId);
    }

    public static String getPublishScreenShareStreamTitle(UserModel userModel, String roomId) {
        // The screen-share title is the same string as its stream id.
        return getPublishScreenShareStreamId(userModel, roomId);
    }

    /**
     * 开始推主流，推流ID（StreamID）的格式为：a_main_用户id_角色_房间id
     */
    public synchronized void startPublishMainChannel() {
        // Synchronized with stopPublishMainChannel, so a publish retry from the handler and a UI
        // call cannot both pass the flag check.
        Logger.printLog(TAG, "startPublishMainChannel,isPublishMainChannel: " + isPublishMainChannel);
        if (isPublishMainChannel) {
            return;
        }

        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        String publishTitle = userModel.getPublishMainStreamTitle();
        String publishId = userModel.getPublishMainStreamId();
        // Channel 0 is the main channel. On a nonzero error the flag stays false and the id is not
        // added, so a later call tries again.
        final int error = ZegoStreamPublish.getInstance().startPublishing(0, publishTitle, publishId, 0, null);
        if (error == 0) {
            userModel.addStreamId(publishId);
            isPublishMainChannel = true;
        }
    }

    /**
     * 开始推屏幕共享辅流
     */
    public int startPublishAuxChannel() {
        // Not synchronized. A repeat call reports success (0) without publishing again.
        if (isPublishAuxChannel) {
            return 0;
        }

        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        // Channel 1 is the screen-share channel; the returned error code is handed back to the
        // caller.
        int error = ZegoStreamPublish.getInstance().startPublishing(1, userModel.getPublishScreenShareStreamId(), userModel.getPublishScreenShareStreamTitle(), 0, null);
        if (error == 0) {
            isPublishAuxChannel = true;
            userModel.addStreamId(userModel.getPublishScreenShareStreamId());
        }
        return error;
    }


    /**
     * 停止推主流
     */
    public synchronized void stopPublishMainChannel() {
        Logger.printLog(TAG, "stopPublishMainChannel,isPublishMainChannel: " + isPublishMainChannel);
        if (!isPublishMainChannel) {
            return;
        }

        // Stopping the main channel also stops local preview 0, so the camera view goes blank as
        // well.
        ZegoStreamPublish.getInstance().stopPublishing(0, 0, "");
        ZegoVideoPreview.getInstance().stopPreview(0);

        isPublishMainChannel = false;
        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        userModel.removeStreamId(userModel.getPublishMainStreamId());
    }

    /**
     * 停止推屏幕共享辅流
     */
    public void stopPublishAuxChannel() {
        if (!isPublishAuxChannel) {
            return;
        }

        ZegoStreamPublish.getInstance().stopPublishing(1, 0, "");
        // Only the screen-share id is removed from the user model; the main stream id stays.
        ZegoUserManager.getInstance().getUserModel().removeScreenShareStreamId();
        isPublishAuxChannel = false;
    }


    public void startPlay(final String streamId, final TextureView videoView, int viewMode) {
        // The user's own main stream id is shown through the local camera preview; every other id
        // is drawn from the remote stream.
        if (isPreview(streamId)) {
            startPreview(videoView);
        } else {
            startPlayVideoStream(streamId, videoView, viewMode);
        }
    }

    public void stopPlay(String streamId) {
        if (isPreview(streamId)) {
            stopPreview();
        } else {
            stopPlayVideoStream(streamId);
        }
    }

    private boolean isPreview(final String streamId) {
        // With no user model every id counts as remote.
        if (ZegoUserManager.getInstance().getUserModel() == null) {
            return false;
        }

        return streamId.equals(ZegoUserManager.getInstance().getUserModel().getPublishMainStreamId());
    }

    private void startPlayVideoStream(final String streamId, TextureView videoView, int viewMode) {
        if (videoView != null) {
            Logger.printLog(TAG, "startPlayVideoStream() called with: streamId = [" + streamId + "], videoView visibility = [" + (videoView.getVisibility() == View.VISIBLE) + "], scaleMode = [" + viewMode + "]");
            Logger.printLog(TAG, "startPlayVideoStream,videoView: " + videoView.toString() );
        }

        // 设置为此视频窗口为空，移除背景视频，防止复用问题
        ZegoVideoView.getInstance().update(null, streamId);
        // Binding the real view right after the null binding replaces whatever view this stream id
        // was drawing into before.
        ZegoVideoView.getInstance().update(videoView, streamId);
        // 视图宽度不小于屏幕宽度的 3/4 时使用 -1 层
        int layer = 0;
        // With a 1080 px wide display the threshold is 810 px: a 900 px view gets layer -1 and an
        // 800 px view layer 0.
        if (videoView != null && videoView.getWidth() >= DisplayWindowUtils.getDisplayWidth() * 0.75) {
            layer = -1;
        }
        ZegoVideoView.getInstance().setMode(viewMode, streamId);
        // Video was started inactive for main streams in startPlayingAudioStream; it turns on here
        // with the chosen layer.
        ZegoStreamPlay.getInstance().setVideoActive(streamId, true, layer);
    }


    /**
     * Switches the video of a played stream on (drawn into view) or off (audio stays on).
     */
    public void setStreamVideoActive(String streamId, boolean active, TextureView view) {
        Logger.printLog(TAG, "setStreamVideoActive() called with: streamId = [" + streamId + "], active = [" + active + "]");
        // Detaching the view on deactivate keeps a stale surface from holding the stream.
        ZegoVideoView.getInstance().update(active ? view : null, streamId);
        ZegoStreamPlay.getInstance().setVideoActive(streamId, active, 0);
    }

    private void stopPlayVideoStream(final String streamId) {
        Logger.printLog(TAG, "stopPlayVideoStream() streamId = " + streamId);
        // Only video is unbound and deactivated; the stream keeps playing, so its audio continues.
        ZegoVideoView.getInstance().update(null, streamId);
        ZegoStreamPlay.getInstance().setVideoActive(streamId, false, 0);
    }

    private void startPreview(TextureView previewView) {
        // 摄像头开启时进行本地预览
        if (ZegoUserManager.getInstance().getUserModel().isCameraEnable()) {
            // The fill mode is set before preview starts and the view is attached last. With the
            // camera off nothing happens and the view stays empty.
            ZegoVideoPreview.getInstance().setMode(ZegoPreferenceManager.getInstance().getVideoFillMode(), 0);
            ZegoVideoPreview.getInstance().startPreview(0);
            ZegoVideoPreview.getInstance().update(previewView, 0);
        }
    }

    private void stopPreview() {
        // Preview stops before the view is detached.
        ZegoVideoPreview.getInstance().stopPreview(0);
        ZegoVideoPreview.getInstance().update(null, 0);
    }


    public void setPlayVolume(int volume, String streamId) {
        Logger.printLog(TAG, "setPlayVolume() called with: volume = [" + volume + "], streamId = [" + streamId + "]");
        ZegoStreamPlay.getInstance().setPlayVolume(volume, streamId);
    }

    private void onPlayStreamCountUpdate(int type, ZegoStreamInfoModel[] zegoStreamInfoModels) {
        // Called from the SDK stream-info callback for type 2001 (add) and 2002 (remove); a null
        // or empty array is ignored.
        Logger.printLog(TAG, "onPlayStreamCountUpdate() type = " + type + "zegoStreamInfoModels.length " + (zegoStreamInfoModels == null ? 0 : zegoStreamInfoModels.length));
        if (zegoStreamInfoModels == null || zegoStreamInfoModels.length == 0) {
            Logger.printLog(TAG, "no Stream info");
            return;
        }
        switch (type) {
            // 新增流
            case 2001:
                for (ZegoStreamInfoModel model : zegoStreamInfoModels) {
                    Logger.printLog(TAG, "onPlayStreamCountUpdate() " + model.streamId());
                    // Always recorded, even before users are ready, so bindStreamToUser can replay
                    // it later.
                    playStreamInfoModels.put(model.streamId(), model);
                    if (userReady) {
                        addPlayStreamToUser(model.userId(), model.streamId());
                    }
                }
                break;
            // 删除流
            case 2002:
                for (ZegoStreamInfoModel model : zegoStreamInfoModels) {
                    Logger.printLog(TAG, "onPlayStreamCountUpdate() " + model.streamId());
                    // Removed from the record in any case; without userReady no user had the
                    // stream attached, so nothing else is undone.
                    playStreamInfoModels.remove(model.streamId());
                    if (userReady) {
                        removePlayStreamFromUser(model.userId(), model.streamId());
                    }
                }
                break;
            default:
                Logger.printLog(TAG, "onPlayStreamCountUpdate() error type = " + type);
                break;
        }
    }

    private int startPlayingAudioStream(String streamId) {

        // Playback starts with no view. Audio is on at once, and video only for screen-share
        // streams: "a_aux_u1_2_r9" gets video now, while a main stream stays audio-only until
        // startPlay.
        int error = ZegoStreamPlay.getInstance().startPlayingStream(streamId, null, null);
        ZegoStreamPlay.getInstance().setAudioActive(streamId, true);
        ZegoStreamPlay.getInstance().setVideoActive(streamId, isAuxStream(streamId), 0);
        return error;
    }


    public void setVideoLayer(String streamId, boolean isTop) {
        // Besides choosing layer -1 or 0, this always turns the stream's video on.
        int layer = isTop ? -1 : 0;
        ZegoStreamPlay.getInstance().setVideoActive(streamId, true, layer);
    }


    private void stopPlayingStream(String streamId) {
        Logger.printLog(TAG, "stopPlayingStream() streamId = " + streamId);
        ZegoStreamPlay.getInstance().stopPlayingStream(streamId);
    }


    public static boolean isAuxStream(String streamId) {
        // Empty gives false; "x_aux_y" has three tokens and gives false; "a_aux_u1_2_r9" has five
        // with "aux" at index 1 and gives true.
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }

        String[] spiltStreams = streamId.split(UNDERLINE);
        if (spiltStreams.length < 5)
            return false;

        return AUX_STREAM_ID_FLAG.equals(spiltStreams[1]);
    }

    public static boolean isMainStream(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }

        String[] spiltStreams = streamId.split(UNDERLINE);
        if (spiltStreams.length < 5)
            return false;

        return MAIN_STREAM_ID_FLAG.equals(spiltStreams[1]);
    }


    private float getSoundLevel(String streamId, boolean isPublish) {
        // For publishing the stream id is ignored and the capture level is returned.
        if (isPublish) {
            return ZegoStreamPublish.getInstance().captureSoundLevel();
        } else {
            return ZegoStreamPlay.getInstance().soundLevel(streamId);
        }
    }

    private void onStreamSoundUpdate(final String streamId, final float soundLevel) {
        // Runs on the Timer thread and hops to the main thread, so listeners and streamSounds are
        // only touched there.
        getHandler().post(() -> {
            // Rechecked on the main thread because the cancel may happen after this runnable was
            // queued.
            if (isCancel) {
                return;
            }

            synchronized (callbackLock) {
                for (IStreamCallback callback : streamCallbacks) {
                    callback.onSoundLevelUpdate(streamId, soundLevel);
                }
            }
            streamSounds.put(streamId, soundLevel);
        });
    }

    private Handler getHandler() {
        // Created lazily on the main looper; both the sound updates and the retry delays run
        // through it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
    // ******************************************************  自定义声浪的地方（仅用于UI显示效果） **********************


    /**
     * 开始计时器，通过采集推流数据和拉流数据的音量大小，以回调的方式通知
     * （此处的 UI 显示只是给用户提供一个用户发言的参考）
     */
    public void startSoundUpdateTimer() {
        // Starts only when cancelled, so repeat calls do not stack tasks. The first tick comes
        // after 100 ms and the rest every 200 ms.
        if (isCancel) {
            isCancel = false;
            mTimerTask = new StreamSoundLevelUpdateTimerTask();
            mTimer.schedule(mTimerTask, 100, 200);
        }
    }

    public void cancelSoundUpdateTimer() {
        if (!isCancel) {
            isCancel = true;
            // Only the task is cancelled; mTimer stays alive for the next startSoundUpdateTimer.
            mTimerTask.cancel();
        }
    }

    private class StreamSoundLevelUpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Only played main streams are polled; screen-share streams get no sound level.
            if (playStreamInfoModels.size() > 0) {
                for (String streamId : playStreamInfoModels.keySet()) {
                    if (ZegoStreamManager.isMainStream(streamId)) {
                        float soundLevel = getSoundLevel(streamId, false);
                        onStreamSoundUpdate(streamId, soundLevel);
                    }
                }
            }

            UserModel userModel = ZegoUserManager.getInstance().getUserModel();
            // Own level is reported on every tick under the own main stream id, as 0 while the mic
            // is off, so the UI drops the indicator.
            String streamId = userModel.getPublishMainStreamId();
            float soundLevel = 0;
            if (userModel.isMicEnable()) {
                soundLevel = getSoundLevel(streamId, true);
            }
            onStreamSoundUpdate(streamId, soundLevel);
        }
    }


    private class ZegoStreamInfoNotify implements IZegoStreamInfoNotify {

        /**
         * SDK的流相关信息回调
         */
        @Override
        public void onUpdate(String roomId, int type, ZegoStreamInfoModel[] streams) {
            // The room id is not used; the type and streams go to onPlayStreamCountUpdate.
            onPlayStreamCountUpdate(type, streams);
        }

        /**
         * 房间流 extra_info 更新的回调
         */
        @Override
        public void onExtraInfoChanged(String roomId, ZegoStreamInfoModel[] streams) {
            // Extra-info changes are only logged.
            Logger.printLog(TAG, "IZegoStreamInfoNotify onExtraInfoChanged()");
        }

    }

    private class ZegoStreamPlayCallback implements IZegoStreamPlayCallback {

        /**
         * Consecutive restart attempts per stream id. An entry is created on the first failure and
         * reset to 0 on state 0, but never removed.
         */
        private Map<String, Integer> retryStreams = new HashMap<>();

        /**
         * 拉流相关状态回调
         */
        @Override
        public void onStateUpdate(int statecode, String streamId) {
            Logger.printLog(TAG, "play onStateUpdate() statecode = " + statecode + ", streamId = " + streamId);
            // Every state, success or not, is reported to quality listeners before the retry
            // decision.
            onStreamStateSample(streamId, statecode, false);
            if (statecode == 0) {
                if (retryStreams.containsKey(streamId)) {
                    retryStreams.put(streamId, 0);
                }
            } else if (isAllowedRestartPlay(statecode)) {
                int count = retryStreams.containsKey(streamId) ? retryStreams.get(streamId) : 0;
                // Backoff: count 1 waits 1000 ms, 2 waits 2000, 3 waits 4000, 4 waits 8000 and 5
                // waits 16000. The sixth failure in a row returns without scheduling, and only a
                // state 0 resets the count.
                if (++count >= 6) {
                    return;
                }
                retryStreams.put(streamId, count);
                long interval = (long)  Math.pow(2, count - 1) * 1000;
                getHandler().postDelayed(() -> {
                    // The retry goes through startPlayingAudioStream, which also sets video active
                    // back to the screen-share rule.
                    startPlayingAudioStream(streamId);
                }, interval);

                Logger.printLog(TAG, "onStateUpdate,allowedRestartPlay in : " + interval);
            }
        }


        /**
         * 拉流视频分辨率改变的回调
         */
        @Override
        public void onVideoResolutionChange(String streamId, int width, int height) {
            Logger.printLog(TAG, "play onVideoResolutionChange() streamId = " + streamId + ", " + width + "x" + height);
        }

        /**
         * 拉流截图完成的回调
         */
        @Override
        public void onSnapshot(String streamId, Bitmap bitmap) {
            Logger.printLog(TAG, "play onStateUpdate() streamId = " + streamId);
        }

        /**
         * 拉流qos质量信息回调
         */
        @Override
        public void onQualityUpdate(String streamId, ZegoPlayQuality zegoPlayQuality) {

        }
    }

    /**
     * 推流结果回调
     */
    private class ZegoStreamPublishCallback implements IZegoStreamPublishCallback {

        /**
         * Separate from the play retry map, so play and publish failures are counted
         * independently.
         */
        private Map<String, Integer> retryStreams = new HashMap<>();

        /**
         * 推流相关状态回调
         */
        @Override
        public void onStateUpdate(int statecode, String streamId, ZegoStreamPublishDetail streamPublishDetail) {
            Logger.printLog(TAG, "publish onStateUpdate() stateCode = " + statecode + ", streamId = " + streamId);
            onStreamStateSample(streamId, statecode, true);

            // A successful publish is announced to listeners as onStreamAdd for the own user, the
            // same event used for remote streams.
            if (statecode == 0) {
                UserModel userModel = ZegoUserManager.getInstance().getUserModel();
                synchronized (callbackLock) {
                    for (IStreamCallback callback : streamCallbacks) {
                        callback.onStreamAdd(userModel.getUserId(), streamId);
                    }
                }

                if (retryStreams.containsKey(streamId)) {
                    retryStreams.put(streamId, 0);
                }
            } else if (isAllowedRestartPublish(statecode)) {
                int count = retryStreams.containsKey(streamId) ? retryStreams.get(streamId) : 0;
                if (++count >= 6) {
                    return;
                }
                retryStreams.put(streamId, count);

                // Same backoff as playback: 1, 2, 4, 8 and 16 seconds, then no more until a state
                // 0.
                long interval = (long) Math.pow(2, count - 1) * 1000;
                getHandler().postDelayed(() -> {
                    // The flag is cleared first, otherwise startPublishMainChannel would return at
                    // its guard; the restart always republishes the main channel whatever stream
                    // reported the state.
                    isPublishMainChannel = false;
                    startPublishMainChannel();
                }, interval);
                Logger.printLog(TAG, "onStateUpdate,allowedRestartPublish in : " + interval);
            }
        }

        /**
         * 接收码流侧信息
         */
        @Override
        public void onMediaSide(String streamId, byte[] data) {
            // 去掉码流自带的 header 信息
            byte[] bytes = Arrays.copyOfRange(data, 4, data.length);
            // base64解码
            byte[] jsonBytes = Base64.decode(bytes, Base64.DEFAULT);
            // The side data is read as a 4-byte header followed by Base64 text of JSON {cmd,
            // data}; input shorter than four bytes makes copyOfRange throw. The decoded bytes
            // become a String in the platform default charset.
            String content = new String(jsonBytes);
            StreamSideInfo streamSideInfo = mGson.fromJson(content, StreamSideInfo.class);

            // fromJson returns null for empty content; only cmd 1002 is handled.
            if (streamSideInfo != null && streamSideInfo.isMedia()) {
                VideoModuleModel videoModule = ZegoVideoModuleManager.getInstance().getVideoModule(streamId);
                // Content is applied only to a video module bound to this stream that is currently
                // in MEDIA_PLAYING.
                if (videoModule != null && videoModule.getVideoPlayState() == VideoModuleModel.MEDIA_PLAYING) {
                    content = streamSideInfo.getContent();
                    boolean isSameContent = videoModule.isSameContent(content);
                    // Empty content and content equal to what the module already holds are both
                    // skipped, so repeated side data does not cause redundant updates.
                    if (!TextUtils.isEmpty(content) && !isSameContent) {
                        ZegoVideoModuleManager.getInstance().onModuleContentUpdate(videoModule.getModuleId(), content);
                    }
                }
            }
        }

        /**
         * 推流qos质量信息回调
         */
        @Override
        public void onQualityUpdate(String streamId, ZegoPublishQuality publishQuality) {

        }
    }

    private boolean isAllowedRestartPlay(int stateCode) {
        // Nonzero codes outside the five listed here schedule a playback restart; 0 and the listed
        // codes do not.
        return stateCode != 0 &&
                stateCode != 1 &&
                stateCode != 3 &&
                stateCode != 9 &&
                stateCode != 197619 &&
                stateCode != 262145;
    }

    private boolean isAllowedRestartPublish(int stateCode) {
        // Nonzero codes outside the four listed here schedule a main-channel republish; 0 and the
        // listed codes do not.
        return stateCode != 0 &&
                stateCode != 1 &&
                stateCode != 9 &&
                stateCode != 66547 &&
                stateCode != 131073;
    }

    /**
     * One quality sample of a stream.
     */
    public static class StreamQuality {
        private final String streamId;
        private final int stateCode;
        private final boolean isPublish;
        /**
         * Captured when the sample is built, right as the state update arrives.
         */
        private final long time = System.currentTimeMillis();

        StreamQuality(String streamId, int stateCode, boolean isPublish) {
            this.streamId = streamId;
            this.stateCode = stateCode;
            this.isPublish = isPublish;
        }

        public String getStreamId() {
            return streamId;
        }

        /**
         * Weak means any state code other than 0.
         */
        public boolean isWeak() {
            return stateCode != 0;
        }

        @Override
        public String toString() {
            // %tT prints the sample time as HH:MM:SS, e.g. "HH:MM:SS play a_main_u1_2_r9 state=5".
            return String.format(Locale.getDefault(), "%tT %s %s state=%d", time,
                    isPublish ? "publish" : "play", streamId, stateCode);
        }
    }

    public interface StreamQualityListener {
        /**
         * Called synchronously on the SDK callback thread for each play or publish state of its
         * stream.
         */
        void onQualityUpdate(StreamQuality streamQuality);
    }

    /**
     * Filled in by Gson through reflection from the decoded side JSON; if "cmd" is missing it
     * stays 0, so isMedia is false.
     */
    private static class StreamSideInfo {
        // 此类仅表示媒体侧信息 code
        private static final int MEDIA_STREAM_SIDE_INFO = 1002;
        // 码流侧信息标识
        @SerializedName("cmd")
        private int cmd;

        // 码流侧消息内容
        @SerializedName("data")
        private String content;

        /**
         * Holds the JSON "data" value, null when the key is absent.
         */
        public String getContent() {
            return content;
        }

        /**
         * True only when the JSON "cmd" equals 1002.
         */
        public boolean isMedia() {
            return MEDIA_STREAM_SIDE_INFO == this.cmd;
        }
    }
}
