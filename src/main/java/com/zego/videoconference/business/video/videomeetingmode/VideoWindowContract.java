/*
 * Declares the paired interfaces for the meeting's video window. The view keeps one tile per user.
 * It adds, removes and lays out tiles, and it reacts to camera, sound-level, permission, stream
 * and fullscreen changes. The presenter rebuilds the list of users who get a tile, starts playback
 * of a stream into a TextureView and sorts those users by video weight.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.view.TextureView;

import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.model.user.UserModel;

import java.util.List;

public class VideoWindowContract {

    public interface View extends BaseView<VideoWindowPresenter> {

        /**
         * 添加视图
         * @param userModel
         */
        void addVideoView(UserModel userModel);

        /**
         * 移除指定视图
         * @param userId
         */
        void removeVideoView(String userId);

        /**
         *  重新布局
         */
        void layoutVideoViews();

        /**
         * 摄像头状态发生改变
         * @param enable
         */
        void onCameraChanged(boolean enable, String userId, String videoStreamId);

        /**
         * 音浪大小发生改变
         * @param streamId
         * @param soundValue
         */
        void onStreamSoundUpdate(final String streamId, final float soundValue);

        /**
         * 用户权限发生改变
         * @param userId
         */
        void onPermissionChanged(String userId, long permission);

        /**
         * The presenter forwards this whenever the stream manager reports a new stream for a user,
         * so the view can bind that stream to the user's tile.
         */
        void onStreamAdd(String userId, String streamId);

        void enterFullscreen(String userId);

        void exitFullscreen(String userId);

        /**
         * Called from the presenter's clearVideoUsers, right before the tile list is rebuilt from
         * scratch.
         */
        void clearViews();
    }

    public interface Presenter {

        // 更新视频View
        void updateVideoViews();

        /**
         * 拉流
         * @param streamId
         * @param playView
         */
        void playVideo(String streamId, TextureView playView);

        /**
         * 保存已开启视频的用户
         */
        List<UserModel> getVideoUserList();

        /**
         * 清理视频用户
         */
        void clearVideoUsers();

        /**
         * 按视频权重升序排列视频用户
         */
        void sortVideoUsers();

    }
}
