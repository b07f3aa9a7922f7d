package cn.galtalin.sdk.v0;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.utils.ZegoJavaUtil;

/**
 * The account side of the meeting API, over the app's sign-in manager (ZegoEntryManager).
 */
public class ZLAccountManager {

    ZLAccountManager() {
    }

    /**
     * Logs in with a user id and the token handed out to that account. The callback gets the
     * sign-in service's code and, on success, the account (from the login reply's JSON).
     */
    public void loginWithToken(String userId, Long timeStamp, String token, ZLLoginCallback callback) {
        ZegoEntryManager.getInstance().loginWithToken(userId, timeStamp, token,
                (sequence, errorCode, doubleCheckSequence, lastActivity, loginAccount, accountInfoJson) -> {
                    ZLAccount account = null;
                    if (errorCode == 0 && ZegoJavaUtil.strHasContent(accountInfoJson)) {
                        account = new Gson().fromJson(accountInfoJson, ZLAccount.class);
                    }
                    callback.onLogin(errorCode, account);
                });
    }

    public boolean isLogin() {
        return ZegoEntryManager.getInstance().isLogin();
    }

    public void logout() {
        ZegoEntryManager.getInstance().logout();
    }

    /**
     * The listener hears ZLUserLoginOnAnotherMobileDevice when the sign-in service reports that
     * this account has logged in on another phone.
     */
    public void setAccountListener(ZLAccountListener listener) {
        ZegoEntryManager.getInstance().setMultiLoginListener(
                () -> listener.onAccountNotify(ZLAccountNotifyEvent.ZLUserLoginOnAnotherMobileDevice));
    }

    /**
     * The logged-in account: its user id and name.
     */
    public static class ZLAccount {
        @SerializedName("user_id")
        public long id;
        public String name;
    }

    public interface ZLLoginCallback {
        void onLogin(int errorCode, ZLAccount account);
    }

    public interface ZLAccountListener {
        void onAccountNotify(ZLAccountNotifyEvent event);
    }

    public enum ZLAccountNotifyEvent {
        ZLUserLoginOnAnotherMobileDevice
    }
}
