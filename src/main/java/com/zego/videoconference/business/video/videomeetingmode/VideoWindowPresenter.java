/*
 * Decides which meeting users get a video tile and keeps its own list of them in step with the
 * view's tiles. A user gets a tile while the mic or the camera is on. updateVideoViews rebuilds
 * the whole list from the user manager, while user and stream callbacks add or remove single
 * entries through addView and removeView. Entries are matched by user id, so a repeated event does
 * not create a second tile. Callbacks arrive only between registerCallback and unRegisterCallback,
 * and sound levels and new streams are passed straight on to the view.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.view.TextureView;

import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoWindowPresenter extends BasePresenter<VideoWindowContract.View>
        implements VideoWindowContract.Presenter, IUserCallback, IStreamCallback {

    private static final String TAG = "VideoWindowPresenter";

    // 视频用户列表
    private ArrayList<UserModel> videoUserList;
    /**
     * The presenter attaches itself to the view first, so the view can call back at once. The list
     * starts empty and is filled by updateVideoViews or by the callbacks.
     */
    public VideoWindowPresenter(VideoWindowContract.View view, MeetingPresenter meetingPresenter) {
        view.setPresenter(this);
        setParentPresenter(meetingPresenter);
        videoUserList = new ArrayList<>();
    }

    /**
     * Full rebuild. The list and the view are cleared, then each user with mic or camera on is
     * added to both. For example, with three users where only one has the mic on, one tile is
     * added and one layout pass follows. If no user qualifies, no layout is requested.
     */
    @Override
    public void updateVideoViews() {
        // 清除
        clearVideoUsers();
        List<UserModel> allUsers = ZegoUserManager.getInstance().getUserModels();
        Logger.printLog(TAG, "updateVideoViews() getUserModels = " + allUsers.size());
        for (UserModel userModel : allUsers) {
            Logger.printLog(TAG, "updateVideoViews() userId = "
                    + userModel.getUserId() + userModel.isMicEnable() + userModel.isCameraEnable());
            // A user with only the mic on still gets a tile, so audio-only participants stay
            // visible.
            if (userModel.isMicEnable() || userModel.isCameraEnable()) {
                getActiveView().addVideoView(userModel);
                videoUserList.add(userModel);
            }
        }
        if (!videoUserList.isEmpty()) {
            // 重新布局
            getActiveView().layoutVideoViews();
        }
    }

    @Override
    public void playVideo(String streamId, TextureView playView) {
        Logger.printLog(TAG, "playVideo() streamId = " + streamId);
        // The fill mode is read from preferences on every call, so a changed setting applies to
        // the next stream played.
        ZegoStreamManager.getInstance().startPlay(streamId, playView, ZegoPreferenceManager.getInstance().getVideoFillMode());
    }

    @Override
    public List<UserModel> getVideoUserList() {
        // Returns the live field itself, so callers see later changes, and anything they change
        // alters the presenter's state.
        return videoUserList;
    }

    @Override
    public void clearVideoUsers() {

        if (videoUserList != null) {
            videoUserList.clear();
        }
        getActiveView().clearViews();
    }

    @Override
    public void sortVideoUsers() {
        // Sorts by ascending weight. Weights 5 and 3 give a delta of 2, so the comparator returns
        // 1 and the weight-3 user comes first. Only the sign of the long difference is returned,
        // so the result never depends on an int cast. Collections.sort is stable, so users with
        // equal weights keep their current order.
        Collections.sort(videoUserList, (o1, o2) -> {
            // 默认升序
            long deltaWeight = o1.getVideoWeight() - o2.getVideoWeight();
            if (deltaWeight == 0) {
                return 0;
            }
            return deltaWeight > 0 ? 1 : -1;
        });
    }

    /**
     * The view is touched only when the user id is new. A duplicate event leaves both the tiles
     * and the layout unchanged.
     */
    private void addView(UserModel userModel) {
        if (!addUser(userModel)) return;

        getActiveView().addVideoView(userModel);
        // 重新布局
        getActiveView().layoutVideoViews();
    }


    /**
     * 添加尚未添加到videoUserList中的User
     * @param newUser 需要添加的用户
     * @return 此user是否为新添加到列表中
     */
    private boolean addUser(UserModel newUser) {
        for (UserModel user : videoUserList) {
            // Matches by user id rather than by object, so a fresh UserModel for a user already
            // shown still counts as a duplicate.
            if (newUser.getUserId().equals(user.getUserId())) {
                Logger.printLog(TAG, "user already added,return");
                return false;
            }
        }
        videoUserList.add(newUser);
        Logger.printLog(TAG, "addUser,: "+videoUserList.size());
        return true;
    }

    /**
     * Unlike the id-based overload, this one relies on UserModel equality for the match.
     */
    private boolean removeUser(UserModel targetUser) {
        return videoUserList.remove(targetUser);
    }

    private boolean removeUser(String userId) {
        boolean isRemoved = false;
        for (UserModel user : videoUserList) {
            if (userId.equals(user.getUserId())) {
                videoUserList.remove(user);
                isRemoved = true;
                // Breaking right after the removal stops the for-each from going on over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
        return isRemoved;
    }


    /**
     * If the id was not in the list, the view is left untouched, so exit or disable events for
     * users without a tile are harmless.
     */
    private void removeView(String userId) {
        if (!removeUser(userId)) return;
        getActiveView().removeVideoView(userId);
        // 重设布局
        getActiveView().layoutVideoViews();
    }

    /**
     * Subscribes to both user and stream events. Each call must be paired with unRegisterCallback
     * so the managers stop calling this presenter.
     */
    @Override
    public void registerCallback() {
        ZegoUserManager.getInstance().registerUserCallback(this);
        ZegoStreamManager.getInstance().registerStreamCallback(this);
    }

    @Override
    public void unRegisterCallback() {
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
        ZegoStreamManager.getInstance().unRegisterStreamCallback(this);
    }

    /**
     * 1. 麦克风未开启时，视图是否存在仅由摄像头状态决定，需添加或移除视图并重新布局
     * 2. 麦克风已开启时，只需通知视图更新摄像头状态
     *
     * @param userId
     * @param enable
     */
    @Override
    public void onCameraChanged(String userId, boolean enable, boolean isOperator) {
        // Example: with the mic off, turning the camera off removes the tile. With the mic on, the
        // tile stays and the view only updates that user's camera state and stream id.
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        Logger.printLog(TAG, "onCameraChanged : userModel " + userModel.getSimpleMessage());
        if (!userModel.isMicEnable()) {
            // 麦克风未开启
            if (enable) {
                addView(userModel);
            } else {
                removeView(userId);
            }
        } else {
            getActiveView().onCameraChanged(enable, userModel.getUserId(), userModel.getVideoStreamId());
        }
    }

    @Override
    public void onMicChanged(String userId, boolean enable, boolean isOperator) {
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        Logger.printLog(TAG, "onMicChanged : userModel " + userModel.getSimpleMessage());
        // While the camera is on, a mic change does nothing here, because the tile stays either
        // way.
        if (!userModel.isCameraEnable()) {
            // 摄像头未开启时，视图是否存在仅由麦克风状态决定
            if (enable) {
                addView(userModel);
            } else {
                removeView(userId);
            }
        }
    }

    /**
     * 用户权限发生改变回调
     * @param userId
     * @param permission
     */
    @Override
    public void onPermissionChanged(String userId, long permission) {
        // 交由视图判断并更新状态
        getActiveView().onPermissionChanged(userId, permission);
    }

    /**
     * 进房时判断用户参数
     * @param userModel
     * @param isOld
     */
    @Override
    public void onUserEnterRoom(UserModel userModel, boolean isUpdate) {
        // The isUpdate flag is not used. Because addView skips ids already in the list, a repeated
        // enter event for the same user adds no second tile.
        Logger.printLog(TAG, "onUserEnterRoom,userModel: "+userModel);
        if (userModel.isCameraEnable() || userModel.isMicEnable()) {
            addView(userModel);
        }
    }

    @Override
    public void onUserExitRoom(String userId, String userName) {
        // The user name is not used, and removal is by id only.
        removeView(userId);
    }

    @Override
    public void onStreamAdd(String userId, String streamId) {
        Logger.printLog(TAG, "onStreamAdd,streamId: " + streamId);
        // 将user对应的视频流信息变化通知视图
        if (getActiveView() != null) {
            getActiveView().onStreamAdd(userId, streamId);
        }
    }

    @Override
    public void onStreamRemove(String userId, String streamId) {
    }

    @Override
    public void onSoundLevelUpdate(String streamId, float soundLevel) {
        // Sound levels are passed on by stream id, and the view maps each stream to its tile.
        if (getActiveView() != null) {
            getActiveView().onStreamSoundUpdate(streamId, soundLevel);
        }
    }

    @Override
    public void onSpeakerChanged(String userId, boolean isActive) {
    }
}
