/*
 * A panel for audio-only mode: it shows the local user's own preview and a list of the other
 * members whose microphone is on. onResume rebuilds everything from ZegoUserManager and then
 * registers this view for user and stream callbacks. onPause hides the panel, unregisters the
 * callbacks and clears the list, so the two must be called in pairs. While registered, mic, enter
 * and exit events add or remove rows in the AudioMembersAdapter. Sound-level events feed both that
 * adapter and the preview, and the back button only turns off audio-only mode in ZegoRoomManager.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.VideoViewClickListener;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;

import java.util.List;

public class AudioWindow extends ConstraintLayout implements IUserCallback, IStreamCallback {

    private static final String TAG = "AudioWindow";

    private ZegoStreamView mVideoPreview;

    private AudioMembersAdapter mAudioMembersAdapter;

    private TextView mBackToVideo;

    private RecyclerView mRecyclerView;
    /**
     * Called from the preview's close button. It must be set before that button is clicked,
     * because updatePreview calls it without a null check.
     */
    private VideoViewClickListener videoViewClickListener;

    public void setVideoViewClickListener(VideoViewClickListener videoViewClickListener) {
        this.videoViewClickListener = videoViewClickListener;
    }

    public AudioWindow(Context context) {
        this(context, null);
    }

    public AudioWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_audio_window, this, true);
        mVideoPreview = view.findViewById(R.id.audio_preview);

        mBackToVideo = view.findViewById(R.id.back_to_video_mode);
        mBackToVideo.setOnClickListener((v) -> backToVideo());
        mRecyclerView = view.findViewById(R.id.audio_members);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mAudioMembersAdapter = new AudioMembersAdapter();
        mRecyclerView.setAdapter(mAudioMembersAdapter);
    }

    public void onResume() {
        Logger.printLog(TAG,"onResume() ");
        setVisibility(VISIBLE);
        // The list is filled from a snapshot before callbacks are registered; events that arrive
        // in between are not seen, but addData ignores duplicates, so a later event for an already
        // listed user is harmless.
        List<UserModel> members = ZegoUserManager.getInstance().getUserModels();
        String id = ZegoUserManager.getInstance().getUserModel().getUserId();

        mAudioMembersAdapter.reset();
        for (UserModel member : members) {
            // The local user is never added to the list and only drives the preview; other users
            // appear only when their microphone is on.
            if (member.getUserId().equals(id)) {
                updatePreview();
            } else {
                if (member.isMicEnable()) {
                    addUser(member);
                }
            }
        }
        registerCallback();
    }

    /**
     * The close listener reads the stream id when clicked and calls videoViewClickListener,
     * which must be set before the close button is clicked. Rendering starts only when a stream id
     * exists.
     */
    private void updatePreview(){
        Logger.printLog(TAG,"updatePreview() ");
        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        mVideoPreview.setUserId(userModel.getUserId());
        mVideoPreview.setStreamId(userModel.getVideoStreamId());
        mVideoPreview.setUserName(userModel);
        mVideoPreview.setMicEnable(userModel.isMicEnable());
        mVideoPreview.setPlayState(userModel.isCameraEnable());
        // The id is read back from the preview after setStreamId, so rendering is keyed on exactly
        // what the preview stores.
        String streamId =  mVideoPreview.getStreamId();
        mVideoPreview.setOnCloseClickListener((view)->videoViewClickListener.onViewClicked(userModel.getUserId(), mVideoPreview.getStreamId()));
        if (!TextUtils.isEmpty(streamId)) {
            ZegoStreamManager.getInstance().startPlay(streamId, mVideoPreview.getTextureView(),ZegoPreferenceManager.getInstance().getVideoFillMode());
        }
    }

    public void onPause() {
        Logger.printLog(TAG,"onPause() ");
        setVisibility(GONE);
        unRegisterCallback();
        // Clearing the list here means the next onResume rebuilds it from scratch; the extra
        // notify after reset repeats the refresh that reset already requested.
        mAudioMembersAdapter.reset();
        mAudioMembersAdapter.notifyDataSetChanged();
    }

    public void addUser(UserModel userModel) {
        // addData does not notify the RecyclerView, so this wrapper does; removeUser pairs
        // removeData with a notify for the same reason.
        mAudioMembersAdapter.addData(userModel);
        mAudioMembersAdapter.notifyDataSetChanged();
    }

    public void removeUser(String id) {
        mAudioMembersAdapter.removeData(id);
        mAudioMembersAdapter.notifyDataSetChanged();
    }

    private void backToVideo() {
        // Only switches the room flag; this method neither hides the window nor unregisters
        // callbacks, which happens only through onPause.
        ZegoRoomManager.getInstance().setAudioOnly(false);
    }

    public void registerCallback() {
        ZegoUserManager.getInstance().registerUserCallback(this);
        ZegoStreamManager.getInstance().registerStreamCallback(this);
    }

    public void unRegisterCallback() {
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
        ZegoStreamManager.getInstance().unRegisterStreamCallback(this);
    }

    @Override
    public void onStreamAdd(String userId, String streamId) {
        Logger.printLog(TAG, "onStreamAdd() "+this);
        // Only the local user's new streams matter here. With the camera on, the preview takes the
        // stream id and renders it; with only the mic on, main-channel publishing starts; with
        // both off, nothing happens.
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
            if (userModel == null) {
                return;
            }
            if (userModel.isCameraEnable()) {
                mVideoPreview.setStreamId(streamId);
                ZegoStreamManager.getInstance().startPlay(streamId, mVideoPreview.getTextureView(),ZegoPreferenceManager.getInstance().getVideoFillMode());
            }
            else if (userModel.isMicEnable()) {
                ZegoStreamManager.getInstance().startPublishMainChannel();
            }
        }
    }

    @Override
    public void onStreamRemove(String userId, String streamId) {
        Logger.printLog(TAG,"onStreamRemove() ");

    }

    @Override
    public void onSoundLevelUpdate(String streamId, float soundLevel) {
        // Main-stream levels are mapped back to a user through the video stream id and truncated
        // to int, so 37.8 becomes 37. The preview check below is separate, so one stream can
        // update both a row and the preview.
        if (ZegoStreamManager.isMainStream(streamId)) {
            UserModel userModel = ZegoUserManager.getInstance().getUserIdByVideoStreamId(streamId);
            if (userModel != null) {
                mAudioMembersAdapter.updateSoundLevel(userModel.getUserId(), (int) soundLevel);
            }
        }
        if (streamId.equals(mVideoPreview.getStreamId())) {
            mVideoPreview.updateSoundLevel(soundLevel,0);
        }
    }

    @Override
    public void onCameraChanged(String userId, boolean cameraOpen, boolean isSwitch) {
        Logger.printLog(TAG,"onCameraChanged() called with: userId = ["
                + userId + "], enable = [" + cameraOpen + "], selfSwitch = [" + isSwitch + "]");
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            if (cameraOpen) {
                // Rendering resumes only when the preview already holds a stream id; otherwise the
                // play state is still set and rendering waits for onStreamAdd.
                String streamId = mVideoPreview.getStreamId();
                if (!TextUtils.isEmpty(streamId)){
                    ZegoStreamManager.getInstance().startPlay(streamId, mVideoPreview.getTextureView(),ZegoPreferenceManager.getInstance().getVideoFillMode());
                }
                mVideoPreview.setPlayState(true);
            } else {
                mVideoPreview.setPlayState(false);
            }
        }
    }

    @Override
    public void onMicChanged(String userId, boolean isMicOpen, boolean isSwitch) {
        Logger.printLog(TAG,"onMicChanged() called with: userId = ["
                + userId + "], enable = [" + isMicOpen + "], selfSwitch = [" + isSwitch + "]");
        if (ZegoUserManager.getInstance().isSelf(userId)){
            mVideoPreview.setMicEnable(isMicOpen);
        } else {
            // A remote user whose mic opens is added, and one whose mic closes is removed, so the
            // list tracks who can currently be heard.
            if (isMicOpen) {
                UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
                if (userModel != null) {
                    addUser(userModel);
                }
            } else {
                removeUser(userId);
            }
        }
    }

    @Override
    public void onSpeakerChanged(String userId, boolean isSpeakerOpen) {
        Logger.printLog(TAG,"onSpeakerChanged() called with: userId = ["
                + userId + "], enable = [" + isSpeakerOpen + "]");
    }

    @Override
    public void onPermissionChanged(String userId, long perm, boolean isSwitch) {
        Logger.printLog(TAG,"onPermissionChanged() called with: userId = [" + userId + "], permissions = [" + perm + "], selfSwitch = [" + isSwitch + "]");
    }

    @Override
    public void onUserEnterRoom(UserModel userModel, boolean isUpdate) {
        Logger.printLog(TAG,"onUserEnterRoom() called with: userModel = [" + userModel + "], updated = [" + isUpdate + "]");
        // The isUpdate flag is ignored; because addData skips known ids, a repeated enter event
        // for a listed user changes nothing.
        if (ZegoUserManager.getInstance().isSelf(userModel.getUserId())){
            return;
        }
        if (userModel.isMicEnable()){
            addUser(userModel);
        }
    }

    @Override
    public void onUserExitRoom(String userId, String name) {
        Logger.printLog(TAG,"onUserExitRoom() called with: userId = [" + userId + "], userName = [" + name + "]");
        // removeData does nothing for an id that is not listed, so exits of users who were never
        // in the list are harmless.
        removeUser(userId);
    }
}
