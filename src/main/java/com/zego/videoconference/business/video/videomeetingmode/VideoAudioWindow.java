/*
 * Hosts a video window and an audio window and keeps one of them resumed, chosen by the room's
 * audio-only flag from ZegoRoomManager. Making the view visible calls resume, which reads the
 * flag, resumes the matching child, pauses the other and registers this view for audio-only
 * switches; any other visibility calls pause, which unregisters and pauses both children. Switch
 * events re-run resume only while the view is visible, and clicks on either child are passed on to
 * this view's own click listener.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.VideoViewClickListener;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.room.AudioOnlyListener;
import com.zego.videoconference.model.room.ZegoRoomManager;

public class VideoAudioWindow extends ConstraintLayout implements AudioOnlyListener, View.OnClickListener {
    private static final String TAG = "VideoAudioWindow";
    private VideoWindow mVideoWindow;
    private AudioWindow mAudioWindow;
    /**
     * Overwritten from the room state on every resume, so a value set in onClick lasts only until
     * the next resume.
     */
    boolean audioMode = false; // 是否仅音频版视图 第二次进入如果已经是音频版就需要加载音频 view

    public VideoAudioWindow(Context context) {
        this(context, null);
    }

    public VideoAudioWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAudioWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.conference_video_audio_mode, this, true);
        mVideoWindow = view.findViewById(R.id.video_view_window);
        mAudioWindow = view.findViewById(R.id.audio_window);

        // 子视图的点击转发给本视图
        mVideoWindow.setOnClickListener(v -> callOnClick());

        mAudioWindow.setOnClickListener(v -> callOnClick());
    }

    public void setVideoViewClickListener(VideoViewClickListener videoViewClickListener) {
        mVideoWindow.setVideoViewClickListener(videoViewClickListener);
        mAudioWindow.setVideoViewClickListener(videoViewClickListener);
    }

    public NormalVideoCellView getVideoView(String streamID) {
        return mVideoWindow.getVideoView(streamID);
    }

    public void setMeetingMode(boolean meetingMode) {
        mVideoWindow.setMeetingMode(meetingMode);
    }


    /**
     * Only delegates to resume, so it also registers the switch listener.
     */
    public void init() {
        Logger.printLog("VideoAudioWindow", "init() ");
        resume();
    }

    public void resume() {
        Logger.printLog("VideoAudioWindow", "resume() ");
        // 刷新 resume
        audioMode = ZegoRoomManager.getInstance().isAudioOnly();
        if (audioMode) {
            mAudioWindow.onResume();
            mVideoWindow.onPause();
        } else {
            mAudioWindow.onPause();
            mVideoWindow.onResume();
        }

        ZegoRoomManager.getInstance().addAudioOnlyListener(this);
    }

    /**
     * Pauses both children, unlike resume, which always leaves one of them running.
     */
    public void pause() {
        ZegoRoomManager.getInstance().removeAudioOnlyListener(this);
        mAudioWindow.onPause();
        mVideoWindow.onPause();
    }

    @Override
    public void onSwitch(boolean isAudioOnly) {
        Logger.printLog("VideoAudioWindow", "onSwitch() called with: audioOnly = [" + isAudioOnly + "], Visibility = " + getVisibility());
        // 仅在可见时刷新
        if (getVisibility() == VISIBLE) {
            Logger.printLog("VideoAudioWindow", "onSwitch() isVisible");
            resume();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The base class applies the value first, so a resume triggered here sees the view as
        // visible; both INVISIBLE and GONE pause the children.
        super.setVisibility(visibility);
        Logger.printLog("VideoAudioWindow", "setVisibility() called with: visibility = [" + visibility + "]");
        if (visibility == VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on the back_to_video_mode view changes anything, and it clears audioMode
        // without switching children.
        if (v.getId() == R.id.back_to_video_mode) {
            audioMode = false;
        }
    }


    public void setDebugListener(ZegoStreamView.DebugListener debugListener) {
        mVideoWindow.setDebugListener(debugListener);
    }
}
