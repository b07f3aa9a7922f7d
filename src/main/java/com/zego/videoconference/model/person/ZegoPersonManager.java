/*
 * Forwards account and organisation requests to the ZegoUser and ZegoOrganization SDK singletons
 * and sends each asynchronous reply back to the listener that made that request. Each request
 * method gets a sequence number from the SDK. A number of zero or below is reported to the caller
 * at once as (-1, -1). Otherwise the listener is stored under that number in one of the three
 * SparseArrays held by ListenerInfo, and the matching handler in an inner callback class looks it
 * up, may call it, and removes it. Organisation status pushes end in onOrgChanged, which notifies
 * the current activity, and replies can only arrive after init has registered the callbacks.
 */
package com.zego.videoconference.model.person;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.zego.appdc.organization.IZegoOrganizationCallback;
import com.zego.appdc.organization.ZegoOrganization;
import com.zego.appdc.user.IZegoUserCallback;
import com.zego.appdc.user.ZegoUser;
import com.zego.appdc.user.ZegoUserInfo;
import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.zegosdk.bean.AccountInfo;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.model.CommonResponse;
import com.zego.videoconference.model.CommonResponse1;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.widget.dialog.ZegoAlertDialog;
import com.zego.zegosdk.Logger.LogDynamicProxy;
import com.zego.zegosdk.Logger.Logger;

/**
 * 有关个人信息的所有接口及相关功能
 */
public class ZegoPersonManager {
    private static final String TAG = "ZegoPersonManager";
    /**
     * 使用统一接口设置回调
     */
    ListenerInfo mListenerInfo;

    /**
     * Private, so Holder.INSTANCE is the only instance and every caller shares the same listener
     * maps and listeners.
     */
    private ZegoPersonManager() {

    }

    /**
     * The JVM initialises Holder, and so INSTANCE, on the first getInstance call, which makes
     * creation lazy and done exactly once.
     */
    private static final class Holder {
        private static final ZegoPersonManager INSTANCE = new ZegoPersonManager();
    }

    public static ZegoPersonManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The screen (the meeting screen) that handles organisation changes itself.
     */
    private OrgChangeCallback orgChangeCallback;

    /**
     * Holds one listener. A later call replaces the earlier one, and onOrgChanged uses it only
     * when the current activity is a MeetingActivity and isKickOut is false.
     */
    public void setORgChangeCallback(OrgChangeCallback orgChangeCallback) {
        this.orgChangeCallback = orgChangeCallback;
    }

    /**
     * 初始化回调
     */
    public void init() {
        // The SDK is given the object returned by LogDynamicProxy.getLogProxy for the
        // IZegoUserCallback interface, not the inner ZegoUserCallback instance itself.
        IZegoUserCallback zegoUserCallback = LogDynamicProxy.getLogProxy(new ZegoUserCallback(), IZegoUserCallback.class);
        ZegoUser.getInstance().registerCallback(zegoUserCallback);

        // Organisation replies, including the one for queryInformation, reach
        // ZegoOrganizationCallback through the object registered here.
        IZegoOrganizationCallback zegoOrganizationCallback = LogDynamicProxy.getLogProxy(new ZegoOrganizationCallback(), IZegoOrganizationCallback.class);
        ZegoOrganization.getInstance().registerCallback(zegoOrganizationCallback);
    }

    /**
     * 获取监听实例
     */
    ListenerInfo getListenerInfo() {
        // Created on first use and then reused, so request methods and SDK handlers read and write
        // the same three maps.
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    /**
     * Only onQueryInformation does any work; onGetHierarchy is empty.
     */
    private class ZegoOrganizationCallback implements IZegoOrganizationCallback {
        @Override
        public void onGetHierarchy(int seq, int errorCode, String keyForHierarchy) {

        }

        /**
         * Answers queryInformation. For example, a request that got seq 7 stored its
         * CommonResponse1 at key 7; the reply with seq 7 finds it, calls it only if
         * checkCommonError returns false for the code, and then removes key 7.
         */
        @Override
        public void onQueryInformation(int seq, int errorCode, String organization) {
            Logger.printLog(TAG, "onQueryInformation() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], s = [" + organization + "]");
            // Stays null until addCommon1Callback has stored a first listener.
            SparseArray<CommonResponse1> commonResultSparseArray = getListenerInfo().commonResponse1SparseArray;
            if (commonResultSparseArray != null) {
                CommonResponse1 commonResult = commonResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResult.onCommonResult(seq, errorCode, organization);
                }
                // Removal happens whether or not the listener was called, so each seq entry serves
                // one reply at most.
                commonResultSparseArray.remove(seq);
            }
        }
    }

    /**
     * Handlers for requests made through this class dispatch by seq to a stored listener; from
     * onGetServiceData to the end they only log.
     */
    private class ZegoUserCallback implements IZegoUserCallback {
        @Override
        public void onGetSelfInformation(int seq, int errorCode, ZegoUserInfo zegoUserInfo) {
            Logger.printLog(TAG, "onGetSelfInformation() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], zegoUserInfo = [" + zegoUserInfo + "]");
            SparseArray<ModifyInfoResult> modifyInfoResultSparseArray = getListenerInfo().modifyInfoResultSparseArray;
            if (modifyInfoResultSparseArray != null) {
                ModifyInfoResult modifyInfoResult = modifyInfoResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    modifyInfoResult.onModifyInfoResult(seq, errorCode, zegoUserInfo);
                }
                modifyInfoResultSparseArray.remove(seq);
            }
        }

        /**
         * Unlike its siblings, this handler does not consult checkCommonError, so the listener
         * registered by modifySelfName receives every error code and has to check it itself.
         */
        @Override
        public void onModifyInformation(int seq, int errorCode, ZegoUserInfo zegoUserInfo) {
            Logger.printLog(TAG, "onModifyInformation() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], zegoUserInfo = [" + zegoUserInfo + "]");
            SparseArray<ModifyInfoResult> modifyInfoResultSparseArray = getListenerInfo().modifyInfoResultSparseArray;
            if (modifyInfoResultSparseArray != null) {
                modifyInfoResultSparseArray.get(seq).onModifyInfoResult(seq, errorCode, zegoUserInfo);
                modifyInfoResultSparseArray.remove(seq);
            }
        }

        /**
         * commonResponseSparseArray is shared by checkIsSetPassword, quitFromOrganization,
         * joinOrganization and abortJoinOrganization; each stores its listener under its own seq.
         */
        @Override
        public void onCheckIsSetPassword(int seq, int errorCode) {
            Logger.printLog(TAG, "onCheckIsSetPassword() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
            SparseArray<CommonResponse> commonResultSparseArray = getListenerInfo().commonResponseSparseArray;
            if (commonResultSparseArray != null) {
                CommonResponse commonResult = commonResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResult.onCommonResult(seq, errorCode);
                }
                commonResultSparseArray.remove(seq);
            }
        }

        /**
         * Uses the same map and the same filter-then-remove steps as onGetSelfInformation, so a
         * bind listener is found only if its seq matches the reply.
         */
        @Override
        public void onBindAccount(int seq, int errorCode, ZegoUserInfo zegoUserInfo) {
            Logger.printLog(TAG, "onBindAccount() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], zegoUserInfo = [" + zegoUserInfo + "]");
            SparseArray<ModifyInfoResult> modifyInfoResultSparseArray = getListenerInfo().modifyInfoResultSparseArray;
            if (modifyInfoResultSparseArray != null) {
                ModifyInfoResult modifyInfoResult = modifyInfoResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    modifyInfoResult.onModifyInfoResult(seq, errorCode, zegoUserInfo);
                }
                modifyInfoResultSparseArray.remove(seq);
            }

        }

        /**
         * Same lookup, filter and removal as onCheckIsSetPassword, on the shared CommonResponse
         * map.
         */
        @Override
        public void onQuitFromOrganization(int seq, int errorCode) {
            Logger.printLog(TAG, "onQuitFromOrganization() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
            SparseArray<CommonResponse> commonResultSparseArray = getListenerInfo().commonResponseSparseArray;
            if (commonResultSparseArray != null) {
                CommonResponse commonResult = commonResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResult.onCommonResult(seq, errorCode);
                }
                commonResultSparseArray.remove(seq);
            }
        }

        /**
         * Delivers to the listener stored by joinOrganization under this seq, then frees the slot.
         */
        @Override
        public void onJoinOrganization(int seq, int errorCode) {
            Logger.printLog(TAG, "onJoinOrganization() called with: seq = [" + seq +
                    "], errorCode = [" + errorCode + "]");
            SparseArray<CommonResponse> commonResultSparseArray = getListenerInfo().commonResponseSparseArray;
            if (commonResultSparseArray != null) {
                CommonResponse commonResult = commonResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResult.onCommonResult(seq, errorCode);
                }
                commonResultSparseArray.remove(seq);
            }
        }

        /**
         * Delivers to the listener stored by abortJoinOrganization under this seq, then frees the
         * slot.
         */
        @Override
        public void onAbortJoinOrganization(int seq, int errorCode) {
            Logger.printLog(TAG, "onAbortJoinOrganization() called with: seq = [" + seq +
                    "], errorCode = [" + errorCode + "]");
            SparseArray<CommonResponse> commonResultSparseArray = getListenerInfo().commonResponseSparseArray;
            if (commonResultSparseArray != null) {
                CommonResponse commonResult = commonResultSparseArray.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResult.onCommonResult(seq, errorCode);
                }
                commonResultSparseArray.remove(seq);
            }
        }

        /**
         * Search results skip the seq maps and go to the single searchUserListener. It is not
         * cleared after use, so it gets every later result until it is replaced or set to null.
         */
        @Override
        public void onQueryInfo(int seq, int errorCode, ZegoUserInfo[] zegoUserInfos) {
            Logger.printLog(TAG, "onQueryInfo() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], zegoUserInfos = [" + zegoUserInfos + "]");
            if (searchUserListener != null && !ZegoApiManager.checkCommonError(errorCode)) {
                searchUserListener.onQueryInfo(seq, errorCode, zegoUserInfos);
            }
        }

        /**
         * Turns an organisation status push into a notice for the user. Only orgClosedType 2 is
         * handled, and within it only statuses 1 and 4; any other combination is logged and
         * dropped.
         */
        @Override
        public void onOrganizationStatusChange(int status, int orgClosedType) {
            Logger.printLog(TAG, "onOrganizationStatusChange() called with: status = [" + status + "], type = [" + orgClosedType + "]");
            if (orgClosedType == 2) {
                switch (status) {
                    case 1:
                        // Status 1 writes the new status into the cached AccountInfo and uses the
                        // company name already cached there.
                        AccountInfo accountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
                        accountInfo.setOrgStatus(status);
                        String orgName = accountInfo.getCompanyName();
                        onOrgChanged(status, orgName);
                        break;
                    case 4:
                        // Status 4 first fetches fresh self information. The anonymous listener
                        // runs through onGetSelfInformation, or at once with (-1, -1, null) if the
                        // request could not be sent.
                        getSelfInformation(new ModifyInfoResult() {
                            @Override
                            public void onModifyInfoResult(int seq, int errorCode, ZegoUserInfo userInfo) {
                                // On success the cached AccountInfo is updated from the reply
                                // before the change is shown, so later readers see the new company
                                // name.
                                if (errorCode == 0) {
                                    ZegoEntryManager.getInstance().getCurrentAccountInfo().update(userInfo);
                                    onOrgChanged(status, userInfo.companyName());
                                } else {
                                    // On a failed fetch the app's generic organisation string from
                                    // resources stands in for the organisation name.
                                    onOrgChanged(status, VideoConferenceApplication.getAppContext().getString(R.string.organization));
                                    Logger.printLog(TAG, "onModifyInfoResult() called with: seq = [" + seq +
                                            "], errorCode = [" + errorCode + "], userInfo = [" + userInfo + "]");
                                }
                            }
                        });
                        break;
                }
            }

        }

        /**
         * The service data string is not passed anywhere; this handler only logs the seq and code.
         */
        @Override
        public void onGetServiceData(int seq, int errorCode, String data) {
            Logger.printLog(TAG, "onGetServiceData() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
        }

        /**
         * Only logged; no listener is looked up for feedback replies.
         */
        @Override
        public void onFeedback(int seq, int errorCode) {
            Logger.printLog(TAG, "onFeedback() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
        }

        /**
         * The timeFlow string is not logged or forwarded; only the seq and code are logged.
         */
        @Override
        public void onQueryConferenceTimeFlow(int seq, int errorCode, String timeFlow) {
            Logger.printLog(TAG, "onQueryConferenceTimeFlow() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
        }

        /**
         * Only logged. The kick-off dialog in onOrgChanged depends on isKickOut and organisation
         * status, not on this callback.
         */
        @Override
        public void onKickOut(int seq, int errorCode) {
            Logger.printLog(TAG, "onKickOut() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
        }

        /**
         * The pushed message is logged and not forwarded.
         */
        @Override
        public void onMessageChange(String message) {
            Logger.printLog(TAG, "onMessageChange() called with: message = [" + message + "]");
        }
    }

    /**
     * For example, status 1 with the personal version unavailable gives true, status 1 with it
     * available gives false, and status 4 gives false either way.
     */
    public boolean isKickOut(int status) {
        return status == 1 && !ZegoPreferenceManager.getInstance().isPersonalVersionAvailable();
    }

    /**
     * Public, so it can be set directly as well as through setSearchUserListener; onQueryInfo
     * reads it when each result arrives.
     */
    public SearchUserListener searchUserListener;

    /**
     * 设置搜索联系人回调
     *
     * @param searchUserListener 搜索联系人回调
     */
    public void setSearchUserListener(SearchUserListener searchUserListener) {
        // Passing null stops delivery, because onQueryInfo checks for null before calling.
        this.searchUserListener = searchUserListener;
    }

    /**
     * 获取个人信息
     *
     * @param result 个人信息修改回调监听
     */
    public void getSelfInformation(ModifyInfoResult result) {
        // A seq of zero or below means the request was not sent. The listener is then called on
        // this thread with (-1, -1, null) and nothing is stored, so no later reply is expected.
        int seq = ZegoUser.getInstance().getSelfInformation();
        if (seq <= 0) {
            result.onModifyInfoResult(-1, -1, null);
        } else {
            addModifyInfoCallback(seq, result);
        }
    }

    /**
     * SparseArray.append stores the listener under seq and replaces any listener already held at
     * that key.
     */
    private void addModifyInfoCallback(int seq, ModifyInfoResult result) {
        //回调添加到监听集合中
        if (getListenerInfo().modifyInfoResultSparseArray == null) {
            getListenerInfo().modifyInfoResultSparseArray = new SparseArray<>();
        }
        getListenerInfo().modifyInfoResultSparseArray.append(seq, result);
    }

    /**
     * 修改个人信息
     *
     * @param name   昵称
     * @param result 个人信息修改回调监听
     */
    public void modifySelfName(String name, ModifyInfoResult result) {
        // Its reply comes through onModifyInformation, which passes nonzero error codes through to
        // this listener.
        int seq = ZegoUser.getInstance().modifySelfName(name);
        if (seq <= 0) {
            result.onModifyInfoResult(-1, -1, null);
        } else {
            addModifyInfoCallback(seq, result);
        }
    }

    /**
     * 检查是否设置密码
     *
     * @param result 通用回调监听
     */
    public void checkIsSetPassword(CommonResponse result) {
        // The reply arrives at onCheckIsSetPassword through commonResponseSparseArray; an unsent
        // request reports (-1, -1) at once.
        int seq = ZegoUser.getInstance().checkIsSetPassword();
        if (seq <= 0) {
            result.onCommonResult(-1, -1);
        } else {
            addCommonCallback(seq, result);
        }
    }

    /**
     * 绑定手机号
     * countryCode：国家代码
     * phone：电话号码
     * result：个人信息修改回调监听
     */
    public void bindCellphone(int countryCode, String phone, ModifyInfoResult result) {
        // Uses the same send-or-fail pattern and the same map as getSelfInformation.
        int seq = ZegoUser.getInstance().bindCellphone(countryCode, phone);
        if (seq <= 0) {
            result.onModifyInfoResult(-1, -1, null);
        } else {
            addModifyInfoCallback(seq, result);
        }
    }

    /**
     * 绑定邮箱
     * type：绑定类型
     * email：邮箱地址
     * result：个人信息修改回调监听
     */
    public void bindEmail(int type, String email, ModifyInfoResult result) {
        // The type value is passed to the SDK unchanged; it is not checked here.
        int seq = ZegoUser.getInstance().bindEmail(type, email);
        if (seq <= 0) {
            result.onModifyInfoResult(-1, -1, null);
        } else {
            addModifyInfoCallback(seq, result);
        }
    }

    /**
     * 绑定微信
     * code：微信授权登录成功后的验证码
     * state：随机字符串，用于校验回调
     * result：回调用户信息修改回调结果
     */
    public void bindWeChat(String code, String state, ModifyInfoResult result) {
        // The code and state strings go straight to the SDK, and the listener waits in
        // modifyInfoResultSparseArray.
        int seq = ZegoUser.getInstance().bindWeChat(code, state);
        if (seq <= 0) {
            result.onModifyInfoResult(-1, -1, null);
        } else {
            addModifyInfoCallback(seq, result);
        }
    }

    /**
     * 退出机构
     *
     * @param result 通用监听
     */
    public void quitFromOrganization(CommonResponse result) {
        // Logs the request before sending it, so the log shows the attempt even when no seq is
        // returned.
        Logger.printLog(TAG, "quitFromOrganization() called with: result = [" + result + "]");
        int seq = ZegoUser.getInstance().quitFromOrganization();
        if (seq <= 0) {
            result.onCommonResult(-1, -1);
        } else {
            addCommonCallback(seq, result);
        }
    }

    /**
     * Same lazy creation and append-by-seq as addModifyInfoCallback, but for the CommonResponse
     * map.
     */
    private void addCommonCallback(int seq, CommonResponse result) {
        //回调添加到监听集合中
        if (getListenerInfo().commonResponseSparseArray == null) {
            getListenerInfo().commonResponseSparseArray = new SparseArray<>();
        }
        getListenerInfo().commonResponseSparseArray.append(seq, result);
    }

    /**
     * 加入机构
     *
     * @param companyName 机构名称
     * @param result      通用监听
     */
    public void joinOrganization(String companyName, CommonResponse result) {
        Logger.printLog(TAG, "joinOrganization() called with: companyName = [" + companyName + "], result = [" + result + "]");
        // The reply is handled by onJoinOrganization under the returned seq.
        int seq = ZegoUser.getInstance().joinOrganization(companyName);
        if (seq <= 0) {
            result.onCommonResult(-1, -1);
        } else {
            addCommonCallback(seq, result);
        }
    }

    /**
     * 取消申请加入机构
     *
     * @param result 通用监听
     */
    public void abortJoinOrganization(CommonResponse result) {
        Logger.printLog(TAG, "abortJoinOrganization() called with: result = [" + result + "]");
        // The reply is handled by onAbortJoinOrganization under the returned seq.
        int seq = ZegoUser.getInstance().abortJoinOrganization();
        if (seq <= 0) {
            result.onCommonResult(-1, -1);
        } else {
            addCommonCallback(seq, result);
        }
    }

    /**
     * 搜索机构
     *
     * @param organizationName 机构名称
     * @param result           通用监听
     */
    public void queryInformation(String organizationName, CommonResponse1 result) {
        // Sent through ZegoOrganization rather than ZegoUser, so the reply comes to
        // ZegoOrganizationCallback; an unsent request reports a null organisation string.
        int seq = ZegoOrganization.getInstance().queryInformation(organizationName);
        if (seq <= 0) {
            result.onCommonResult(-1, -1, null);
        } else {
            addCommon1Callback(seq, result);
        }
    }

    /**
     * Fills the third map, which only onQueryInformation reads.
     */
    private void addCommon1Callback(int seq, CommonResponse1 result) {
        //回调添加到监听集合中
        if (getListenerInfo().commonResponse1SparseArray == null) {
            getListenerInfo().commonResponse1SparseArray = new SparseArray<>();
        }
        getListenerInfo().commonResponse1SparseArray.append(seq, result);
    }

    /**
     * 弹窗显示机构改变
     */
    private void onOrgChanged(int status, String orgName) {
        // The callback is shown on whichever activity is current when the status change arrives.
        // Activities that are neither BaseActivity nor MeetingActivity get no notice. The meeting
        // screen is a BaseActivity too; it takes the branch below.
        AppCompatActivity currentActivity = (AppCompatActivity) VideoConferenceApplication.getAppApplication().getCurrentActivity();
        // Non-meeting BaseActivity screens get a dialog built from the status and organisation
        // name.
        if (currentActivity instanceof BaseActivity && !(currentActivity instanceof MeetingActivity)) {
            ZegoAlertDialog.showOrgChangedDialog(currentActivity, status, orgName);
        } else if (currentActivity instanceof MeetingActivity) {
            // On the meeting screen, isKickOut picks between the kick-off path and handing the
            // status to orgChangeCallback.
            if (isKickOut(status)) {
                ((MeetingActivity) currentActivity).setAccountMultiLogin();
                // The current activity is read again when the 500 ms delay on the main looper
                // ends, so the kick-off dialog appears on whatever activity is current then, not
                // necessarily the one checked above.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        ZegoAlertDialog.showKickOffDialog((AppCompatActivity) VideoConferenceApplication.getAppApplication().getCurrentActivity(), orgName), 500);
            } else {
                // The meeting screen (registered through setORgChangeCallback) shows the change in
                // its own view.
                orgChangeCallback.onOrgChanged(status);
            }
        }
    }

    /**
     * Each map is keyed by request seq. Entries are added by the add*Callback methods and removed
     * by the SDK handlers once the reply for that seq arrives.
     */
    static class ListenerInfo {
        /**
         * 获取个人信息、修改昵称、绑定账号回调
         */
        SparseArray<ModifyInfoResult> modifyInfoResultSparseArray = null;

        /**
         * 检查是否设置密码、退出机构、加入机构、取消申请加入机构回调
         */
        SparseArray<CommonResponse> commonResponseSparseArray = null;

        /**
         * 搜索机构回调
         */
        SparseArray<CommonResponse1> commonResponse1SparseArray = null;
    }

}
