/*
 * Wraps the meeting server manager and the room manager behind callback calls that schedule, edit,
 * cancel, query, join and leave meetings. Edits, cancels and queries answer through a lambda given
 * with each request. A create answers only through the shared conference listener, so
 * scheduleMeeting parks its callback and plan under the returned sequence, and onCreate finds them
 * there. fillConferenceBean turns a ZLMeetingInfo into a request bean, and toZLMeeting turns a
 * server bean back into a ZLMeeting. A join chains the attend reply into room setup and entry and
 * records the running meeting; a leave registers a one-shot room callback that clears it.
 */
package cn.galtalin.sdk.v0;

import android.app.Activity;
import android.util.SparseArray;

import com.zego.appdc.conference.ZegoConferenceQuery;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.conference.ConferenceListener;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.room.SDKRoomStateCallback;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.zegosdk.bean.CreateConferenceBean;
import com.zego.zegosdk.bean.UpdateConferenceBean;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting side of the meeting API, over the app's meeting server manager
 * (ZegoConferenceManager) and room manager (ZegoRoomManager). Codes handed to the callbacks are
 * the raw codes those managers report.
 */
public class ZLMeetingManager {

    private static final String TAG = "ZLMeetingManager";

    /**
     * Schedule requests waiting for the meeting server's onCreate, by sequence.
     */
    private final SparseArray<ZLScheduleMeetingCallback> mScheduleCallbacks = new SparseArray<>();
    /**
     * Holds the plan each pending schedule was sent with, under the same sequence as its callback
     * in mScheduleCallbacks; onCreate attaches it to the new ZLMeeting and removes both entries
     * together.
     */
    private final SparseArray<ZLMeetingInfo> mScheduleInfos = new SparseArray<>();

    /**
     * The meeting joined last; it runs while the room has not been left.
     */
    private ZLRunningMeeting mRunningMeeting;

    /**
     * Package-private; ZLSDK creates the instance it hands out through getMeetingManager.
     */
    ZLMeetingManager() {
    }

    /**
     * meetingInfo must be non-null, because fillConferenceBean reads its fields; the result
     * arrives later through mConferenceListener.onCreate, not from this call.
     */
    public void scheduleMeeting(ZLMeetingInfo meetingInfo, ZLScheduleMeetingCallback callback) {
        CreateConferenceBean bean = new CreateConferenceBean();
        fillConferenceBean(bean, meetingInfo);
        // The server answers a create only through the one conference listener.
        ZegoConferenceManager.getInstance().setConferenceListener(mConferenceListener);
        // The sequence returned by create is the key onCreate receives, so both maps are keyed by
        // it.
        int seq = ZegoConferenceManager.getInstance().create(bean);
        // SparseArray.append accepts any key; it is only faster when seq is larger than every key
        // already held.
        mScheduleCallbacks.append(seq, callback);
        mScheduleInfos.append(seq, meetingInfo);
    }

    /**
     * Field initializers run while the object is constructed, so this listener is set before any
     * scheduleMeeting call can register it.
     */
    private final ConferenceListener mConferenceListener = new ConferenceListener() {
        @Override
        public void onCreate(int seq, int error, String conferenceId) {
            ZLScheduleMeetingCallback callback = mScheduleCallbacks.get(seq);
            // A sequence that was not parked by scheduleMeeting, or was already answered, has no
            // entry and is ignored.
            if (callback == null) {
                return;
            }
            ZLMeeting meeting = null;
            // Success gives a meeting whose number and private id both hold the server's
            // conferenceId; any other code leaves meeting null, so the callback gets (error,
            // null).
            if (error == 0) {
                meeting = new ZLMeeting();
                meeting.mMeetingId = conferenceId;
                meeting.mPrivateId = conferenceId;
                // The create reply carries no occurrence id, so the instance id is set to an empty
                // string rather than left null.
                meeting.mInstanceId = "";
                meeting.setMeetingInfo(mScheduleInfos.get(seq));
            }
            // Both entries are dropped before the callback runs, so a callback that schedules
            // again finds no stale entry.
            mScheduleCallbacks.remove(seq);
            mScheduleInfos.remove(seq);
            callback.onSchedule(error, meeting);
        }

        // Nothing in this class waits on context replies, so these two are left empty.
        @Override
        public void onCreateContext(int seq, int error) {
        }

        @Override
        public void onFreeContext(int seq, int error) {
        }
    };

    /**
     * modeForAll: this occurrence and the later ones of a weekly meeting (flag 2), else this one
     * (flag 1).
     */
    public void editMeeting(ZLMeeting meeting, boolean modeForAll, ZLEditMeetingCallback callback) {
        UpdateConferenceBean bean = new UpdateConferenceBean();
        // fillConferenceBean takes a CreateConferenceBean, so the update is filled by the same
        // mapping as a create; the meeting's plan must be non-null.
        fillConferenceBean(bean, meeting.getMeetingInfo());
        bean.setConferenceId(meeting.mMeetingId);
        bean.setInstanceId(meeting.mInstanceId);
        // Example: modeForAll true sends flag 2, false sends flag 1.
        bean.setFlag(modeForAll ? 2 : 1);
        // The callback gets back the same meeting object that was passed in, unchanged, whatever
        // the code.
        ZegoConferenceManager.getInstance().updateConference(bean, (seq, error) -> callback.onEdit(error, meeting));
    }

    /**
     * Cancels the occurrence (type 1) or it and the later ones (type 2).
     */
    public void deleteMeeting(ZLMeeting meeting, boolean modeForAll, ZLDeleteMeetingCallback callback) {
        ZegoConferenceManager.getInstance().cancel(meeting.mMeetingId, meeting.mInstanceId, modeForAll ? 2 : 1,
                (seq, error) -> callback.onDelete(error));
    }

    public void queryMeetingList(ZLQueryMeetingParams params, ZLQueryMeetingListCallback callback) {
        ZegoConferenceQuery query = new ZegoConferenceQuery(params.mBeginTimestamp, params.mEndTimestamp);
        query.setCount(params.count);
        query.setPage(params.page);
        query.setStatus(params.status);
        query.setIncludeAll(params.isIncludeAll);
        ZegoConferenceManager.getInstance().queryConferenceList(query, (seq, error, gson, json) -> {
            List<ZLMeeting> meetingList = new ArrayList<>();
            // The error code is not checked before parsing here; the callback gets the code
            // together with the list built from json.
            for (ConferenceListBean bean : ZegoConferenceManager.parseConferenceToList(json, gson)) {
                meetingList.add(toZLMeeting(bean));
            }
            callback.onQueryMeetingList(error, meetingList);
        });
    }

    public void queryMeeting(ZLMeeting meeting, ZLQueryMeetingCallback callback) {
        ZegoConferenceManager.getInstance().getConferenceDetail(meeting.mMeetingId, meeting.mInstanceId, (seq, error, gson, json) -> {
            ZLMeeting detail = null;
            // On a non-zero code detail stays null, so the callback gets (error, null).
            if (error == 0) {
                detail = toZLMeeting(gson.fromJson(json, ConferenceListBean.class));
            }
            callback.onQueryMeeting(error, detail);
        });
    }

    public void queryMeetingPassword(ZLMeeting meeting, ZLQueryMeetingPasswordCallback callback) {
        ZegoConferenceManager.getInstance().getPassword(meeting.mMeetingId, meeting.mInstanceId,
                (seq, error, password) -> callback.onQueryMeetingPassword(error, password));
    }

    /**
     * The app's join chain (as roomlist/MeetingJoiner): the meeting server hands out the room
     * token, then the room is entered with it. Camera and mic start as the meeting settings say
     * (SharedPreferencesUtil camera off / silent mic). The meeting screen is opened by the caller
     * (ZLRunningMeeting.startDefaultMeetingUI).
     */
    public void joinMeeting(String meetingNumber, String password, boolean isUnloginedUser, ZLJoinMeetingCallback callback) {
        Logger.printLog(TAG, "joinMeeting() called with: meetingNumber = [" + meetingNumber + "], isUnloginedUser = [" + isUnloginedUser + "]");
        // cameraOff is read once and used both for Attend and for the enter action, so the two
        // always agree.
        boolean cameraOff = SharedPreferencesUtil.getCameraOff();
        ZegoConferenceManager.getInstance().Attend(meetingNumber, password, cameraOff, (seq, error, info, extraInfo) -> {
            Logger.printLog(TAG, "onAttend() called with: seq = [" + seq + "], error = [" + error + "], info = [" + info + "]");
            // Both cases end the join: a non-zero code gives (error, null), and a zero code with
            // no info also gives (0, null).
            if (error != 0 || info == null) {
                callback.onJoinMeeting(error, null);
                return;
            }
            // Bit mask of the devices the room starts with. Example: silent mic false and camera
            // off false give MICPHONE | CAMERA; silent mic true and camera off false give CAMERA
            // alone.
            int enterAction = (SharedPreferencesUtil.getSilentMic() ? 0 : ZegoRoomManager.MICPHONE)
                    | (cameraOff ? 0 : ZegoRoomManager.CAMERA);
            // enterRoom is given no token itself, so saveEnterRoomInfo must run before it and
            // after the room manager's init.
            ZegoRoomManager.getInstance().init();
            ZegoRoomManager.getInstance().saveEnterRoomInfo(info.token(), enterAction);
            ZegoApiManager.getInstance().initRoomRelative();
            ZegoRoomManager.getInstance().enterRoom(false);
            // A new join replaces any earlier running meeting. The callback runs right after
            // enterRoom is called; nothing here waits for the room's onEnterRoom.
            mRunningMeeting = new ZLRunningMeeting();
            callback.onJoinMeeting(0, mRunningMeeting);
        });
    }

    /**
     * The joined meeting while its room has not been left, else an empty list.
     */
    public List<ZLRunningMeeting> getRunningMeetingList() {
        List<ZLRunningMeeting> runningMeetings = new ArrayList<>();
        // mRunningMeeting is cleared only by leaveRoom's onLeaveRoom, so the room-state check
        // drops a meeting whose room was left some other way.
        if (mRunningMeeting != null
                && ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            runningMeetings.add(mRunningMeeting);
        }
        return runningMeetings;
    }

    /**
     * Leaves the room as the meeting screen's leave does (the room is left, the screen closes);
     * the callback gets the room's onLeaveRoom code.
     */
    public void leaveMeeting(ZLRunningMeeting runningMeeting, ZLLeaveMeetingCallback callback) {
        // The method reference works because onLeaveMeeting matches ZLLeaveMeetingCallback's
        // single int parameter.
        leaveRoom(callback::onLeaveMeeting);
    }

    /**
     * The room manager has no call that ends the meeting for everyone: this device leaves the
     * room, as leaveMeeting does.
     */
    public void endMeeting(ZLRunningMeeting runningMeeting, IZLEndMeetingCallback callback) {
        leaveRoom(callback::onEndMeeting);
    }

    private void leaveRoom(ZLLeaveMeetingCallback callback) {
        // The room callback is added before pendingLeaveRoom, so the onLeaveRoom reply cannot
        // arrive unheard.
        ZegoRoomManager.getInstance().addRoomStateCallback(new SDKRoomStateCallback() {
            @Override
            public void onLeaveRoom(int errorCode, String roomID) {
                // The callback removes itself, so it answers only this leave, and it clears
                // mRunningMeeting so getRunningMeetingList returns an empty list.
                ZegoRoomManager.getInstance().removeRoomStateCallback(this);
                mRunningMeeting = null;
                callback.onLeaveMeeting(errorCode);
            }

            @Override
            public void onDisconnect(int errorCode, String roomID, boolean isReconnecting) {
            }

            @Override
            public void onKickOut(int reason, String roomID) {
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {
            }

            @Override
            public void onEnterRoom(int errorCode, String roomID, String preStatus) {
            }
        });
        ZegoRoomManager.getInstance().pendingLeaveRoom();
        Activity activity = VideoConferenceApplication.getAppApplication().getCurrentActivity();
        // Only a meeting screen in front is closed; any other current activity is left open.
        if (activity instanceof MeetingActivity) {
            activity.finish();
        }
    }

    private static void fillConferenceBean(CreateConferenceBean bean, ZLMeetingInfo meetingInfo) {
        bean.setSubject(meetingInfo.subject);
        bean.setBeginTimestamp(meetingInfo.beginTimeStamp);
        bean.setDuration(meetingInfo.duration);
        bean.setPassword(meetingInfo.password);
        bean.setHostId(meetingInfo.hostId);
        bean.setEnableHostCam(meetingInfo.enableHostCamera);
        bean.setEnableHostMic(meetingInfo.enableHostMic);
        bean.setEnableAttendeeCam(meetingInfo.enableMemberCamera);
        bean.setEnableAttendeeMic(meetingInfo.enableMemberMic);
        // A null recurrence counts as not weekly. hostName, and every member field except
        // memberID, are not sent.
        bean.setWeekly(meetingInfo.recurrence != null
                && meetingInfo.recurrence.frequency == ZLMeetingInfo.ZLMeetingFrequency.WEEKLY);
        // A null member list adds no attendees.
        if (meetingInfo.meetingMemberList != null) {
            for (ZLMeetingMember member : meetingInfo.meetingMemberList) {
                bean.addAttendee(member.memberID);
            }
        }
    }

    private static ZLMeeting toZLMeeting(ConferenceListBean bean) {
        ZLMeetingInfo meetingInfo = new ZLMeetingInfo();
        meetingInfo.subject = bean.getSubject();
        meetingInfo.beginTimeStamp = bean.getBeginTimestamp();
        meetingInfo.duration = bean.getDuration();
        meetingInfo.password = bean.getPassword();
        meetingInfo.hostId = bean.getHost().getId();
        meetingInfo.hostName = bean.getHost().getName();
        meetingInfo.enableHostCamera = bean.isHostCameraEnable();
        meetingInfo.enableHostMic = bean.isHostMicEnable();
        meetingInfo.enableMemberCamera = bean.isAttendeeCameraEnable();
        meetingInfo.enableMemberMic = bean.isAttendeeMicEnable();
        meetingInfo.meetingMemberList = new ArrayList<>();
        for (ConferenceListBean.HostBean attendee : bean.getAttendees()) {
            ZLMeetingMember member = new ZLMeetingMember();
            member.memberID = attendee.getId();
            member.memberName = attendee.getName();
            member.cellphone = attendee.getCellphone();
            meetingInfo.meetingMemberList.add(member);
        }
        // Reads always set a recurrence, INDIVIDUAL when the server bean is not weekly, so the
        // result is never null here.
        meetingInfo.recurrence = new ZLMeetingInfo.ZLMeetingRecurrence(bean.isWeekly()
                ? ZLMeetingInfo.ZLMeetingFrequency.WEEKLY : ZLMeetingInfo.ZLMeetingFrequency.INDIVIDUAL);

        ZLMeeting meeting = new ZLMeeting();
        meeting.mMeetingId = bean.getId();
        meeting.mPrivateId = bean.getId();
        meeting.mInstanceId = bean.getInstanceId();
        meeting.mStatus = bean.getStatus();
        meeting.mCanModify = bean.canModify();
        meeting.setMeetingInfo(meetingInfo);
        return meeting;
    }

    /**
     * A list query: meetings in [begin, end] (ms), a page of count of them, with a status mask
     * (1 not started, 2 in progress, 4 ended, 8 cancelled); isIncludeAll takes meetings that only
     * overlap the window.
     */
    public static class ZLQueryMeetingParams {
        private final long mBeginTimestamp;
        private final long mEndTimestamp;
        /**
         * Unless set, count, page and status are 0 and isIncludeAll is false; they are passed to
         * the query as they are.
         */
        public int count;
        public int page;
        public int status;
        public boolean isIncludeAll;

        public ZLQueryMeetingParams(long beginTimestamp, long endTimestamp) {
            mBeginTimestamp = beginTimestamp;
            mEndTimestamp = endTimestamp;
        }
    }

    public interface ZLScheduleMeetingCallback {
        void onSchedule(int code, ZLMeeting meeting);
    }

    public interface ZLEditMeetingCallback {
        void onEdit(int code, ZLMeeting meeting);
    }

    public interface ZLDeleteMeetingCallback {
        void onDelete(int code);
    }

    public interface ZLQueryMeetingListCallback {
        void onQueryMeetingList(int code, List<ZLMeeting> meetingList);
    }

    public interface ZLQueryMeetingCallback {
        void onQueryMeeting(int code, ZLMeeting meeting);
    }

    public interface ZLQueryMeetingPasswordCallback {
        void onQueryMeetingPassword(int code, String password);
    }

    public interface ZLJoinMeetingCallback {
        void onJoinMeeting(int errorCode, ZLRunningMeeting runningMeeting);
    }

    public interface ZLLeaveMeetingCallback {
        void onLeaveMeeting(int errorCode);
    }

    public interface IZLEndMeetingCallback {
        void onEndMeeting(int errorCode);
    }
}
