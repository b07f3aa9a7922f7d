/*
 * Hosts the floating module windows of a meeting stage: one child view per camera or media module,
 * keyed by the module id stored as each child's tag. Calls come in from the presenter (add,
 * remove, move, resize, window state, camera, permission, stream and sound-level events) and are
 * applied to the matching child, which getStageVideoView looks up. User gestures on a child go
 * back to the presenter through the listener installed in createVideoView. Module data is read
 * from the shared ZegoVideoModuleManager and user state from ZegoUserManager. setPresenter and
 * attachFragment must run before children can report gestures, because that listener uses both
 * fields.
 */
package com.zego.videoconference.business.video.stagevideo;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zego.videoconference.business.activity.meeting.MeetingFragment;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoCustomModuleWrapper;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.DisplayWindowUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class StageVideoWindow extends FrameLayout implements StageVideoWindowContract.View {

    private static final String TAG = "StageVideoWindow";

    private static final boolean DEBUG = false;

    /**
     * Id of the module last raised to the top, or -1 when there is none; clearViews sets it back
     * to -1. Repeated bring-to-front requests for the same module skip the presenter call.
     */
    private long mCurrentTopModuleId = -1;

    /**
     * Child that shows the local main publish stream. tryPlayVideoStream records it, and it is
     * cleared when that child is removed.
     */
    private ModuleView mPreviewWindow;
    private boolean mIsReactTouchEvent = true;

    /**
     * While true (the default), tryPlayVideoStream does not start playback itself; setMeetingMode
     * changes it.
     */
    private boolean mIsVideoMeeting = true;

    private StageVideoPresenter mPresenter;
    private WeakReference<MeetingFragment> mFragmentWeakReference;

    public StageVideoWindow(Context context) {
        this(context, null);
    }

    public StageVideoWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StageVideoWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void addVideoView(VideoModuleModel videoModel) {
        Logger.printLog(TAG, "addVideoView() " + videoModel.getSimpleMessage());

        // Screen-share modules get no stage window here; resumeStream and onSoundLevelUpdate skip
        // them the same way.
        if (videoModel.isShareScreen()) {
            return;
        }

        // An existing child for the module is reused, so adding the same module again updates its
        // view instead of stacking a duplicate.
        ModuleView moduleView = getStageVideoView(videoModel.getModuleId());

        if (moduleView == null) {
            moduleView = createVideoView(videoModel);
        }


        // For a camera module, the stream is started first. The view is then shown only if the
        // creator is known and has the camera on; an unknown creator leaves it paused.
        if (videoModel.isCamera()) {
            tryPlayVideoStream(videoModel.getStreamId(), moduleView);

            UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModel.getCreatorId());

            if (userModel != null && userModel.isCameraEnable()) {
                setVideoViewVisible(moduleView, true);
            } else {
                setVideoViewVisible(moduleView, false);

            }
        } else if (videoModel.isMedia()) {

            // The cast holds because createVideoView builds a VideoPlayerView for every non-camera
            // model.
            VideoPlayerView playerView = (VideoPlayerView) moduleView;
            playerView.setTotalTime((int) videoModel.getMediaDuration());
            playerView.updateProgress((int) videoModel.getPlayCurrentPosition());

            // Copies the incoming reserved value onto the model held by the manager, so later
            // lookups through the manager see the same value.
            VideoModuleModel newVideoModel = ZegoVideoModuleManager.getInstance()
                    .getVideoModule(videoModel.getModuleId());
            newVideoModel.setReserved(videoModel.getReserved());
            // Audio-only or paused media has no picture, so no stream is started; the visibility
            // step below then pauses the view.
            if (!videoModel.isMediaAudioOnly() && videoModel.isPlaying()) {
                tryPlayVideoStream(videoModel.getStreamId(), moduleView);


            }

            setVideoViewVisible(moduleView, videoModel.isPlaying());
            moduleView.setIsSelected(false);

        }

        // Only a freshly created child needs attaching; a reused one already has this container as
        // parent.
        if (moduleView.getParent() == null) {
            addView(moduleView);
        }

        // Every add ends by raising the module to the top and recording it as the current top
        // module.
        onViewTreeChanged(videoModel.getModuleId(), videoModel.getOrder());

    }

    private void tryPlayVideoStream(String streamId, ModuleView moduleView) {
        Logger.printLog(TAG, "tryPlayVideoStream() called with: streamId = ["
                + streamId + "],moduleView = [" + moduleView + "]");
        // Stream ids that isStringEmpty reports as empty return before any play or preview
        // bookkeeping.
        if (ZegoJavaUtil.isStringEmpty(streamId)) {
            return;
        }

        Logger.printLog(TAG, "tryPlayVideoStream,mIsVideoMeeting : " + mIsVideoMeeting);

        // Camera views play with the fill mode from preferences, other views with fill mode 0. In
        // both cases playback starts here only outside video-meeting mode.
        if (moduleView instanceof VideoChatView) {

            if (!mIsVideoMeeting) {
                ZegoStreamManager.getInstance()
                        .startPlay(streamId, moduleView.getVideoView(),
                                ZegoPreferenceManager.getInstance().getVideoFillMode());
            }

            // When the stream is the main publish stream of the user model from getUserModel(),
            // this child becomes mPreviewWindow, whatever the meeting mode.
            if (streamId.equals(ZegoUserManager.getInstance().getUserModel().getPublishMainStreamId())) {
                mPreviewWindow = moduleView;
            }

        } else {
            if (!mIsVideoMeeting) {
                ZegoStreamManager.getInstance()
                        .startPlay(streamId, moduleView.getVideoView(), 0);
            }

        }


    }

    /**
     * Maps visibility onto the child's play and pause states.
     */
    private void setVideoViewVisible(ModuleView moduleView, boolean visible) {
        if (visible) {
            moduleView.play();
        } else {
            moduleView.pause();
        }
    }

    /**
     * Builds a VideoChatView for camera models and a VideoPlayerView for all others, then sizes
     * and places it from the model. It applies the creator's permission when the creator is known
     * and tags the child with the module id that every later lookup matches on.
     */
    private ModuleView createVideoView(VideoModuleModel videoModel) {
        ModuleView moduleView;
        if (videoModel.isCamera()) {
            moduleView = new VideoChatView(getContext());
        } else {
            moduleView = new VideoPlayerView(getContext());
        }

        moduleView.setStreamId(videoModel.getStreamId());

        layoutVideoView(videoModel, moduleView);

        UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModel.getCreatorId());
        if (userModel != null) {
            moduleView.onPermissionChanged(userModel.hasPermission());
        }

        moduleView.setTag(videoModel.getModuleId());
        ModuleView finalModuleView = moduleView;
        // The listener captures this model, so gesture callbacks report the module id the child
        // was created for.
        moduleView.setOnViewListener(new ModuleView.OnViewListener() {

            @Override
            public void onOperatorClick() {
                // 更新标题栏显示状态
                if (mFragmentWeakReference.get() != null) {
                    mFragmentWeakReference.get().updateTitleBarVisibility();
                }
            }

            @Override
            public void onMove(float left, float top) {
                // Pixel offsets are converted with getStandardValue before the presenter stores
                // the move.
                Point position = new Point(DisplayWindowUtils.getStandardValue(left), DisplayWindowUtils.getStandardValue(top));
                mPresenter.onStageVideoMove(position, videoModel.getModuleId());

            }

            @Override
            public void onSizeChanged(int width, int height) {
                mPresenter.onStageVideoSizeChange(width, height, videoModel.getModuleId());

            }

            @Override
            public void onClosed() {
                // The child is removed locally first, and then the presenter is told the module
                // was closed.
                removeVideoView(finalModuleView);

                // 通知 presenter 模块被移除
                mPresenter.onStageVideoRemoved(videoModel.getModuleId());
            }

            @Override
            public void onBringToFront() {
                // When the module is already on top there is nothing to send. This path asks the
                // presenter for a new z-order but does not call bringChildToFront.
                if (videoModel.getModuleId() == mCurrentTopModuleId) {
                    return;
                }

                mCurrentTopModuleId = videoModel.getModuleId();
                mPresenter.setModuleZOrder(videoModel.getModuleId(), (int) ZegoCustomModuleWrapper.calcModuleZorder());
            }
        });

        return moduleView;
    }

    /**
     * Raises a media module: records it as top, asks the presenter for a fresh z-order from
     * calcModuleZorder, and brings its child to the front. A request for the current top module
     * does nothing.
     */
    public void showMediaModule(long moduleId) {
        if (mCurrentTopModuleId == moduleId) {
            return;
        }
        mCurrentTopModuleId = moduleId;
        mPresenter.setModuleZOrder(moduleId, (int) ZegoCustomModuleWrapper.calcModuleZorder());
        bringChildToFront(getStageVideoView(moduleId));
    }

    @Override
    public void onViewSizeChanged(long moduleId, int width, int height) {
        ModuleView moduleView = getStageVideoView(moduleId);
        if (moduleView != null) {
            moduleView.setSize(width, height);
        }
    }

    @Override
    public void onPositionChanged(long moduleId, int left, int top) {
        ModuleView moduleView = getStageVideoView(moduleId);
        if (moduleView != null) {
            moduleView.setPosition(left, top);
        }
    }

    @Override
    public void onReservedChanged(long moduleId, int reserved) {
        // The module state is read again from the manager, and only player views react.
        ModuleView moduleView = getStageVideoView(moduleId);

        if (moduleView instanceof VideoPlayerView) {
            VideoModuleModel videoModuleModel = ZegoVideoModuleManager.getInstance()
                    .getVideoModule(moduleId);
            ((VideoPlayerView) moduleView).updateProgress((int) videoModuleModel.getPlayCurrentPosition());

            // While playing, the view is shown and the stream is started unless the media is
            // audio-only. When stopped, the view is paused, and audio-only media also has its
            // stream stopped through pauseMedia.
            if (videoModuleModel.isPlaying()) {
                setVideoViewVisible(moduleView, true);

                if (!videoModuleModel.isMediaAudioOnly()) {
                    tryPlayVideoStream(videoModuleModel.getStreamId(), moduleView);
                }
            } else {
                setVideoViewVisible(moduleView, false);

                if (videoModuleModel.isMediaAudioOnly()) {
                    pauseMedia(videoModuleModel.getStreamId(), moduleView);
                }
            }

        }
    }

    @Override
    public void removeVideoView(long moduleId) {
        Logger.printLog(TAG, "removeVideoView,moduleid: " + moduleId);
        ModuleView moduleView = getStageVideoView(moduleId);
        if (moduleView != null) {
            removeVideoView(moduleView);
        }
    }

    public void removeVideoView(ModuleView moduleView) {
        long moduleId = (long) moduleView.getTag();
        // mPreviewWindow is cleared when it has the same module id, so it never refers to a
        // detached child.
        if (mPreviewWindow != null && ((long) mPreviewWindow.getTag() == moduleId)) {
            mPreviewWindow = null;
        }
        removeView(moduleView);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.printLog(TAG, "onVisibilityChanged() visibility = "
                + visibility + ", w = " + getWidth() + ", h = " + getHeight());
        // Becoming visible replays every module, but only once the room data is prepared; hiding
        // does nothing here.
        if (visibility == VISIBLE && ZegoRoomManager.getInstance().isRoomDataPrepared()) {
            resumeStream();
        }
    }

    /**
     * Walks every module known to the manager. Children that are missing are created through
     * addVideoView. Existing ones are laid out again from the model and their streams are retried,
     * and camera visibility follows the creator's camera state. Existing media children are not
     * raised or shown again here.
     */
    private void resumeStream() {
        HashMap<Long, VideoModuleModel> moduleModels = ZegoVideoModuleManager.getInstance().getVideoModuleModels();
        Logger.printLog(TAG, "resumeStream() moduleModels :" + moduleModels.size());
        Iterator<Long> iterator = moduleModels.keySet().iterator();
        while (iterator.hasNext()) {
            Long moduleId = iterator.next();
            VideoModuleModel videoModel = moduleModels.get(moduleId);
            Logger.printLog(TAG, "resumeStream() videoModel :" + videoModel.toString());

            if (videoModel.isShareScreen()) {
                continue;
            }


            ModuleView moduleView = getStageVideoView(moduleId);

            if (moduleView == null) {
                addVideoView(videoModel);
            } else {
                String streamId = videoModel.getStreamId();

                layoutVideoView(videoModel, moduleView);

                if (videoModel.isCamera()) {
                    tryPlayVideoStream(streamId, moduleView);
                    UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModel.getCreatorId());

                    if (userModel != null && userModel.isCameraEnable()) {
                        setVideoViewVisible(moduleView, true);
                    } else {
                        setVideoViewVisible(moduleView, false);
                    }
                } else {
                    if (!videoModel.isMediaAudioOnly() && videoModel.isPlaying()) {
                        tryPlayVideoStream(streamId, moduleView);
                    }
                }


            }

        }
    }

    /**
     * Pushes the model's window state to the child and then sizes it. The full-screen state takes
     * the display size at origin 0,0; any other state uses the model's own width, height, left and
     * top.
     */
    private void layoutVideoView(VideoModuleModel videoModuleModel, ModuleView moduleView) {
        int windowState = videoModuleModel.getWindowState();
        moduleView.setWindowState(windowState);

        Logger.printLog(TAG, "layoutVideoView() called with: model = [" + videoModuleModel);

        // 窗口状态 2 为全屏
        if (windowState == 2) {
            moduleView.setSizeDirectly((int) DisplayWindowUtils.getDisplayWidth(),
                    (int) DisplayWindowUtils.getDisplayHeight());

            moduleView.setPositionDirectly(0, 0);

        } else {
            moduleView.setSizeDirectly(videoModuleModel.getWidth(), videoModuleModel.getHeight());
            moduleView.setPositionDirectly(videoModuleModel.getLeft(), videoModuleModel.getTop());
        }
    }


    /**
     * Scans the children in order and compares each ModuleView's tag with the id, returning null
     * when none matches. With children tagged 7, 9 and 12, asking for 9 returns the second child
     * and asking for 5 returns null.
     */
    public ModuleView getStageVideoView(long moduleId) {
        int count = getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            if (view instanceof ModuleView) {
                if (moduleId == (long) view.getTag()) {
                    return (ModuleView) view;
                }
            }
        }
        return null;
    }

    @Override
    public void onViewTreeChanged(long moduleId, int newOrder) {
        // The module is recorded as top before it is raised, so a following onBringToFront for it
        // is skipped.
        mCurrentTopModuleId = moduleId;
        bringChildToFront(getStageVideoView(moduleId));
    }

    public void setIsReactTouchEvent(boolean isReact) {
        Logger.printLog(TAG, "setIsReactTouchEvent() isReact = " + isReact);
        mIsReactTouchEvent = isReact;
    }


    /**
     * Changes whether tryPlayVideoStream may start playback; it only affects later play attempts.
     */
    public void setMeetingMode(boolean isVideoMeeting) {
        mIsVideoMeeting = isVideoMeeting;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        // On each new touch, every child that is hidden or does not contain the touch point is
        // deselected. The event is then dispatched normally, so the touched child can handle its
        // own selection.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int count = getChildCount();
            View childView;
            for (int i = 0; i < count; i++) {
                childView = getChildAt(i);
                if (childView instanceof ModuleView) {
                    if (!inRangeOfView(childView, event)) {
                        // 设置为未选中
                        ((ModuleView) childView).setIsSelected(false);
                    }
                }
            }

        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included. For a view
     * at screen position (100, 200) that is 300 by 150, a touch at (400, 350) is in range and one
     * at (401, 350) is not. A view that is not VISIBLE is never in range.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        int vv = view.getVisibility();
        if (vv != VISIBLE) {
            return false;
        }

        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y
                + view.getHeight())) {
            return false;
        }
        return true;
    }

    @Override
    public void onCameraChanged(VideoModuleModel videoModuleModel, UserModel userModel, boolean isSelf) {

        Logger.printLog(TAG, "onCameraChanged() called with: videoModuleModel = [" + videoModuleModel.getSimpleMessage()
                + "], userModel = [" + userModel.getSimpleMessage() + "], isSelf = [" + isSelf + "]");

        ModuleView moduleView = getStageVideoView(videoModuleModel.getModuleId());
        if (moduleView == null) {
            return;
        }


        // 自己的麦克风和相机任意一个开启，则不移除积木，否者移除积木
        if (isSelf && !userModel.isCameraEnable() && !userModel.isMicEnable()) {
            removeVideoView(moduleView);
        } else if (userModel.isCameraEnable()) {
            setVideoViewVisible(moduleView, true);

            tryPlayVideoStream(videoModuleModel.getStreamId(), moduleView);
        } else {
            setVideoViewVisible(moduleView, false);
        }
    }

    @Override
    public void onPermissionChanged(String userId, long acceptPermission) {
        Logger.printLog(TAG, "onPermissionChanged() called with: userId = ["
                + userId + "], permissions = [" + acceptPermission + "]");

        // Every child whose module was created by the changed user gets the new permission, and
        // any non-zero value counts as granted. When the changed user is the local user, every
        // child is also deselected.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            if (view instanceof ModuleView) {
                long moduleId = (long) view.getTag();

                VideoModuleModel model = ZegoVideoModuleManager.getInstance()
                        .getVideoModule(moduleId);
                String creatorId = model.getCreatorId();
                if (userId.equals(creatorId)) {
                    ((ModuleView) view).onPermissionChanged(acceptPermission != 0);
                }

                if (ZegoUserManager.getInstance().isSelf(userId)) {
                    ((ModuleView) view).setIsSelected(false);
                }
            }
        }

        // 设置是否响应触摸事件
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            setIsReactTouchEvent(acceptPermission != 0);
        }
    }

    @Override
    public void onStreamAdd(String userId, String streamId) {

        if (TextUtils.isEmpty(streamId)) {
            return;
        }

        // Finds the first module whose stream id matches and stops there, even when that module
        // has no child. Media starts only when it is playing with video; cameras also follow the
        // creator's camera state.
        for (VideoModuleModel videoModuleModel : ZegoVideoModuleManager.getInstance()
                .getVideoModuleModels().values()) {

            Logger.printLog(TAG, "onStreamAdd() called with: streamId = [" + videoModuleModel.toString() + "]");

            if (!videoModuleModel.getStreamId().equals(streamId)) {
                continue;
            }

            ModuleView view = getStageVideoView(videoModuleModel.getModuleId());

            if (view != null) {
                if (videoModuleModel.isMedia()) {
                    if (!videoModuleModel.isMediaAudioOnly() && videoModuleModel.isPlaying()) {
                        tryPlayVideoStream(streamId, view);
                    }
                } else if (videoModuleModel.isCamera()) {
                    tryPlayVideoStream(streamId, view);

                    UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModuleModel.getCreatorId());

                    if (userModel != null && userModel.isCameraEnable()) {
                        setVideoViewVisible(view, true);
                    } else {
                        setVideoViewVisible(view, false);
                    }
                }

            }

            break;
        }


    }

    private void pauseMedia(String streamId, ModuleView moduleView) {
        // Stops playing the given stream through ZegoStreamManager.
        ZegoStreamManager.getInstance().stopPlay(streamId);
    }

    /**
     * 更新音浪
     *
     * @param streamId   能确定视频模块
     * @param soundLevel 更新音浪
     */
    @Override
    public void onSoundLevelUpdate(String streamId, final float soundLevel) {
        HashMap<Long, VideoModuleModel> videoModuleModels = ZegoVideoModuleManager.getInstance()
                .getVideoModuleModels();

        // The loop does not stop at the first match, so every non-share-screen module on this
        // stream gets the level.
        for (final Long moduleId : videoModuleModels.keySet()) {
            VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);

            if (videoModuleModel == null || videoModuleModel.isShareScreen()) {
                continue;
            }

            if (!streamId.equals(videoModuleModel.getStreamId())) {
                continue;
            }

            final ModuleView moduleView = getStageVideoView(moduleId);
            if (moduleView != null && moduleView instanceof VideoChatView) {
                // 设置音浪的敏感度，自己的音浪设置为5，他人的设置为3
                float voiceFactor = ZegoUserManager.getInstance().isSelf(videoModuleModel.getCreatorId()) ? 5 : 3;
                // post queues the update on this view's message queue, so the child changes on the
                // UI thread whichever thread reported the level.
                post(() -> ((VideoChatView) moduleView).updateSoundLevel(soundLevel, voiceFactor));
            }
        }
    }

    @Override
    public void onModuleWindowStateChanged(long moduleId, int windowState) {
        ModuleView moduleView = getStageVideoView(moduleId);
        if (moduleView != null) {
            moduleView.setWindowState(windowState);
        }

        // The model is updated even when there is no child, so a later layoutVideoView for this
        // module uses the new state.
        VideoModuleModel model = ZegoVideoModuleManager.getInstance()
                .getVideoModule(moduleId);
        model.setWindowState(windowState);

        if (moduleView == null) {
            return;
        }

        switch (windowState) {
            // State 0 restores the geometry stored in the model. States other than 0 and 2 only
            // change the child's window state.
            case 0:
                moduleView.setPosition(model.getLeft(), model.getTop());
                moduleView.setSize(model.getWidth(), model.getHeight());
                break;
            // Full screen here fills this container's current size, while layoutVideoView uses the
            // display size.
            case 2:
                moduleView.setPosition(0, 0);
                moduleView.setSize(getWidth(), getHeight());
                break;
            default:
                break;
        }
    }

    @Override
    public void clearViews() {
        // Resetting the top id lets the next bring-to-front for any module go through.
        removeAllViews();
        mCurrentTopModuleId = -1;
    }

    @Override
    public void setPresenter(StageVideoPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public void attachFragment(MeetingFragment meetingFragment) {
        // Held weakly so this view does not keep the fragment alive; onOperatorClick checks for a
        // cleared reference.
        mFragmentWeakReference = new WeakReference<>(meetingFragment);
    }
}
