/*
 * Runs the main meeting stage's video windows. Drag, resize, remove and z-order requests from the
 * view update the shared VideoModuleModel records in ZegoVideoModuleManager and go on to
 * ZegoCustomModule or ZegoCustomModuleWrapper. Module, stream and user events from the three
 * managers flow back the other way, to the view, through three inner listener classes that reach
 * the presenter's active view. Those listeners receive events only between registerCallback and
 * unRegisterCallback. Screen-share modules are skipped both when the stage is filled and when
 * modules are later added or removed.
 */
package com.zego.videoconference.business.video.stagevideo;

import android.graphics.Point;

import com.zego.custommodule.ZegoCustomModule;
import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoCustomModuleWrapper;
import com.zego.videoconference.model.videomodule.IVideoModuleCallback;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.DisplayWindowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StageVideoPresenter extends BasePresenter<StageVideoWindowContract.View> implements StageVideoWindowContract.Presenter {
    private static final String TAG = "StageVideoPresenter";
    // 主舞台非前置view的层级
    static final int NORMAL_VIEW_ORDER = 130;
    // 主舞台前置view的层级
    static final int FRONT_VIEW_ORDER = NORMAL_VIEW_ORDER + 1;

    /**
     * Each listener is created once in the constructor, so the same instance is passed to both the
     * attach and the detach calls.
     */
    private IVideoModuleCallback videoModuleCallback;
    private IStreamCallback streamCallback;
    private IUserCallback userCallback;

    /**
     * Binds this presenter to the view before any listener exists; nothing is registered here, so
     * events only start after registerCallback.
     */
    public StageVideoPresenter(StageVideoWindowContract.View activeView, MeetingPresenter parentPresenter) {
        activeView.setPresenter(this);
        videoModuleCallback = new StageVideoModuleCallback();
        streamCallback = new StageStreamCallback();
        userCallback = new StageUserCallback();
        setParentPresenter(parentPresenter);
    }


    @Override
    public void registerCallback() {
        // Attach order is module, stream, user; unRegisterCallback detaches the same three
        // instances.
        ZegoVideoModuleManager.getInstance().attachVideoModuleCallback(videoModuleCallback);
        ZegoStreamManager.getInstance().registerStreamCallback(streamCallback);
        ZegoUserManager.getInstance().registerUserCallback(userCallback);
    }

    @Override
    public void unRegisterCallback() {
        ZegoVideoModuleManager.getInstance().detachVideoModuleCallback(videoModuleCallback);
        ZegoStreamManager.getInstance().unRegisterStreamCallback(streamCallback);
        ZegoUserManager.getInstance().unRegisterUserCallback(userCallback);
    }

    @Override
    public void onStageVideoRemoved(long moduleId) {
        // Only asks the wrapper to destroy the module; the view is not touched here.
        ZegoCustomModuleWrapper.getInstance().destroy(moduleId, null);
    }

    @Override
    public void onStageVideoMove(Point standardPoint, long moduleId) {
        // The cached model gets the new standard coordinates first, so later reads from
        // ZegoVideoModuleManager agree with the position sent to ZegoCustomModule.
        VideoModuleModel videoModuleModel = ZegoVideoModuleManager.getInstance().getVideoModule(moduleId);
        videoModuleModel.setStandardLeft(standardPoint.x);
        videoModuleModel.setStandardTop(standardPoint.y);
        ZegoCustomModule.getInstance().move(moduleId, standardPoint);
    }

    @Override
    public void onStageVideoSizeChange(int width, int height, long moduleId) {
        // 转换为标准宽高
        int finalWidth = DisplayWindowUtils.getStandardValue(width);
        // Width and height are each passed through getStandardValue on their own. The converted
        // pair is stored on the model and also sent to resize, so both hold the same standard
        // size.
        int finalHeight = DisplayWindowUtils.getStandardValue(height);

        VideoModuleModel videoModuleModel = ZegoVideoModuleManager.getInstance().getVideoModule(moduleId);
        videoModuleModel.setStandardWidth(finalWidth);
        videoModuleModel.setStandardHeight(finalHeight);
        ZegoCustomModule.getInstance().resize(moduleId, finalWidth, finalHeight);
    }

    @Override
    public void setModuleZOrder(long moduleId, int zOrderOfScene) {
        Logger.printLog(TAG, "setModuleZOrder() called with: moduleId = [" + moduleId + "], normalViewOrder = [" + zOrderOfScene + "]");
        // The z-order sent to ZegoCustomModule comes from
        // ZegoCustomModuleWrapper.calcModuleZorder(), narrowed from its return type to int;
        // zOrderOfScene only appears in the log line.
        int zOrder = (int) ZegoCustomModuleWrapper.calcModuleZorder();
        // The computed value, not the view's requested layer, is what the module receives.
        ZegoCustomModule.getInstance().setZOrder(moduleId, zOrder);
    }

    @Override
    public void clearVideoModules() {
        // Manager data is cleared before the views, so a following updateVideoViews starts from an
        // empty map.
        ZegoVideoModuleManager.getInstance().clearData();
        getActiveView().clearViews();
    }

    @Override
    public void updateVideoViews() {
        // The map is keyed by module id, and its values are copied into a list so they can be
        // sorted without touching the manager's map.
        HashMap<Long, VideoModuleModel> videoModuleModels = ZegoVideoModuleManager.getInstance().getVideoModuleModels();
        Logger.printLog(TAG, "updateVideoViews() called ,videoModuleModels.size :" + videoModuleModels.size());

        // 进行层级排序
        List<VideoModuleModel> models = new ArrayList<>(videoModuleModels.values());
        // Views are added in the order given by VideoModuleModel.compareZOrder. With models A and
        // B where compareZOrder(A, B) < 0, A's view is added before B's.
        Collections.sort(models, VideoModuleModel::compareZOrder);

        for (VideoModuleModel videoModel : models) {
            Logger.printLog(TAG, "updateVideoViews,videomodule: " + videoModel.getSimpleMessage());
            // Screen-share modules are left off this stage, matching onVideoModuleAdd and
            // onVideoModuleRemove.
            if (videoModel.isShareScreen()) continue;
            getActiveView().addVideoView(videoModel);
        }
    }

    // ==================StreamCallback===================
    private class StageStreamCallback implements IStreamCallback {

        @Override
        public void onStreamAdd(String userID, String streamID) {
            // When no view is attached, the stream event is dropped.
            if (getActiveView() != null) {
                getActiveView().onStreamAdd(userID, streamID);
            }
        }

        @Override
        public void onStreamRemove(String userID, String streamID) {
        }

        @Override
        public void onSoundLevelUpdate(String streamID, float soundLevel) {
            if (getActiveView() != null) {
                getActiveView().onSoundLevelUpdate(streamID, soundLevel);
            }
        }
    }

    // ==================ModuleCallback===================
    private class StageVideoModuleCallback implements IVideoModuleCallback {

        @Override
        public void onVideoModuleAdd(VideoModuleModel videoModuleModel) {
            // A null model or a screen-share model is ignored; any other model becomes a new stage
            // view.
            if (videoModuleModel == null) return;
            if (videoModuleModel.isShareScreen()) return;
            getActiveView().addVideoView(videoModuleModel);

        }

        @Override
        public void onVideoModuleRemove(VideoModuleModel videoModuleModel, boolean autoDestroy) {
            // Unlike onVideoModuleAdd, there is no null check on the model here. Removal is by
            // module id, and autoDestroy is not consulted.
            if (videoModuleModel.isShareScreen()) return;
            getActiveView().removeVideoView(videoModuleModel.getModuleId());
        }

        @Override
        public void onModuleZOrderChanged(long moduleId, int zIndex) {

        }

        @Override
        public void onModuleSizeChanged(long moduleId, int standardWidth, int standardHeight) {
            // Sizes and positions arrive already in standard units and are passed to the view
            // unchanged.
            getActiveView().onViewSizeChanged(moduleId, standardWidth, standardHeight);
        }

        @Override
        public void onModulePositionChanged(long moduleId, int standardX, int standardY) {
            getActiveView().onPositionChanged(moduleId, standardX, standardY);
        }

        @Override
        public void onModuleWindowStateChanged(long moduleId, int windowState) {
            getActiveView().onModuleWindowStateChanged(moduleId, windowState);
        }

        @Override
        public void onReservedChanged(long moduleId, int reserved) {
            getActiveView().onReservedChanged(moduleId, reserved);

        }

        @Override
        public void onPullFinished() {
            // When the pull finishes, the views are cleared, but the manager's data is not.
            getActiveView().clearViews();
        }
    }

    // ==================UserCallback===================
    private class StageUserCallback implements IUserCallback {

        @Override
        public void onUserEnterRoom(UserModel userModel, boolean isUpdate) {

        }

        @Override
        public void onUserExitRoom(String userID, String userName) {
        }

        @Override
        public void onPermissionChanged(String userID, long permission, boolean isOperator) {
            // The isOperator flag is not passed to the view.
            getActiveView().onPermissionChanged(userID, permission);
        }

        @Override
        public void onMicChanged(String userID, boolean newMicState, boolean isOperator) {
            // Users the manager does not know are ignored.
            UserModel userModel = ZegoUserManager.getInstance().getUserModel(userID);
            if (userModel == null) return;

            VideoModuleModel cameraModuleModel = null;
            // Takes the first camera module the iteration yields. A user with no camera module
            // ends the handler with no effect.
            for (VideoModuleModel videoModuleModel : userModel.getVideoModuleModels().values()) {
                if (videoModuleModel.isCamera()) {
                    cameraModuleModel = videoModuleModel;
                    break;
                }
            }

            if (cameraModuleModel == null) return;

            // Destroys only for the local user, and only when both camera and mic are off. For
            // example, if the local camera is already off and the mic is turned off, the module is
            // destroyed. The same change for another user does nothing.
            if (ZegoUserManager.getInstance().isSelf(userID) && !userModel.isCameraEnable() && !userModel.isMicEnable()) {
                ZegoCustomModuleWrapper.getInstance().destroy(cameraModuleModel.getModuleId(), null);
            }
        }

        @Override
        public void onSpeakerChanged(String userID, boolean newSpeakerState) {

        }

        @Override
        public void onCameraChanged(String userID, boolean newCameraState, boolean isOperator) {
            // Follows the same lookup as onMicChanged: user, then the first camera module found.
            Logger.printLog(TAG, "onCameraChanged() called with: userId = [" + userID + "], enable = [" + newCameraState + "]");
            UserModel userModel = ZegoUserManager.getInstance().getUserModel(userID);
            if (userModel == null) return;

            VideoModuleModel cameraModuleModel = null;
            for (VideoModuleModel videoModuleModel : userModel.getVideoModuleModels().values()) {
                if (videoModuleModel.isCamera()) {
                    cameraModuleModel = videoModuleModel;
                    break;
                }
            }

            if (cameraModuleModel == null) return;

            // isSelf is computed once and used both for the view and for the destroy decision.
            boolean isSelf = ZegoUserManager.getInstance().isSelf(userID);

            if (getActiveView() != null) {
                // The view is told about the camera change before any destroy, so it sees the
                // change even when the module is removed right after.
                getActiveView().onCameraChanged(cameraModuleModel, userModel, isSelf);
            }

            // 自己的摄像头和麦克风都关闭时，销毁摄像头模块
            if (isSelf && !userModel.isCameraEnable() && !userModel.isMicEnable()) {
                // Destroys through the wrapper, as onStageVideoRemoved does, with the same null
                // second argument.
                ZegoCustomModuleWrapper.getInstance().destroy(cameraModuleModel.getModuleId(), null);
            }
        }
    }
}
