/*
 * Keeps a bench of video tiles for room users whose camera or mic is on, and adds or removes tiles
 * as user and stream events arrive. The presenter owns the list of bench users and tells the view
 * which tiles to add, remove or move, then asks it to lay them out again. updateVideoViews does a
 * full pass over the user manager's users, while the callbacks update one user at a time. Events
 * arrive only between registerCallback and unRegisterCallback. Each user holds at most one tile
 * because every addition is checked by user id.
 */
package com.zego.videoconference.business.video.coldbench;

import android.view.TextureView;

import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColdBenchPresenter extends BasePresenter<ColdBenchWindowContract.View> implements ColdBenchWindowContract.Presenter, IUserCallback, IStreamCallback {

    private static final String TAG = "ColdBenchPresenter";

    // Users with camera or mic enabled that currently have a bench video view.
    private List<UserModel> benchVideoUser;

    /**
     * Binds the view to this presenter and links the meeting presenter as parent before the bench
     * list is created.
     */
    public ColdBenchPresenter(ColdBenchWindowContract.View view, MeetingPresenter presenter) {
        view.setPresenter(this);
        setParentPresenter(presenter);
        benchVideoUser = new ArrayList<>();
    }

    /**
     * Adds a tile for each user with camera or mic on who is not yet on the bench. For example,
     * with three users where one has both off and one is already benched, one tile is added.
     * Layout runs once at the end whenever the bench holds anyone, even if this pass added no
     * tile.
     */
    @Override
    public void updateVideoViews() {
        List<UserModel> userModels = ZegoUserManager.getInstance().getUserModels();
        Logger.printLog(TAG, "updateVideoViews() userModels = " + userModels.size());
        for (UserModel userModel : userModels) {
            Logger.printLog(TAG, "updateVideoViews() userId = " + userModel.getUserId() + userModel.isMicEnable() + userModel.isCameraEnable());
            if ((userModel.isMicEnable() || userModel.isCameraEnable()) && addUser(userModel)) {
                getActiveView().addBenchVideoView(userModel);
            }
        }
        if (!benchVideoUser.isEmpty()) {
            getActiveView().layoutVideoViews();
        }
    }

    /**
     * Empties the list first, then the view's tiles.
     */
    @Override
    public void clearVideoUsers() {
        if (benchVideoUser != null) {
            benchVideoUser.clear();
        }
        getActiveView().clearViews();
    }

    /**
     * Sorts in place, so the order shows through the list returned by getVideoUserList.
     */
    @Override
    public void sortVideoUsers() {
        Collections.sort(benchVideoUser, UserModel::compareVideoWeight);
    }

    /**
     * Returns the live bench list, not a copy, so changes made by callers change the bench.
     */
    @Override
    public List<UserModel> getVideoUserList() {
        return benchVideoUser;
    }

    /**
     * Lays out only when the user was really added, so repeated events for a benched user leave
     * the view unchanged.
     */
    private void addView(UserModel userModel) {
        if (!addUser(userModel)) {
            return;
        }
        getActiveView().addBenchVideoView(userModel);
        getActiveView().layoutVideoViews();
    }

    /**
     * Duplicates are judged by user id, not by object identity. Returns true only when the user
     * was appended.
     */
    private boolean addUser(UserModel userModel) {

        for (UserModel user : benchVideoUser) {
            if (userModel.getUserId().equals(user.getUserId())) {
                Logger.printLog(TAG, "user already added,return");
                return false;
            }
        }
        benchVideoUser.add(userModel);
        return true;

    }

    /**
     * Removes by the list's own equality check, unlike the id-based overload below.
     */
    private boolean removeUser(UserModel userModel) {
        return benchVideoUser.remove(userModel);
    }

    private boolean removeUser(String userId) {
        for (UserModel userModel : benchVideoUser) {
            if (userId.equals(userModel.getUserId())) {
                // Returns straight after removing, so the for-each iterator never advances over
                // the changed list, which would throw ConcurrentModificationException.
                benchVideoUser.remove(userModel);
                return true;
            }
        }
        return false;
    }

    private void removeView(String userId) {
        if (!removeUser(userId)) {
            return;
        }
        getActiveView().removeBenchVideoView(userId);
        getActiveView().layoutVideoViews();
    }

    /**
     * The view resets positions while the removed user's tile still exists. Only then is that tile
     * removed and the layout redone.
     */
    private void removeAndResetViewPosition(String removeUserId, String resetUserId) {
        if (!removeUser(removeUserId)) {
            return;
        }

        getActiveView().resetBenchVideoViewPosition(removeUserId, resetUserId);

        getActiveView().removeBenchVideoView(removeUserId);
        getActiveView().layoutVideoViews();
    }

    @Override
    public void playVideo(String streamId, TextureView textureView) {
        // Plays the stream into the given TextureView using the fill mode stored in preferences.
        ZegoStreamManager.getInstance().startPlay(streamId, textureView, ZegoPreferenceManager.getInstance().getVideoFillMode());
    }

    @Override
    public void registerCallback() {
        getActiveView().registerAudioOnlyListener();
        ZegoUserManager.getInstance().registerUserCallback(this);
        ZegoStreamManager.getInstance().registerStreamCallback(this);
    }

    @Override
    public void unRegisterCallback() {
        getActiveView().unRegisterAudioOnlyListener();
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
        ZegoStreamManager.getInstance().unRegisterStreamCallback(this);
    }


    @Override
    public void onCameraChanged(String userId, boolean enable, boolean isOperator) {
        Logger.printLog(TAG, "onCameraChanged,: ");
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        if (userModel == null) {
            return;
        }
        Logger.printLog(TAG, "onCameraChanged() usermodel = " + userId + ", enable = " + enable + ", micEnable = " + userModel.isMicEnable());
        // A camera toggle adds or removes a tile only while the mic is off. With the mic on, the
        // tile stays and the view just updates its video, e.g. mic on and camera turned off keeps
        // the tile.
        if (!userModel.isMicEnable()) {
            if (enable) {
                addView(userModel);
            } else {
                //remove
                removeView(userId);
            }
        } else {
            getActiveView().onCameraChanged(enable, userModel.getUserId(), userModel.getVideoStreamId());
        }

    }

    @Override
    public void onMicChanged(String userId, boolean enable, boolean isOperator) {
        UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
        if (userModel == null) {
            return;
        }
        Logger.printLog(TAG, "onMicChanged,usermodel: " + userModel.getSimpleMessage());
        // The mirror of the camera case: with the camera on, a mic toggle only updates the
        // existing tile.
        if (!userModel.isCameraEnable()) {
            if (enable) {
                addView(userModel);
            } else {
                removeView(userId);
            }
        } else {
            getActiveView().onMicChanged(userId, enable);
        }
    }

    @Override
    public void onPermissionChanged(String userId, long permissions, boolean isOperator) {
        getActiveView().onPermissionChanged(userId, permissions);
    }

    @Override
    public void onUserEnterRoom(UserModel userModel, boolean isUpdate) {
        Logger.printLog(TAG, "onUserEnterRoom() called with: userModel = [" + userModel + "]");
        // Re-entries with isUpdate set are harmless, because addView ignores users already on the
        // bench.
        if (userModel.isCameraEnable() || userModel.isMicEnable()) {
            addView(userModel);
        }
    }

    @Override
    public void onUserExitRoom(String userId, String userName) {
        Logger.printLog(TAG, "onUserExitRoom() called with: userId = [" + userId + "]");
        // Does nothing when the user had no bench tile.
        removeView(userId);
    }

    @Override
    public void onSpeakerChanged(String userId, boolean enable) {

    }

    @Override
    public void onStreamAdd(String userId, String streamId) {
        // Stream and sound events are forwarded only while there is an active view.
        if (getActiveView() != null) {
            getActiveView().onStreamAdd(userId, streamId);
        }
    }

    @Override
    public void onStreamRemove(String userID, String streamID) {

    }

    @Override
    public void onSoundLevelUpdate(String streamId, float soundLevel) {
        if (getActiveView() != null) {
            getActiveView().onStreamSoundUpdate(streamId, soundLevel);
        }
    }
}
