/*
 * Pairs the two sides of the waiting-area screen. View is implemented by ColdBenchWindow to add,
 * remove, lay out and update video cells, and Presenter supplies the sorted video user list and
 * starts playback. ColdBenchWindow calls sortVideoUsers before reading getVideoUserList.
 */
package com.zego.videoconference.business.video.coldbench;

import android.view.TextureView;

import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.model.user.UserModel;

import java.util.List;

public class ColdBenchWindowContract {

    public interface View extends BaseView<ColdBenchPresenter> {


        void registerAudioOnlyListener();

        void unRegisterAudioOnlyListener();

        void addBenchVideoView(UserModel userModel);

        void layoutVideoViews();

        void removeBenchVideoView(String benchUserID);

        void resetBenchVideoViewPosition(String benchUserID, String streamId);

        void onStreamAdd(String streamUserID, String streamId);

        void clearViews();

        void onCameraChanged(boolean cameraEnabled, String updateUserID, String streamId);

        void onMicChanged(String updateUserID, boolean micEnable);

        void onStreamSoundUpdate(String streamId, float soundLevel);

        void onPermissionChanged(String userId, long permission);
    }

    public interface Presenter {


        void updateVideoViews();

        void playVideo(String streamId, TextureView textureView);

        /**
         * Read after sortVideoUsers; each user's index in this list sets the horizontal slot of
         * that user's cell.
         */
        List<UserModel> getVideoUserList();

        void sortVideoUsers();

        void clearVideoUsers();
    }
}
