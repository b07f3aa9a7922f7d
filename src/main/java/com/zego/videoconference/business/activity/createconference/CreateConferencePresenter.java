/*
 * Builds create and update requests for a scheduled conference from one attendee list held in
 * memory. The constructor installs a conference listener and opens a manager context. Attendees
 * then arrive asynchronously through getSelectedMembers, getAttendees, addAttendees or
 * addAttendeeSelf, and each writes into mAttendees and pushes a count to the view.
 * createConference and updateConference read mAttendees at call time, so they must run after the
 * loads they depend on have finished. A successful create or update calls release, which frees the
 * context and removes this presenter's listener.
 */
package com.zego.videoconference.business.activity.createconference;

import com.zego.appdc.user.ZegoUserInfo;
import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.selectattendee.Attendee;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.bean.AccountInfo;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.zegosdk.bean.CreateConferenceBean;
import com.zego.zegosdk.bean.UpdateConferenceBean;
import com.zego.videoconference.model.conference.AddUserListener;
import com.zego.videoconference.model.conference.ConferenceListener;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateConferencePresenter extends BasePresenter<CreateConferenceContract.View> implements CreateConferenceContract.Presenter {
    private static final String TAG = "CreateConferencePresenter";

    /**
     * Shared by every loader and read by both request builders.
     */
    private ArrayList<Attendee> mAttendees;

    public CreateConferencePresenter(CreateConferenceContract.View view) {
        view.setPresenter(this);
        attachView(view);
        initConferenceListener();

        //创建会议再申请 context
        int seq = ZegoConferenceManager.getInstance().createContext();
        mAttendees = new ArrayList<>();
        // A non-positive seq is only logged and construction carries on. mAttendees is already
        // assigned above, so later calls never see a null list.
        if (seq <= 0) {
            Logger.printLog(TAG, "ScheduleMeetingPresenter() seq = " + seq);
        }

    }

    private void initConferenceListener() {
        ZegoConferenceManager.getInstance().setConferenceListener(new ConferenceListener() {
            @Override
            public void onCreateContext(int seq, int err) {
                Logger.printLog(TAG, "onCreateContext() onCreateContext() called with: seq = [" + seq + "], error = [" + err + "]");
            }

            @Override
            public void onFreeContext(int seq, int err) {
                Logger.printLog(TAG, "onFreeContext() onFreeContext() called with: seq = [" + seq + "], error = [" + err + "]");

            }

            @Override
            public void onCreate(int seq, int err, String conferenceId) {
                Logger.printLog(TAG, "onCreate() onCreate() called with: seq = [" + seq + "], error = [" + err + "], conferenceId = [" + conferenceId + "]");
                // Success is err == 0. release runs before the view is told, so the context is
                // freed and the listener detached first.
                boolean isSuccess = err == 0;
                if (isSuccess) {
                    release();
                    getActiveView().onCreateConferenceSuccess();

                } else {
                    getActiveView().onCreateConferenceFailed(err);
                }
            }
        });
    }


    @Override
    public void release() {
        // Frees the context opened in the constructor and clears the listener installed by
        // initConferenceListener.
        ZegoConferenceManager.getInstance().freeContext();
        ZegoConferenceManager.getInstance().setConferenceListener(null);
    }

    @Override
    public void getSelectedMembers() {
        Logger.printLog(TAG, "getSelectedMembers() ");
        //先获取之前添加过信息
        ZegoConferenceManager.getInstance().getSelectedMembers((seq, err, zegoUserInfos) -> {
            Logger.printLog(TAG, "onGetSelectedMembers() called with: seq = [" + seq + "], error = [" + err + "], zegoUserInfos = [" + zegoUserInfos + "]");
            // On success the list is rebuilt from scratch and keeps only infos whose isUser() is
            // true. For example, three infos with one non-user give two attendees and a count of
            // 2.
            if (err == 0) {
                mAttendees.clear();
                // A null or empty array still leaves the list cleared, but no count is sent to the
                // view.
                if (zegoUserInfos != null && zegoUserInfos.length > 0) {
                    for (ZegoUserInfo zegoUserInfo : zegoUserInfos) {
                        if (zegoUserInfo.isUser()) {
                            Attendee attendee = Attendee.newInstance(zegoUserInfo);
                            mAttendees.add(attendee);
                        }
                    }
                    getActiveView().updateSelectedAttendee(mAttendees.size());
                }
            } else {
                getActiveView().showError("onGetSelectedMembers", err);

            }

        });
    }

    @Override
    public void getAttendees() {
        ZegoConferenceManager.getInstance().getAttendees((seq, err, jsonResult) -> {
            Logger.printLog(TAG, "onGetAttendees() called with: seq = [" + seq + "], error = [" + err + "], jsonResult = [" + jsonResult + "]");
            // The list is cleared before err is checked, so even a failed call drops whatever was
            // loaded earlier.
            mAttendees.clear();
            if (err == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    JSONArray jsonArray = jsonObject.getJSONArray("attendees");
                    // The count comes from the JSON array length before any entry is parsed.
                    getActiveView().updateSelectedAttendee(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Only the id is read from each attendee entry.
                        long id = object.getLong("id");
                        Attendee attendee = new Attendee();
                        attendee.setId(id);
                        mAttendees.add(attendee);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error the current user is added if nothing was parsed yet. The
                    // finally block then finds a non-empty list and does not add them a second
                    // time.
                    if (mAttendees.isEmpty()) {
                        addAttendeeSelf();
                    }
                } finally {
                    // This runs on every successful response. For example, {"attendees":[]} leaves
                    // the current user as the sole attendee with a count of 1.
                    if (mAttendees.isEmpty()) {
                        addAttendeeSelf();
                    }
                }

            } else {
                // On error the view gets the code, and the current user becomes the only attendee
                // of the just-cleared list.
                getActiveView().showError("onGetAttendees", err);
                addAttendeeSelf();
            }
        });
    }

    /**
     * Appends the signed-in user's id and always reports a count of 1. Every caller here invokes
     * it only on an empty list, so 1 matches the list size.
     */
    public void addAttendeeSelf() {
        Attendee attendee = new Attendee();
        attendee.setId(ZegoEntryManager.getInstance().getCurrentAccountInfo().getUserId());
        mAttendees.add(attendee);
        getActiveView().updateSelectedAttendee(1);
    }

    @Override
    public void addAttendees(List<ConferenceListBean.HostBean> attendees) {
        // Makes one addUser call per host. Each success appends that host's id and reports the new
        // list size, so the count rises one step per callback, in whatever order the callbacks
        // arrive. Ids are appended without checking for an existing entry, and failures are only
        // logged.
        for (ConferenceListBean.HostBean attendee : attendees) {
            ZegoConferenceManager.getInstance().addUser(attendee.getId(), new AddUserListener() {
                @Override
                public void onAddUser(int seq, int err, ZegoUserInfo[] zegoUserInfos) {
                    if (err == 0) {
                        Attendee newAttendee = new Attendee();
                        newAttendee.setId(attendee.getId());
                        mAttendees.add(newAttendee);
                        getView().updateSelectedAttendee(mAttendees.size());
                    } else {
                        Logger.printLog(TAG, "onAddUser() called with: seq = [" + seq + "], error = [" + err + "], zegoUserInfos = [" + zegoUserInfos + "]");
                    }
                }
            });
        }

    }

    @Override
    public void updateConference(ConferenceListBean conferenceListBean, boolean isSave) {
        // Copies schedule, options and host from the bean into the update request. Attendees are
        // taken from mAttendees as it stands, not from the bean.
        UpdateConferenceBean update = new UpdateConferenceBean();
        update.setSubject(conferenceListBean.getSubject());
        update.setConferenceId(conferenceListBean.getId());
        update.setInstanceId(conferenceListBean.getInstanceId());
        update.setBeginTimestamp(conferenceListBean.getBeginTimestamp());
        update.setDuration(conferenceListBean.getDuration());
        update.setHostId(conferenceListBean.getHost().getId());
        update.setFlag(isSave ? 1 : 2);
        update.setPassword(conferenceListBean.getPassword());
        update.setIsWeekly(conferenceListBean.isWeekly());

        update.setEnableHostCam(conferenceListBean.isHostCameraEnable());
        update.setEnableHostMic(conferenceListBean.isHostMicEnable());
        update.setEnableAttendeeCam(conferenceListBean.isAttendeeCameraEnable());
        update.setEnableAttendeeMic(conferenceListBean.isAttendeeMicEnable());
        for (Attendee attendee : mAttendees) {
            long id = attendee.getId();
            update.addAttendee(id);
        }
        // On success release runs before the view is notified. On failure the context and listener
        // stay in place.
        ZegoConferenceManager.getInstance().updateConference(update, (seq, err) -> {
            Logger.printLog(TAG, "updateConference() seq = " + seq + ", error = " + err);
            if (err == 0) {
                release();
                getActiveView().onUpdateConferenceSuccess();
            } else {
                getActiveView().onUpdateConferenceFailed(err);
            }
        });

    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the next create
     * or update.
     */
    public List<Attendee> getCurrentAttendees() {
        return mAttendees;
    }

    @Override
    public void restoreSelectedMembers() {
        ZegoConferenceManager.getInstance().restoreSelectMembers();
    }

    @Override
    public void createConference(ConferenceListBean conferenceListBean) {
        // The host is always the signed-in account, unlike updateConference, which takes the host
        // from the bean.
        AccountInfo accountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();

        CreateConferenceBean create = new CreateConferenceBean();
        create.setSubject(conferenceListBean.getSubject());
        create.setBeginTimestamp(conferenceListBean.getBeginTimestamp());
        create.setDuration(conferenceListBean.getDuration());
        create.setPassword(conferenceListBean.getPassword());
        create.setWeekly(conferenceListBean.isWeekly());

        create.setEnableHostCam(conferenceListBean.isHostCameraEnable());
        create.setEnableHostMic(conferenceListBean.isHostMicEnable());
        create.setEnableAttendeeCam(conferenceListBean.isAttendeeCameraEnable());
        create.setEnableAttendeeMic(conferenceListBean.isAttendeeMicEnable());

        create.setHostId(accountInfo.getUserId());
        for (Attendee attendee : mAttendees) {
            long id = attendee.getId();
            create.addAttendee(id);
        }

        // A positive seq leaves the outcome to the onCreate listener set in the constructor. Zero
        // or below goes straight to onCreateConferenceFailed as the error code, so seq -1 reaches
        // the view as err -1.
        int seq = ZegoConferenceManager.getInstance().create(create);
        if (seq <= 0) {
            getActiveView().onCreateConferenceFailed(seq);
            Logger.printLog(TAG, "createConference() seq = " + seq);
        }
    }
}
