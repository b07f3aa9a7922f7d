/*
 * Wraps the ZegoConference SDK singleton. Each request method calls the SDK, gets back an int seq,
 * and often stores the caller's listener in a SparseArray keyed by that seq. ConferenceCallback,
 * registered in init, later finds the listener by seq, calls it and removes the entry. Other
 * results go to the two long-lived listeners set through setConferenceListener and
 * setSelectAttendeeListener. Most deliveries happen only when ZegoApiManager.checkCommonError
 * returns false for the error code. Two static helpers turn the JSON delivered for history and
 * conference-list requests into lists, with the history list sorted.
 */
package com.zego.videoconference.model.conference;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.appdc.conference.IZegoConferenceCallback;
import com.zego.appdc.conference.ZegoConference;
import com.zego.appdc.conference.ZegoConferenceInfo;
import com.zego.appdc.conference.ZegoConferenceQuery;
import com.zego.appdc.user.ZegoUserInfo;
import com.zego.zegosdk.bean.CreateConferenceBean;
import com.zego.zegosdk.bean.UpdateConferenceBean;
import com.zego.zegosdk.bean.HistoryConference;
import com.zego.zegosdk.bean.HistoryConferenceComparator;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ZegoConferenceManager {

    private static final String TAG = "ZegoConferenceManager";
    /**
     * Long-lived receiver for member-selection results. The results of addDepartment, removeUser,
     * removeDepartment, getDepartmentMembers and getSelectedMembersFrom reach only this listener,
     * and each setter call replaces it.
     */
    private UserSelectListener selectAttendeeListener;
    /**
     * Long-lived receiver for context creation, context freeing and conference creation. create()
     * registers nothing per request, so onCreate reaches only this listener.
     */
    private ConferenceListener conferenceListener;

    /**
     * Per-request listeners of several types share this map, keyed by seq: addUser with a
     * listener, updateConference and getAttendees store here. Each callback casts the entry to the
     * type it expects, so a seq must hold the listener type that matches its request. It is
     * created only in init.
     */
    private SparseArray<SnackListener> snackListeners;
    /**
     * Filled by getSelectedMembers(listener). In onGetSelectedMembers an entry here wins over
     * selectAttendeeListener for the same seq.
     */
    private SparseArray<SelectMemberListener> selectMemberListeners;
    /**
     * Filled by getConferenceDetail, and only for positive seqs. Created on first registration.
     */
    private SparseArray<ConferenceDetailListener> conferenceDetailListeners;
    /**
     * Filled by getPassword under whatever seq the SDK returned.
     */
    private SparseArray<PasswordListener> passwordListeners;
    /**
     * Filled only by cancel(...) for positive seqs. cancelConference leaves it untouched.
     */
    private SparseArray<CancelConferenceListener> cancelConferenceListeners;
    /**
     * One Gson shared by request serialization and handed to listeners in onGetInformation,
     * onQuery and onGetHistory.
     */
    private Gson gson = new Gson();
    /**
     * Passed to history listeners together with gson, so callers have the ordering that
     * parseHistoryToList expects.
     */
    private HistoryConferenceComparator conferenceComparator = new HistoryConferenceComparator();

    /**
     * Null until getListenerInfo first runs. Read it through getListenerInfo, never directly.
     */
    ListenerInfo mListenerInfo;
    /**
     * Groups the attend, history and query maps. Each map stays null until its add method creates
     * it.
     */
    static class ListenerInfo {
        SparseArray<AttendListener> attendListeners;
        SparseArray<HistoryListener> historyListeners;
        SparseArray<QueryListListener> queryListListeners;
    }

    /**
     * The JVM initialises Holder, and so builds INSTANCE, on the first getInstance call, which
     * gives one lazily created manager without explicit locking.
     */
    private static final class Holder {
        private static final ZegoConferenceManager INSTANCE = new ZegoConferenceManager();
    }

    public static ZegoConferenceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to get the manager. Listener maps are created
     * later, in init or on first registration.
     */
    private ZegoConferenceManager() {
    }

    /**
     * Must run before updateConference, addUser(uid, listener) or getAttendees, because
     * snackListeners is created only here and those methods append to it directly. Each call hands
     * a fresh ConferenceCallback to registerCallback and replaces snackListeners, which drops any
     * pending entries.
     */
    public void init(){
        ConferenceCallback callback = new ConferenceCallback();
        ZegoConference.getInstance().registerCallback(callback);
        snackListeners = new SparseArray<>();
    }

    /**
     * Receives the SDK results. Per-request results are looked up by seq, and the entry is removed
     * after the lookup whether or not the listener was called, so a stored listener fires at most
     * once.
     */
    private class ConferenceCallback implements IZegoConferenceCallback{

        @Override
        public void onCreateContext( int seq, int error) {
            Logger.printLog(TAG, "onCreateContext() onCreateContext() called with: seq = ["
                    + seq + "], error = [" + error + "]");
            // Context results go only to conferenceListener. With none set, the result is logged
            // and dropped.
            if (conferenceListener != null && !ZegoApiManager
                    .checkCommonError(error)) {
                conferenceListener.onCreateContext(seq, error);
            }
        }

        @Override
        public void onFreeContext(int seq, int error) {
            Logger.printLog(TAG, "onFreeContext() onFreeContext() called with: seq = ["
                    + seq + "], error = [" + error + "]");
            if (conferenceListener != null && !ZegoApiManager
                    .checkCommonError(error)) {
                conferenceListener.onFreeContext(seq, error);
            }
        }

        @Override
        public void onAddDepartment(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onAddDepartment() onAddDepartment() called with: "
                    + "seq = [" + seq + "], error = [" + errorCode +
                    "], zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");
            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(errorCode)) {
                selectAttendeeListener.onAddDepartment(seq, errorCode, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onAddUser(int seq, int errorCode, ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onAddUser() onAddUser() called with: "
                    + "seq = [" + seq + "], error = [" + errorCode +
                    "], zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");

            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(errorCode)) {
                selectAttendeeListener.onAddUser(seq, errorCode, zegoMemberSelectedInfos);
            }
            // The add fans out. selectAttendeeListener sees every add, and a listener registered
            // by addUser(uid, listener) is also called for its own seq, here without the common
            // error check, then removed.
            if (snackListeners != null) {
                SnackListener listener = snackListeners.get(seq);
                if (listener != null) {
                    ((AddUserListener)listener).onAddUser(seq, errorCode, zegoMemberSelectedInfos);
                    snackListeners.remove(seq);
                }
            }
        }

        @Override
        public void onRemoveDepartment(int seq, int errorCode,
                                       ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onDeleteDepartment() onDeleteDepartment() called with: "
                    + "seq = [" + seq + "], error = [" + errorCode +
                    "], zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");
            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(errorCode)) {
                selectAttendeeListener.onDeleteDepartment(seq, errorCode, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onRemoveUser(int seq, int errorCode,
                                 ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onDeleteUser() onDeleteUser() called with: "
                    + "seq = [" + seq + "], error = [" + errorCode +
                    "], zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");

            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(errorCode)) {
                selectAttendeeListener.onDeleteUser(seq, errorCode, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onGetSelectedMembers(int seq, int error, ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onGetSelectedMembers() onGetSelectedMembers() called with: "
                    + "seq = [" + seq + "], error = [" + error + "], "
                    + "zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");
            // A listener registered through getSelectedMembers(listener) consumes the result and
            // returns early, so selectAttendeeListener never hears about that seq.
            if (selectMemberListeners != null) {
                SelectMemberListener listener = selectMemberListeners.get(seq);
                if (listener != null) {
                    if (!ZegoApiManager.checkCommonError(error)) {
                        listener.onGetSelectedMembers(seq, error, zegoMemberSelectedInfos);
                    }
                    selectMemberListeners.remove(seq);
                    return;
                }
            }

            // Results of getSelectedMembers() without a listener, or for any unregistered seq,
            // land here. This path skips checkCommonError, so error codes are passed through too.
            if (selectAttendeeListener != null) {
                selectAttendeeListener.onGetSelectedMembers(seq, error, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onGetDepartmentMembers(int seq, int errorCode,
                                           ZegoUserInfo[] zegoMemberSelectedInfos) {
            Logger.printLog(TAG, "onGetDepartmentMembers() onGetDepartmentMembers() called with: "
                    + "seq = [" + seq + "], error = [" + errorCode +
                    "], zegoMemberSelectedInfos = [" + zegoMemberSelectedInfos + "]");
            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(errorCode)) {
                selectAttendeeListener.onGetDepartmentMembers(seq, errorCode, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onGetAttendees(int seq, int errorCode, String jsonResult) {
            Logger.printLog(TAG, "onGetAttendees() onGetAttendees() called with: seq = "
                    + "[" + seq + "], error = [" + errorCode + "], jsonResult = [" + jsonResult
                    + "]");
            // Looks up the entry stored by getAttendees and casts it to AttendeesListener.
            SnackListener listener = snackListeners.get(seq);
            if (listener != null) {
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    ((AttendeesListener)listener).onGetAttendees(seq, errorCode, jsonResult);
                }
                snackListeners.remove(seq);
            }
        }

        @Override
        public void onCreate(int seq, int error, String conferenceId) {
            Logger.printLog(TAG, "onCreate() onCreate() called with: seq = [" + seq
                    + "], error = [" + error + "], conferenceId = [" + conferenceId + "]");
            // Conference creation reports only through conferenceListener, which gets the new
            // conferenceId together with the seq that create() returned.
            if (conferenceListener != null && !ZegoApiManager
                    .checkCommonError(error)) {
                conferenceListener.onCreate(seq, error, conferenceId);
            }
        }

        @Override
        public void onGetInformation(int seq, int error, String jsonResult) {
            Logger.printLog(TAG, "onGetInformation() onGetInformation() called with: "
                    + "seq = [" + seq + "], error = [" + error + "], jsonResult = [" + jsonResult + "]");

            // The listener receives the shared gson together with the raw jsonResult.
            if (conferenceDetailListeners != null) {
                ConferenceDetailListener listener = conferenceDetailListeners.get(seq);
                if (listener != null) {
                    if (!ZegoApiManager.checkCommonError(error)) {
                        listener.onGetInformation(seq, error, gson, jsonResult);
                    }
                    conferenceDetailListeners.remove(seq);
                }
            }
        }

        @Override
        public void onUpdate(int seq, int error) {
            Logger.printLog(TAG, "onUpdate() onUpdate() called with: seq = [" + seq
                    + "], error = [" + error + "]");
            // Casts the snackListeners entry that updateConference stored for this seq.
            UpdateListener listener = (UpdateListener)snackListeners.get(seq);

            if (!ZegoApiManager.checkCommonError(error)) {
                listener.onUpdate(seq, error);
            }
            snackListeners.remove(seq);
        }

        @Override
        public void onAttend(int seq, int error, ZegoConferenceInfo conferenceInfo,
                             String agrResult) {
            // Entries come from Attend, and only for positive seqs. getListenerInfo creates the
            // holder if this runs before any registration.
            SparseArray<AttendListener> attendListeners = getListenerInfo().attendListeners;
            if (attendListeners != null) {
                AttendListener listener = attendListeners.get(seq);
                if (!ZegoApiManager.checkCommonError(error)) {
                    listener.onAttend(seq, error, conferenceInfo, agrResult);
                }
                attendListeners.remove(seq);
            }
        }

        @Override
        public void onQuery(int seq, int error, String jsonResult) {
            Logger.printLog(TAG, "onQuery() onQuery() called with: seq = [" + seq
                    + "], error = [" + error + "], jsonString = [" + jsonResult + "]");

            // Filled by queryConferenceList for positive seqs. The listener gets gson plus the raw
            // JSON, the same inputs parseConferenceToList takes.
            SparseArray<QueryListListener> queryListListeners = getListenerInfo().queryListListeners;
            if (queryListListeners != null) {
                QueryListListener listener = queryListListeners.get(seq);
                // the listener is notified whatever the common error check says
                ZegoApiManager.checkCommonError(error);
                listener.onQuery(seq, error, gson, jsonResult);

                queryListListeners.remove(seq);
            }
        }

        @Override
        public void onCancel(int seq, int error) {
            Logger.printLog(TAG, "onCancel() onCancel() called with: seq = [" + seq
                    + "], error = [" + error + "]");

            // Only cancel(...) registers here. A seq from cancelConference has no entry, so its
            // result is only logged.
            if (cancelConferenceListeners != null) {
                CancelConferenceListener listener = cancelConferenceListeners.get(seq);
                if (listener != null) {
                    if (!ZegoApiManager.checkCommonError(error)) {
                        listener.onCancel(seq, error);
                    }
                    cancelConferenceListeners.remove(seq);
                }
            }
        }

        @Override
        public void onGetPassword(int seq, int error, String password) {
            Logger.printLog(TAG, "onGetPassword() onGetPassword() called with: seq = ["
                    + seq + "], error = [" + error + "]");

            // The password is left out of the log line above and reaches only the listener stored
            // by getPassword.
            if (passwordListeners != null) {
                PasswordListener listener = passwordListeners.get(seq);
                if (listener != null) {
                    if (!ZegoApiManager.checkCommonError(error)) {
                        listener.onGetPassword(seq, error, password);
                    }
                    passwordListeners.remove(seq);
                }
            }
        }

        @Override
        public void onGetSelectedMembersFrom(int seq, int error,
                                             ZegoUserInfo[] zegoMemberSelectedInfos) {
            // Answers getSelectedMembersFrom. No per-request map is used.
            if (selectAttendeeListener != null && !ZegoApiManager
                    .checkCommonError(error)) {
                selectAttendeeListener.onGetSelectedMembersFrom(seq,
                        error, zegoMemberSelectedInfos);
            }
        }

        @Override
        public void onGetHistory(int seq, String jsonResult) {
            // History results carry no error code, so there is no common error check here. The
            // listener gets the raw JSON with gson and conferenceComparator, matching the
            // parameters of parseHistoryToList.
            SparseArray<HistoryListener> historyListeners = getListenerInfo().historyListeners;
            if (historyListeners != null) {
                HistoryListener listener = historyListeners.get(seq);
                listener.onGetHistory(seq, jsonResult, gson, conferenceComparator);
                historyListeners.remove(seq);
            }

        }

        @Override
        public void onSaveSelectedMembers(int seq, int error) {
            // Answers saveSelectMembers. The result is only logged.
            Logger.printLog(TAG, "onSaveSelectedMembers() called with: seq = [" + seq + "], error = [" + error + "]");
        }

        @Override
        public void onRestoreSelectedMembers(int seq, int error, ZegoUserInfo[] zegoUserInfos) {
            Logger.printLog(TAG, "onRestoreSelectedMembers() called with: seq = [" + seq + "], error = [" + error
                    + "], zegoUserInfos = [" + zegoUserInfos + "]");
            // Restored members are only counted in the log and nothing is forwarded. A non-zero
            // error logs nothing beyond the line above.
            if (error == 0) {
                if (zegoUserInfos == null || zegoUserInfos.length <= 0) {
                    Logger.printLog(TAG, "onRestoreSelectedMembers() 0 members");
                } else {
                    Logger.printLog(TAG, "onRestoreSelectedMembers() members = " + zegoUserInfos.length);
                }
            }
        }
    }

    /**
     * Creates the holder on first use and returns the same one afterwards.
     */
    ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    /**
     * when attend conference,we need conference room id and conference password
     */
    public void Attend(String conferenceId,String pwd,boolean isMuteVideo,AttendListener attendListener){
        Logger.printLog(TAG, "Attend() called with: conferenceId = [" + conferenceId
                + "] recording = " + isMuteVideo);
        int seq = ZegoConference.getInstance().attend(conferenceId,pwd,isMuteVideo);
        // A non-positive seq means no request is pending. The listener is told at once and nothing
        // is stored. Example: attend returns 0, so onAttend(0, -1, null, null) is called
        // synchronously.
        if (seq <= 0) {
            attendListener.onAttend(seq, -1,null,null);
        } else {
            // A positive seq is stored so that onAttend can find this listener when the SDK
            // answers.
            addAttendConferenceRoomListener(seq,attendListener);
        }
    }

    /**
     * get the history of conference list
     */
    public void getHistory(HistoryListener historyListener){
        Logger.printLog(TAG, "getHistory() called with: historyListener = ["
                + historyListener + "]");

        int seq = ZegoConference.getInstance().getHistory();

        // Same rule as Attend: on a non-positive seq the listener gets null JSON synchronously and
        // nothing is stored.
        if (seq <= 0) {
            historyListener.onGetHistory(seq, null, gson, conferenceComparator);
        } else {
            addHistoryListener(seq, historyListener);
        }
    }

    /**
     * remove a conference history
     */
    public void removeHistoryRecord(String json) {
        // The JSON is passed through unchanged, and the return value is discarded without
        // registering a listener.
        ZegoConference.getInstance().removeHistoryRecord(json);
    }

    private void addAttendConferenceRoomListener(int seq,AttendListener listener){
        // The map is created on first use. SparseArray.append is cheapest when seq is larger than
        // every stored key and otherwise acts like put.
        if (getListenerInfo().attendListeners == null){
            getListenerInfo().attendListeners = new SparseArray<>();
        }
        getListenerInfo().attendListeners.append(seq,listener);
    }

    private void addHistoryListener(int seq,HistoryListener listener){
        if (getListenerInfo().historyListeners == null){
            getListenerInfo().historyListeners = new SparseArray<>();
        }
        getListenerInfo().historyListeners.append(seq,listener);
    }

    /**
     * query the conference list
     */
    public void queryConferenceList(ZegoConferenceQuery columnQuery
            , QueryListListener listener) {
        Logger.printLog(TAG, "queryConferenceList called");
        int seq = ZegoConference.getInstance().query(columnQuery);
        // On failure the listener gets seq -1 and error -1 with null JSON, not the seq that query
        // returned.
        if (seq <= 0) {
            listener.onQuery(-1, -1, gson, null);
        } else {
            addQueryListListener(seq, listener);
        }
    }

    private void addQueryListListener(int seq, QueryListListener listener) {
        if (getListenerInfo().queryListListeners == null) {
            getListenerInfo().queryListListeners = new SparseArray<>();
        }
        getListenerInfo().queryListListeners.append(seq, listener);
    }

    /**
     * set the select listener
     */
    public void setSelectAttendeeListener(UserSelectListener selectAttendeeListener) {
        // Replaces any earlier listener. Passing null stops these callbacks, since each one checks
        // for null.
        this.selectAttendeeListener = selectAttendeeListener;
    }

    public void setConferenceListener(ConferenceListener conferenceListener) {
        // Replaces any earlier listener. Null stops context and creation results from being
        // delivered.
        this.conferenceListener = conferenceListener;
    }

    /**
     * create a context of conference service
     */
    public int createContext() {
        // Returns the SDK seq. The outcome arrives in onCreateContext on conferenceListener.
        return ZegoConference.getInstance().createContext();
    }

    /**
     * free the context of conference service
     */
    public int freeContext() {
        // Returns the SDK seq. The outcome arrives in onFreeContext on conferenceListener.
        return ZegoConference.getInstance().freeContext();
    }

    /**
     * create a conference
     */
    public int create(CreateConferenceBean bean) {
        // The bean is serialized with the shared gson, so the JSON field names follow the bean's
        // Gson mapping.
        String json = gson.toJson(bean);
        Logger.printLog(TAG, "create() conferenceJson = " + json);

        // The seq is returned so that the caller can match it with the conferenceId given to
        // conferenceListener.onCreate.
        int seq = ZegoConference.getInstance().create(json);

        return seq;
    }

    /**
     * update a conference
     */
    public int updateConference(UpdateConferenceBean updateBean, UpdateListener updateListener) {
        String json = gson.toJson(updateBean);

        Logger.printLog(TAG, "updateConference() conferenceJson = " + json);

        int seq = ZegoConference.getInstance().update(json);
        // Stored under whatever seq update returns, with no positivity check. onUpdate casts this
        // entry back to UpdateListener.
        snackListeners.append(seq, updateListener);
        return seq;
    }


    /**
     * add a user to current select member list
     */
    public int addUser(long uid, AddUserListener addUserListener) {
        Logger.printLog(TAG, "addUser() called with: userId = [" + uid
                + "], listener = [" + addUserListener + "]");
        int seq = ZegoConference.getInstance().addUser(uid);
        // Stored so that onAddUser calls this listener in addition to selectAttendeeListener for
        // the same result.
        snackListeners.append(seq, addUserListener);
        return seq;
    }

    /**
     * cancel a conference
     */
    public int cancel(String conferenceId, String instanceId, int type,
                      CancelConferenceListener listener) {

        int seq = ZegoConference.getInstance().cancel(conferenceId, instanceId, type);

        Logger.printLog(TAG, "cancel() called with: conferenceId = [" + conferenceId
                + "], instanceId = [" + instanceId + "], flag = [" + type
                + "], listener = [" + listener + "]");

        // Only positive seqs are registered. Otherwise the caller gets the seq back and this
        // listener is never called.
        if (seq > 0) {
            if (cancelConferenceListeners == null) {
                cancelConferenceListeners = new SparseArray<>();
            }
            cancelConferenceListeners.append(seq, listener);
        }
        return seq;
    }

    /**
     * get a join information of a conference
     */
    public int getConferenceDetail(String conferenceId, String instanceId,
                                   ConferenceDetailListener getConferenceDetailListener) {
        Logger.printLog(TAG, "getConferenceDetail() called with: conferenceId = ["
                + conferenceId + "], instanceId = [" + instanceId + "]" +
                ", listener = [" + getConferenceDetailListener + "]");
        int seq = ZegoConference.getInstance().getInformation(conferenceId, instanceId);
        if (seq > 0) {
            if (conferenceDetailListeners == null) {
                conferenceDetailListeners = new SparseArray<>();
            }
            conferenceDetailListeners.append(seq, getConferenceDetailListener);
        } else {
            // On a non-positive seq the listener is called at once with error -1 and an empty JSON
            // string.
            getConferenceDetailListener.onGetInformation(seq, -1, gson, "");
        }
        return seq;
    }

    public int getPassword(String conferenceId, String instanceId,
                           PasswordListener listener) {
        int seq = ZegoConference.getInstance().getPassword(conferenceId, instanceId);
        // The listener is stored under the returned seq even when that seq is not positive.
        if (passwordListeners == null) {
            passwordListeners = new SparseArray<>();
        }
        passwordListeners.append(seq, listener);
        return seq;
    }

    /**
     * add a user to select member list
     */
    public int addUser(long uid) {
        // Without a listener, the result of this add reaches only selectAttendeeListener through
        // onAddUser.
        int seq = ZegoConference.getInstance().addUser(uid);
        Logger.printLog(TAG, "addUser() called with: userId = [" + uid + "], + seq = " + seq);
        return seq;
    }

    /**
     * add a department to select member list
     */
    public int addDepartment(long dep) {
        // The result arrives in onAddDepartment on selectAttendeeListener. The same holds for
        // removeUser, removeDepartment and getDepartmentMembers below through their matching
        // callbacks.
        return ZegoConference.getInstance().addDepartment(dep);
    }
    /**
     * remove a user from select member list
     */
    public int removeUser(long uid) {
        return ZegoConference.getInstance().removeUser(uid);
    }

    /**
     * remove a department from select member list
     */
    public int removeDepartment(long dep) {
        return ZegoConference.getInstance().removeDepartment(dep);
    }

    /**
     * get the members of current select list
     */
    public int getSelectedMembers() {
        // Without a listener, the result goes to selectAttendeeListener through the fallback in
        // onGetSelectedMembers.
        return ZegoConference.getInstance().getSelectedMembers();
    }

    /**
     * get the members of current select list
     */
    public int getSelectedMembers(SelectMemberListener getMemberListener) {
        Logger.printLog(TAG, "getSelectedMembers() called with: listener = [" + getMemberListener + "]");
        int seq = ZegoConference.getInstance().getSelectedMembers();
        Logger.printLog(TAG, "getSelectedMembers() seq = " + seq);
        if (selectMemberListeners == null) {
            selectMemberListeners = new SparseArray<>();
        }
        // Registered under the returned seq, so onGetSelectedMembers delivers to this listener
        // instead of selectAttendeeListener.
        selectMemberListeners.append(seq, getMemberListener);
        return seq;
    }

    /**
     * get the members of a department
     */
    public int getDepartmentMembers(long departmentId) {
        return ZegoConference.getInstance().getDepartmentMembers(departmentId);
    }

    /**
     * get the members of a conference
     */
    public int getAttendees(AttendeesListener attendeesListener) {
        int seq = ZegoConference.getInstance().getAttendees();
        // Stored in snackListeners, where onGetAttendees casts it to AttendeesListener.
        snackListeners.append(seq, attendeesListener);
        return seq;
    }

    public int getSelectedMembersFrom(ZegoUserInfo[] zegoUserInfos) {
        // The result arrives in onGetSelectedMembersFrom on selectAttendeeListener.
        return ZegoConference.getInstance().getSelectedMembersFrom(zegoUserInfos);
    }


    public int saveSelectMembers() {
        // The outcome arrives in onSaveSelectedMembers, which only logs it.
        int seq = ZegoConference.getInstance().saveSelectedMembers();
        Logger.printLog(TAG, "saveSelectMembers() seq = " + seq);
        return seq;
    }

    public int restoreSelectMembers() {
        // The outcome arrives in onRestoreSelectedMembers, which only logs the member count.
        int seq = ZegoConference.getInstance().restoreSelectedMembers();
        Logger.printLog(TAG, "restoreSelectMembers() seq = " + seq);
        return seq;
    }

    public int cancelConference(String conferenceId, String instanceId, int type) {
        // Unlike cancel(...), no listener is stored, so the outcome reaches onCancel with no entry
        // to call.
        return ZegoConference.getInstance().cancel(conferenceId, instanceId, type);
    }


    /**
     * parse the history data
     * @param changedJson give the data
     * @return List of history conference
     */
    public static List<HistoryConference> parseHistoryToList(String changedJson
            , Gson gson, Comparator<HistoryConference> comparator){
        // Starts empty, so input rejected by strHasContent returns an empty list, never null.
        List<HistoryConference> conferenceList = new ArrayList<>();

        if (ZegoJavaUtil.strHasContent(changedJson)) {
            JsonParser parser = new JsonParser();
            JsonElement obj = parser.parse(changedJson);
            // The root must be a JSON object. Gson's getAsJsonObject throws for an array or a
            // primitive.
            JsonObject object = obj.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Each value is JSON text held inside a string, so it is decoded a second time
                // into a HistoryConference. Keys are ignored. Example: {"k1": "<json>", "k2":
                // "<json>"} yields two entries.
                String json = entry.getValue().getAsString();
                HistoryConference conference = gson.fromJson(json, HistoryConference.class);

                conferenceList.add(conference);
            }
            // The final order comes only from the comparator, not from the key order of the input.
            Collections.sort(conferenceList, comparator);
        }
        return conferenceList;
    }

    /**
     * parse the conference data
     * @param changedJson give the data
     * @return List of ConferenceListBean
     */
    public static List<ConferenceListBean> parseConferenceToList(String changedJson,Gson gson){
        // Starts empty, so input rejected by strHasContent returns an empty list.
        List<ConferenceListBean> conferenceList = new ArrayList<>();

        if (ZegoJavaUtil.strHasContent(changedJson)) {
            JsonParser parser = new JsonParser();
            JsonElement obj = parser.parse(changedJson);
            JsonObject jsonObject = obj.getAsJsonObject();

            // Without a conference_list key the list stays empty. Other top-level keys are
            // ignored.
            if (jsonObject.has("conference_list")) {
                JsonElement element = jsonObject.get("conference_list");
                // Gson returns null for a JSON null value, and the null check below skips that
                // case.
                ConferenceListBean[] conferenceInfo = gson.fromJson(element,ConferenceListBean[].class);
                if (conferenceInfo != null){
                    // Copies the beans in array order. No sorting is applied here.
                    for (int i = 0; i < conferenceInfo.length;i++){
                        conferenceList.add(conferenceInfo[i]);
                    }
                }
            }
        }
        return conferenceList;
    }
}
