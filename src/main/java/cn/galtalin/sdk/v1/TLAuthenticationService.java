/*
 * Wraps the shared account manager from ZLSDK to log in with a token, log out, query login state
 * and forward account events, turning raw results into TLError codes and TLAuthenticationEvent
 * values. A token login that returns an account caches its name and ID as a TLMeetingMember, which
 * getMyAccount hands back until logout clears it. Login results reach the caller only through the
 * callback, after the account manager answers.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLAccountManager;
import cn.galtalin.sdk.v0.ZLSDK;

/**
 * 鉴权接口
 *
 */
public class TLAuthenticationService {
    private static final String TAG = TLAuthenticationService.class.getSimpleName();

    /**
     * Obtained once in the constructor, so every call on this instance goes to the same manager.
     */
    private ZLAccountManager mAccountManager;
    /**
     * Filled only by a login answer that carries a non-null account; a failed login with a null
     * account leaves any earlier value in place.
     */
    private TLMeetingMember mMyAccount;
    TLAuthenticationService() {
        mAccountManager = ZLSDK.getAccountManager();
    }

    /**
     * 获取我的账号信息
     *
     * @return 登录账号为自己：{@link TLMeetingMember}，未登录则返回null
     */
    public TLMeetingMember getMyAccount() {
        return mMyAccount;
    }

    /**
     * 通过 Token 登录
     *
     * @param userID 用户ID
     * @param timeStamp 时间戳
     * @param tokenString token
     * @param iTLAccountLoginCallback 回调接口
     */
    public void loginWithToken(final String userID, Long timeStamp, String tokenString, final ITLAccountLoginCallback iTLAccountLoginCallback){
        mAccountManager.loginWithToken(userID, timeStamp, tokenString, (errorCode, account) -> {
            if (account != null) {
                mMyAccount = new TLMeetingMember();
                mMyAccount.memberName = account.name;
                mMyAccount.memberID = account.id;
            }
            // Runs on every answer, with or without an account, so the caller hears the mapped
            // code; for example raw 0 becomes TLSDKSuccess.
            iTLAccountLoginCallback.onLogin(TLError.getErrorMap(errorCode));
        });
    }

    /**
     * 判断是否登录
     *
     * @return 已登录返回true，未登录返回false
     */
    public boolean isLogin(){
        // Asks the account manager directly and does not look at mMyAccount.
        return mAccountManager.isLogin();
    }

    /**
     * 登出
     */
    public void logout() {
        mAccountManager.logout();
        mMyAccount = null;
    }

    /**
     * 监听鉴权事件
     *
     * @param iTLAuthenticationListener 监听接口
     * @see ITLAuthenticationListener
     */
    public void setAuthenticationListener(ITLAuthenticationListener iTLAuthenticationListener) {
        mAccountManager.setAccountListener(event -> iTLAuthenticationListener.onAuthenticationEventNotify(fromZLAccountNotifyEvent(event)));
    }

    /////////////////////////////////////// 上为接口代码，下为实现代码 //////////////////////////////////////////

    static TLAuthenticationEvent fromZLAccountNotifyEvent(ZLAccountManager.ZLAccountNotifyEvent event) {
        // Both return statements yield the same constant, so whatever event arrives is reported as
        // TLUserLoginedOnAnotherMobileDevice.
        if (event == ZLAccountManager.ZLAccountNotifyEvent.ZLUserLoginOnAnotherMobileDevice) {
            return TLAuthenticationEvent.TLUserLoginedOnAnotherMobileDevice;
        }

        return TLAuthenticationEvent.TLUserLoginedOnAnotherMobileDevice;
    }

    /**
     * 账号登录结果回调
     */
    public interface ITLAccountLoginCallback {
        /**
         * 账号登录
         *
         * @param errorCode 错误码 {@link TLError}
         * @see TLError
         */
        void onLogin(int errorCode);
    }

    /**
     * 鉴权事件
     */
    public enum TLAuthenticationEvent {
        /**
         * 该帐号已在其他移动设备登录
         */
        TLUserLoginedOnAnotherMobileDevice;
    }

    /**
     * 鉴权事件监听
     */
    public interface ITLAuthenticationListener {
        /**
         * 收到鉴权事件通知
         *
         * @param event 事件信息
         * @see TLAuthenticationEvent
         */
        void onAuthenticationEventNotify(TLAuthenticationEvent event);
    }
}
