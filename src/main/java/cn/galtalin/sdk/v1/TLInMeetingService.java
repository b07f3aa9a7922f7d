/*
 * Joins and leaves meetings through the shared meeting manager, reporting results as TLError
 * codes. Joining first prepares a guest identity when the config is the unlogged-in subtype, then
 * asks the manager to join and, once the mapped result is success, opens the default meeting
 * screen from the caller's Activity. Leaving acts on the first running meeting the manager lists,
 * either leaving it or ending it according to the command's type.
 */
package cn.galtalin.sdk.v1;

import android.app.Activity;

import cn.galtalin.sdk.v0.ZLMeetingManager;
import cn.galtalin.sdk.v0.ZLRunningMeeting;
import cn.galtalin.sdk.v0.ZLSDK;

import com.zego.appdc.ZegoAPPDCSDK;

import java.util.List;

/**
 * 会中管理服务
 *
 */
public class TLInMeetingService {
    private ZLMeetingManager mMeetingManager;

    public TLInMeetingService() {
        mMeetingManager = ZLSDK.getMeetingManager();
    }

    /**
     * 进入会议房间
     *
     * @param joinMeetingConfig:会议配置信息 {@link TLJoinMeetingConfig }
     * @param iTLEnterMeetingRoomCallback 回调接口
     * @param activity 用于启动会议界面的 Activity
     */
    public void joinMeeting(TLJoinMeetingConfig joinMeetingConfig, Activity activity, ITLEnterMeetingRoomCallback iTLEnterMeetingRoomCallback) {
        boolean isUnloginedUser = false;
        if (joinMeetingConfig instanceof TLUnloginedUserJoinMeetingConfig) {
            // Guests keep the existing default user ID and take their display name from the
            // config, and this happens before the join request is sent.
            ZegoAPPDCSDK.getInstance().setDefaultUserInfo(ZegoAPPDCSDK.getInstance().getDefaultUserId(),
                    ((TLUnloginedUserJoinMeetingConfig) joinMeetingConfig).userName,
                    2);
            isUnloginedUser = true;
        }
        mMeetingManager.joinMeeting(joinMeetingConfig.meetingNumber, joinMeetingConfig.password,  isUnloginedUser, (errorCode, zlRunningMeeting) -> {
            // The caller hears the result before the meeting UI is started, and uiConfig is read
            // only on success, where it must be non-null.
            iTLEnterMeetingRoomCallback.onEnterMeetingRoom(TLError.getErrorMap(errorCode));
            if (TLError.getErrorMap(errorCode) == TLError.TLSDKSuccess) {
                ZLRunningMeeting.startDefaultMeetingUI(activity, joinMeetingConfig.uiConfig.toZLJoinMeetingUIConfig());
            }
        });
    }

    /**
     * 离开或结束会议
     *
     * @param tlLeaveMeetingCommand 离开或结束
     * @param iTLLeaveMeetingRoomCallback 回调接口
     */
    public void leaveMeeting(TLLeaveMeetingCommand tlLeaveMeetingCommand, ITLLeaveMeetingRoomCallback iTLLeaveMeetingRoomCallback){
        List<ZLRunningMeeting> runningMeetingList = mMeetingManager.getRunningMeetingList();
        // With no running meeting nothing is called and the callback is never invoked.
        if(runningMeetingList.size() > 0){
            ZLRunningMeeting runningMeeting = runningMeetingList.get(0);
            // A null type matches neither branch, and again no callback runs.
            if (tlLeaveMeetingCommand.type == TLLeaveMeetingCommand.TLLeaveMeetingType.TLLeaveMeetingTypeLeave) {
                mMeetingManager.leaveMeeting(runningMeeting, errorCode -> iTLLeaveMeetingRoomCallback.onLeaveMeetingRoom(TLError.getErrorMap(errorCode)));
            }else if (tlLeaveMeetingCommand.type == TLLeaveMeetingCommand.TLLeaveMeetingType.TLLeaveMeetingTypeEnd){
                mMeetingManager.endMeeting(runningMeeting, new ZLMeetingManager.IZLEndMeetingCallback() {
                    @Override
                    public void onEndMeeting(int errorCode) {
                        iTLLeaveMeetingRoomCallback.onLeaveMeetingRoom(TLError.getErrorMap(errorCode));
                    }
                });
            }
        }
    }
    /**
     * 进入房间结果回调
     */
    public interface ITLEnterMeetingRoomCallback {
        /**
         * 进入房间
         *
         * @param errorCode 错误码 {@link TLError}
         * @see TLError
         */
        void onEnterMeetingRoom(int errorCode);
    }

    /**
     * 离开/结束会议结果
     */
    public interface ITLLeaveMeetingRoomCallback {
        /**
         * 离开/结束会议
         *
         * @param errorCode 错误码 {@link TLError}
         * @see TLError
         */
        void onLeaveMeetingRoom(int errorCode);
    }
}
