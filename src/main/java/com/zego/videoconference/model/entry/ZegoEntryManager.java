/*
 * Singleton front end over ZegoEntry for account entry: format checks, verification codes,
 * sign-up, password reset or change, the login variants, logout and launch parameters. Each
 * request method forwards to ZegoEntry and gets back a sequence number. A sequence of zero or less
 * makes it call the caller's listener at once with error code -1; a positive one stores the
 * listener under that sequence in a per-kind SparseArray held in ListenerInfo. The inner
 * ZegoEntryCallback, registered by init, later finds the listener by the reply's sequence, calls
 * it when ZegoApiManager.checkCommonError returns false, and removes it. onLogin also sets the
 * login flag and accountInfo that logout and uninit clear.
 */
package com.zego.videoconference.model.entry;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zego.appdc.entry.IZegoEntryCallback;
import com.zego.appdc.entry.ZegoEntry;
import com.zego.appdc.user.ZegoUser;
import com.zego.galtalin.wxapi.WeChatAuthResultCallback;
import com.zego.zegosdk.bean.AccountInfo;
import com.zego.videoconference.model.CommonResponse;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZegoEntryManager {
    /**
     * 启动方式
     * 默认启动
     */
    public static final int START_NORMAL = 0;
    /**
     * URL启动
     * uri中含有参数，需要解析类启动
     */
    public static final int START_URL = 1;
    /**
     * 小程序启动
     */
    public static final int START_MINIPROGRAM = 2;

    public static final int HISTORY_TYPE_LOGIN = 1;
    public static final int HISTORY_TYPE_UNLOGIN = 2;

    private static final String TAG = "ZegoEntryManager";


    /**
     * Checked with matches(), so the whole string must fit: word characters joined by '-', '+' or
     * '.', then '@', then word-character labels joined by '-' or '.', ending in at least one '.'
     * segment.
     */
    private static final Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * Exactly eleven digits with a non-zero first digit: 12345678901 passes, while 01234567890 and
     * any ten-digit string fail. No country code, spaces or '+' are accepted.
     */
    private static final Pattern phonePattern = Pattern.compile("^[1-9][0-9]{10}$");

    /**
     * Eight to sixteen ASCII letters and digits only, and the two lookaheads reject strings made
     * only of digits or only of letters: abcd1234 passes, 12345678 and abcdefgh fail, abc123 is
     * too short.
     */
    private static final Pattern pwdPattern1 = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    /**
     * Matched against the whole password too, so every character must be non-whitespace.
     */
    private static final Pattern pwdPattern2 = Pattern.compile("\\S+");

    /**
     * @param mail 想要验证的邮箱
     * @return true 邮箱格式正确
     */
    public static boolean isEmailValid(String mail) {

        // Callers must pass a non-null string here and in the other pattern checks, because
        // Pattern.matcher throws on null instead of returning false.
        Matcher matcher = emailPattern.matcher(mail);
        return matcher.matches();
    }

    /**
     * @param password 想要验证的密码
     * @return true 密码格式正确
     * 密码限定：1、长度限定8-16；2、字母与数字组合；
     */
    public static boolean isPasswordValid(String password) {
        // Both patterns must match the entire password for it to count as valid.
        Matcher matcher1 = pwdPattern1.matcher(password);
        Matcher matcher2 = pwdPattern2.matcher(password);
        return matcher1.matches() && matcher2.matches();
    }

    public static boolean isNameValid(String name) {
        // Valid whenever ZegoJavaUtil.strHasContent accepts the name; no length or character rules
        // are applied here.
        return ZegoJavaUtil.strHasContent(name);
    }

    /**
     * @param phone 想要验证的手机号
     * @return true 手机号格式正确
     */
    public static boolean isPhoneValid(String phone) {
        Matcher matcher = phonePattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * @param roomId 想要验证的房间号 number类型
     * @return true 房间号格式正确
     */
    public static boolean isRoomIdValid(String roomId) {
        // Long.valueOf only tests that the text parses; the value is discarded. A non-numeric or
        // null string throws NumberFormatException, which the catch logs and turns into false. A
        // parseable string is then valid only at exactly 9 characters, so 123456789 passes while
        // 12345678 and 1234567890 fail.
        try {
            @SuppressWarnings("unused")
            Long roomNumber = Long.valueOf(roomId);
            int roomIdLength = roomId.length();
            return roomIdLength == 9;
        } catch (Exception e) {
            Logger.printLog(TAG, "isRoomIdValid,: " + roomId);
            return false;
        }
    }

    /**
     * The JVM initializes Holder the first time this runs, so the single instance is built lazily
     * and only once.
     */
    public static ZegoEntryManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final ZegoEntryManager INSTANCE = new ZegoEntryManager();
    }

    /**
     * Session account parsed from onLogin's JSON; null before the first login that carries JSON,
     * and cleared by logout and uninit.
     */
    private AccountInfo accountInfo;
    public AccountInfo getCurrentAccountInfo() {
        return accountInfo;
    }
    /**
     * True only after an onLogin reply with error code 0; each later onLogin overwrites it, and
     * logout and uninit clear it.
     */
    private boolean login;

    private WeChatAuthResultCallback WeChatAuthResultCallback;


    private ZegoEntryManager() {
    }

    /**
     * Must run before any request method, since replies reach the pending listener tables only
     * through the ZegoEntryCallback registered here. Each call registers a new callback object and
     * turns ZegoEntry auto login on.
     */
    public void init() {
        Logger.printLog(TAG, "init,registerCallback: IZegoEntryCallback");
        ZegoEntryCallback zegoEntryCallback = new ZegoEntryCallback();
        ZegoEntry.getInstance().registerCallback(zegoEntryCallback);
        enableAutoLogin(true);
    }

    /**
     * Holds every pending listener table and the share link listener. It is created on first use,
     * reused for the singleton's life, and not cleared by uninit.
     */
    ListenerInfo mListenerInfo;

    ListenerInfo getListenerInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfo();
        return mListenerInfo;
    }

    /**
     * Launch parameters, plus how the app was started as one of the START_ constants. Callers read
     * both back, and uninit resets both.
     */
    private StartData startData;
    private int startSource;

    /**
     * Copies the rn, userName and org query parameters into a fresh StartData; a missing parameter
     * leaves its field null. A null uri keeps any earlier startData. startSource is not changed
     * here, so callers set it separately.
     */
    public void setStartUpUri(Uri uri) {
        if(uri!=null){
            startData = new StartData();
            startData.roomNumber = uri.getQueryParameter("rn");
            startData.userName = uri.getQueryParameter("userName");
            startData.organization = uri.getQueryParameter("org");
        }
    }
    public int getStartSource() {
        return startSource;
    }

    public void setStartSource(int startSource) {
        this.startSource = startSource;
    }

    /**
     * Passing null also resets startSource to START_NORMAL; non-null data leaves startSource as it
     * was.
     */
    public void setStartData(StartData startData){
        this.startData = startData;
        if(startData == null){
            this.startSource = START_NORMAL;
        }
    }
    public StartData getStartData() {
        return startData;
    }

    public static class StartData {
        public String roomNumber;
        public String userName;
        public String organization;
    }

    /**
     * Passes a sequence returned by a verification code request to
     * ZegoEntry.getVerifyRequestElapseTime and returns its value unchanged.
     */
    public int getSequenceTimeCount(int sequence) {
        return ZegoEntry.getInstance().getVerifyRequestElapseTime(sequence);
    }

    /**
     * Expects accountInfo to be set, because its account is handed to ZegoEntry before the field
     * is cleared. That is why accountInfo is nulled last. Video fill mode is put back to true.
     */
    public void logout() {
        Logger.printLog(TAG, "logout() called ,accountInfo nulls");
        ZegoEntryManager.getInstance().login = false;
        ZegoEntry.getInstance().logout(accountInfo.getAccount());
        ZegoPreferenceManager.getInstance().setVideoFillMode(true);
        accountInfo = null;
    }

    public boolean isLogin() {
        return login;
    }

    public void setWeChatAuthResultCallback(WeChatAuthResultCallback WeChatAuthResultCallback) {
        this.WeChatAuthResultCallback = WeChatAuthResultCallback;
    }

    public WeChatAuthResultCallback getWeChatAuthResultCallback() {
        return this.WeChatAuthResultCallback;
    }

    public void enableAutoLogin(boolean enable) {
        ZegoEntry.getInstance().enableAutoLogin(enable);
    }

    /**
     * Only one share link listener is kept, and a new one replaces the old. It is never removed
     * after a reply, so it keeps receiving every later share link result.
     */
    public void setLinkListener(ShareLinkListener shareLinkListener) {
        getListenerInfo().shareLinkListener = shareLinkListener;
    }

    /**
     * Routes each ZegoEntry reply to its waiting listener. The keyed handlers share one pattern:
     * fetch the listener stored under the reply's sequence, call it only when
     * ZegoApiManager.checkCommonError(errorCode) returns false, and remove the entry in both
     * cases. Each stored listener therefore hears at most one reply. When a table is still null
     * because no request of that kind was stored, the reply is only logged.
     */
    private class ZegoEntryCallback implements IZegoEntryCallback {
        /**
         * Ignored here; the login flag changes only through onLogin, logout and uninit.
         */
        @Override
        public void onAutoLoginStateChanged(boolean isLogin) {

        }

        @Override
        public void onAccountUpdate(String account) {
        }

        @Override
        public void onVerificationCode(int seq, int errorCode, String jsonResult) {
            Logger.printLog(TAG, "onVerificationCode() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], accountInfoJson = [" + jsonResult + "]");

            SparseArray<RequestVerifyCodeResult> requestVerifyCodeResults = getListenerInfo().requestVerifyCodeResults;
            if (requestVerifyCodeResults != null) {
                RequestVerifyCodeResult requestVerifyCodeResult = requestVerifyCodeResults.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    requestVerifyCodeResult.onRequestVerifyCodeResponse(seq, errorCode, jsonResult);
                }
                requestVerifyCodeResults.remove(seq);
            }
        }

        @Override
        public void onCheckVerificationCode(int sequence, int errorCode, int verifySequence) {
            Logger.printLog(TAG, "onCheckVerificationCode() called with: seq = [" + sequence + "], errorCode = [" + errorCode + "], verifySeq = [" + verifySequence + "]");
            SparseArray<CheckVerifyCodeResult> checkVerifyCodeResults = getListenerInfo().checkVerifyCodeResults;
            if (checkVerifyCodeResults != null) {
                CheckVerifyCodeResult checkVerifyCodeResult = checkVerifyCodeResults.get(sequence);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    checkVerifyCodeResult.onCheckVerificationCodeResponse(sequence, errorCode, verifySequence);
                }
                checkVerifyCodeResults.remove(sequence);
            }
        }

        @Override
        public void onSignUp(int sequence, int errorCode, int verifySequence, String lastActivity, String account, boolean requestLoginVerifyBeforeLogin) {
            Logger.printLog(TAG, "onSignUp() called with: seq = [" + sequence + "], errorCode = [" + errorCode + "], verifySeq = [" + verifySequence + "], jsonResult = [" + lastActivity + "], account = [" + account + "], canLogin = [" + requestLoginVerifyBeforeLogin + "]");
            SparseArray<SignUpResult> signUpResults = getListenerInfo().signUpResults;
            if (signUpResults != null) {
                SignUpResult signUpResult = signUpResults.get(sequence);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    signUpResult.onSignUpResponse(sequence, errorCode, verifySequence, lastActivity, account, requestLoginVerifyBeforeLogin);
                }
                signUpResults.remove(sequence);
            }
        }

        /**
         * Also receives replies to modifyPassword, which files its listener in the same
         * resetPasswordResults table.
         */
        @Override
        public void onResetPassword(int sequence, int errorCode, int verifySequence, String lastActivity, String account, boolean requestLoginVerifyBeforeLogin) {
            Logger.printLog(TAG, "onResetPassword() called with: seq = [" + sequence + "], errorCode = [" + errorCode + "], verifySeq = [" + verifySequence + "], jsonResult = [" + lastActivity + "], account = [" + account + "], canLogin = [" + requestLoginVerifyBeforeLogin + "]");
            SparseArray<ResetPasswordResult> resetPasswordResults = getListenerInfo().resetPasswordResults;
            if (resetPasswordResults != null) {
                ResetPasswordResult resetPasswordResult = resetPasswordResults.get(sequence);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    resetPasswordResult.onResetPasswordResponse(sequence, errorCode, verifySequence, lastActivity, account, requestLoginVerifyBeforeLogin);
                }
                resetPasswordResults.remove(sequence);
            }
        }

        /**
         * Replies to checkPassword, whose listener is a CommonResponse stored under the sequence
         * that verifyPassword returned.
         */
        @Override
        public void onVerifyPassword(int seq, int errorCode) {
            Logger.printLog(TAG, "onVerifyPassword() called with: seq = [" + seq + "], errorCode = [" + errorCode + "]");
            SparseArray<CommonResponse> checkPasswordResults = getListenerInfo().checkPasswordResults;
            if (checkPasswordResults != null) {
                CommonResponse commonResponse = checkPasswordResults.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    commonResponse.onCommonResult(seq, errorCode);
                }
                checkPasswordResults.remove(seq);
            }
        }

        @Override
        public void onLogin(int seq, int errorCode, int doubleCheckSeq, String lastActivity, String account, String jsonResult) {
            Logger.printLog(TAG, "onLogin() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], account = [" + account + "], unEncryptedJSONResult = [" + jsonResult + "]");
            Gson gson = new Gson();
            // Follows the error code of every reply, so a failed reply clears an earlier true
            // value.
            login = (errorCode == 0);
            // accountInfo is replaced whenever the reply carries JSON, even on failure; with no
            // JSON the earlier accountInfo stays. The null check below covers a parse that yields
            // no object.
            if (ZegoJavaUtil.strHasContent(jsonResult)) {
                accountInfo = gson.fromJson(jsonResult, AccountInfo.class);
                Logger.printLog(TAG, "onLogin,accountInfo: " + accountInfo);
                if (login && accountInfo != null) {
                    // The account name comes from the reply argument rather than the JSON, and is
                    // stored only on success.
                    accountInfo.setAccount(account);
                    // Preferences are per user, keyed by the user id as a string. The first
                    // successful login for a user writes video fill true there and in
                    // ZegoPreferenceManager; later logins leave the stored choice alone.
                    SharedPreferences sp = SharedPreferencesUtil.getUserSp(String.valueOf(accountInfo.getUserId()));
                    if (!SharedPreferencesUtil.hasVideoFill(sp)) {
                        SharedPreferencesUtil.setVideoFill(sp, true);
                        ZegoPreferenceManager.getInstance().setVideoFillMode(true);
                    }
                }
            }
            // Dispatch comes after the state update, so a listener that queries this manager
            // already sees the new login flag and accountInfo.
            SparseArray<LoginResult> loginResults = getListenerInfo().loginResults;
            if (loginResults != null) {
                LoginResult loginResult = loginResults.get(seq);
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    loginResult.onLoginResponse(seq, errorCode, doubleCheckSeq, lastActivity, account, jsonResult);
                }
                loginResults.remove(seq);
            }
        }

        /**
         * Not keyed by sequence: seq is ignored, the single shareLinkListener gets the result, and
         * nothing is removed afterwards.
         */
        @Override
        public void onGenerateShareLinkWithRoomNumber(int seq, int errorCode, String weblink) {
            if (getListenerInfo().shareLinkListener != null) {
                if (!ZegoApiManager.checkCommonError(errorCode)) {
                    getListenerInfo().shareLinkListener.onShareLinkGenerated(errorCode, weblink);
                }
            }

        }

    }

    /**
     * Returns ZegoEntry's sequence. Zero or less means the request did not start: the listener is
     * called at once with that sequence, error -1 and a null payload, and it is not stored.
     * Otherwise it waits in requestVerifyCodeResults until onVerificationCode brings that sequence
     * back.
     */
    public int requestMobileVerificationCode(String countryCode, String phoneNum, int requestType, RequestVerifyCodeResult requestVerifyCodeResult) {
        Logger.printLog(TAG, "requestMobileVerificationCode() called with: countryCode = [" + countryCode + "], phoneNum = [" + phoneNum + "], reqType = [" + requestType + "], requestVerifyCodeResult = [" + requestVerifyCodeResult + "]");
        int sequence = ZegoEntry.getInstance().requestMobileVerificationCode(countryCode, phoneNum, requestType);

        if (sequence <= 0) {
            requestVerifyCodeResult.onRequestVerifyCodeResponse(sequence, -1, null);
        } else {
            addRequestVerifyCodeResult(sequence, requestVerifyCodeResult);
        }
        return sequence;
    }

    /**
     * Same start-or-fail flow as the mobile request, keyed into the same table, with a mail
     * address in place of country code and number.
     */
    public int requestMailVerificationCode(String mail, int requestType, RequestVerifyCodeResult requestVerifyCodeResult) {
        Logger.printLog(TAG, "requestMailVerificationCode() called with: mail = [" + mail + "], reqType = [" + requestType + "], requestVerifyCodeResult = [" + requestVerifyCodeResult + "]");
        int sequence = ZegoEntry.getInstance().requestMailVerificationCode(mail, requestType);

        if (sequence <= 0) {
            requestVerifyCodeResult.onRequestVerifyCodeResponse(sequence, -1, null);
        } else {
            addRequestVerifyCodeResult(sequence, requestVerifyCodeResult);
        }
        return sequence;
    }

    /**
     * Shares requestVerifyCodeResults with the other code requests, so its reply also arrives
     * through onVerificationCode.
     */
    public int requestDoubleCheckLoginVerificationCode(int doubleCheckSeq, RequestVerifyCodeResult requestVerifyCodeResult) {
        Logger.printLog(TAG, "requestDoubleCheckLoginVerificationCode() called with: doubleCheckSeq = [" + doubleCheckSeq + "]");
        int sequence = ZegoEntry.getInstance().requestDoubleCheckLoginVerificationCode(doubleCheckSeq);

        if (sequence <= 0) {
            requestVerifyCodeResult.onRequestVerifyCodeResponse(sequence, -1, null);
        } else {
            addRequestVerifyCodeResult(sequence, requestVerifyCodeResult);
        }
        return sequence;
    }

    /**
     * SparseArray.append adds at the end when the key exceeds every stored key and otherwise falls
     * back to put, so a repeated sequence replaces the listener stored earlier. The other add
     * methods work the same way.
     */
    private void addRequestVerifyCodeResult(int sequence, RequestVerifyCodeResult requestVerifyCodeResult) {
        if (getListenerInfo().requestVerifyCodeResults == null) {
            getListenerInfo().requestVerifyCodeResults = new SparseArray<>();
        }
        getListenerInfo().requestVerifyCodeResults.append(sequence, requestVerifyCodeResult);
    }

    /**
     * Unlike the code requests this returns nothing. When the call cannot start, the listener gets
     * error -1 and a verifySequence of -1 at once.
     */
    public void checkVerificationCode(int verifySequence, String verificationCode, CheckVerifyCodeResult checkVerifyCodeResult) {
        Logger.printLog(TAG, "checkVerificationCode() called with: verifySeq = [" + verifySequence + "], verificationCode = [***], checkVerifyCodeResult = [" + checkVerifyCodeResult + "]");
        int sequence = ZegoEntry.getInstance().checkVerificationCode(verifySequence, verificationCode);
        if (sequence <= 0) {
            checkVerifyCodeResult.onCheckVerificationCodeResponse(sequence, -1, -1);
        } else {
            addCheckVerifyCodeResult(sequence, checkVerifyCodeResult);
        }
    }

    private void addCheckVerifyCodeResult(int sequence, CheckVerifyCodeResult checkVerifyCodeResult) {
        if (getListenerInfo().checkVerifyCodeResults == null) {
            getListenerInfo().checkVerifyCodeResults = new SparseArray<>();
        }
        getListenerInfo().checkVerifyCodeResults.append(sequence, checkVerifyCodeResult);
    }

    /**
     * Code-based sign-up. A failed start reports error -1, verifySeq -1, null strings and false to
     * the listener.
     */
    public void signUp(int verifySequence, String verificationCode, String name, String password, String email, SignUpResult signUpResult) {
        Logger.printLog(TAG, "signUp() called with: verifySeq = [" + verifySequence + "], verificationCode = [***], name = [" + name + "], password = [***], email = [" + email + "], signUpResult = [" + signUpResult + "]");
        int sequence = ZegoEntry.getInstance().signUp(verifySequence, verificationCode, name, password, email);
        if (sequence <= 0) {
            signUpResult.onSignUpResponse(sequence, -1, -1, null, null, false);
        } else {
            addSignUpResult(sequence, signUpResult);
        }
    }

    /**
     * This overload goes through signUpByWeChat but uses the same signUpResults table and onSignUp
     * reply, so the callback alone does not tell the two apart.
     */
    public void signUp(int loginSequence, int verifySequence, String password, String userName, SignUpResult signUpResult) {
        Logger.printLog(TAG, "signUp() called with: loginSeq = [" + loginSequence + "], verifySeq = [" + verifySequence + "], password = [***], userName = [" + userName + "], signUpResult = [" + signUpResult + "]");
        int sequence = ZegoEntry.getInstance().signUpByWeChat(loginSequence, verifySequence, password, userName);
        if (sequence <= 0) {
            signUpResult.onSignUpResponse(sequence, -1, -1, null, null, false);
        } else {
            addSignUpResult(sequence, signUpResult);
        }
    }

    private void addSignUpResult(int sequence, SignUpResult signUpResult) {
        if (getListenerInfo().signUpResults == null) {
            getListenerInfo().signUpResults = new SparseArray<>();
        }
        getListenerInfo().signUpResults.append(sequence, signUpResult);
    }

    /**
     * The verification code and the new password are masked in the log. The reply comes through
     * onResetPassword.
     */
    public void resetPassword(int verifySequence, String verificationCode, String password, ResetPasswordResult resetPasswordResult) {
        Logger.printLog(TAG, "resetPassword() called with: verifySeq = [" + verifySequence + "], verificationCode = [***], password = [***], resetPasswordResult = [" + resetPasswordResult + "]");
        int sequence = ZegoEntry.getInstance().resetPassword(verifySequence, verificationCode, password);
        if (sequence <= 0) {
            resetPasswordResult.onResetPasswordResponse(sequence, -1, -1, null, null, false);
        } else {
            addResetPasswordResult(sequence, resetPasswordResult);
        }
    }

    /**
     * Shares resetPasswordResults and the ResetPasswordResult type with resetPassword, so its
     * reply also arrives through onResetPassword.
     */
    public void modifyPassword(int verifySequence, String password, ResetPasswordResult resetPasswordResult) {
        Logger.printLog(TAG, "modifyPassword() called with: verifySeq = [" + verifySequence + "], password = [***], resetPasswordResult = [" + resetPasswordResult + "]");
        int sequence = ZegoEntry.getInstance().modifyPassword(verifySequence, password);
        if (sequence <= 0) {
            resetPasswordResult.onResetPasswordResponse(sequence, -1, -1, null, null, false);
        } else {
            addResetPasswordResult(sequence, resetPasswordResult);
        }
    }

    private void addResetPasswordResult(int sequence, ResetPasswordResult resetPasswordResult) {
        if (getListenerInfo().resetPasswordResults == null) {
            getListenerInfo().resetPasswordResults = new SparseArray<>();
        }
        getListenerInfo().resetPasswordResults.append(sequence, resetPasswordResult);
    }

    /**
     * Sends the password to ZegoEntry.verifyPassword and waits for onVerifyPassword. A failed
     * start calls onCommonResult(sequence, -1) at once.
     */
    public void checkPassword(String password, CommonResponse commonResponse) {
        Logger.printLog(TAG, "checkPassword() called with: password = [***], commonResponse = [" + commonResponse + "]");
        int sequence = ZegoEntry.getInstance().verifyPassword(password);
        if (sequence <= 0) {
            commonResponse.onCommonResult(sequence, -1);
        } else {
            addcheckPasswordResult(sequence, commonResponse);
        }
    }

    private void addcheckPasswordResult(int sequence, CommonResponse commonResponse) {
        if (getListenerInfo().checkPasswordResults == null) {
            getListenerInfo().checkPasswordResults = new SparseArray<>();
        }
        getListenerInfo().checkPasswordResults.append(sequence, commonResponse);
    }

    /**
     * Every login variant stores its listener in loginResults, so however the login began, onLogin
     * updates the login flag and accountInfo before calling it. This variant and doubleCheckLogin
     * return nothing; the others return the sequence.
     */
    public void login(boolean autoRegister, LoginResult loginResult) {
        Logger.printLog(TAG, "login() called with: force = [" + autoRegister + "], loginResult = [" + loginResult + "]");
        int sequence = ZegoEntry.getInstance().login(autoRegister);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
    }

    /**
     * Sends the double-check sequence and code through loginWithVerificationCode; the code is
     * masked in the log.
     */
    public int login(int doubleCheckSequence, String verificationCode, LoginResult loginResult) {
        Logger.printLog(TAG, "login() called with: verifySeq = [" + doubleCheckSequence + "], verificationCode = [***], loginResult = [" + loginResult + "]");
        int sequence = ZegoEntry.getInstance().loginWithVerificationCode(doubleCheckSequence, verificationCode);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
        return sequence;
    }

    public int login(String mail, String password, LoginResult loginResult) {
        Logger.printLog(TAG, "login() called with: mail = [" + mail + "], password = [***], loginResult = [" + loginResult + "]");
        int sequence = ZegoEntry.getInstance().loginWithMail(mail, password);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
        return sequence;
    }

    public int login(String countryCode, String phoneNum, String password, LoginResult loginResult) {
        Logger.printLog(TAG, "login() called with: countryCode = [" + countryCode + "], phoneNum = [" + phoneNum + "], password = [***], loginResult = [" + loginResult + "]");
        int sequence = ZegoEntry.getInstance().loginWithMobile(countryCode, phoneNum, password);
        // Logs a second time after the call, so the returned sequence appears next to its
        // arguments.
        Logger.printLog(TAG, "login() called with: sequence = " + sequence
                + "countryCode = [" + countryCode + "], phoneNum = [" + phoneNum + "], password = [***], loginResult = [" + loginResult + "]");
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
        return sequence;
    }

    public int loginByWechat(String wxAppId, String wxAuthCode, LoginResult loginResult) {
        Logger.printLog(TAG, "loginByWechat() called with: wxAppId = [" + wxAppId + "], wxAuthCode = [***], loginResult = [" + loginResult + "]");
        int sequence = ZegoEntry.getInstance().loginWithWeChat(wxAppId, wxAuthCode);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
        return sequence;
    }


    /**
     * Same flow as the other login calls, but without logging.
     */
    public void doubleCheckLogin(int doubleCheckSeq, String verificationCode, LoginResult loginResult) {
        int sequence = ZegoEntry.getInstance().doubleCheckLogin(doubleCheckSeq, verificationCode);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
    }

    /**
     * Token login of the public meeting API: the user id and the token handed out to that
     * account. Replies arrive through onLogin like every other login variant.
     */
    public int loginWithToken(String userId, long timeStamp, String token, LoginResult loginResult) {
        Logger.printLog(TAG, "loginWithToken() called with: userId = [" + userId + "], timeStamp = [" + timeStamp + "], token = [***], loginResult = [" + loginResult + "]");
        // The timestamp reaches ZegoEntry unchanged, and the token is masked in the log.
        int sequence = ZegoEntry.getInstance().loginWithToken(userId, timeStamp, token);
        if (sequence <= 0) {
            loginResult.onLoginResponse(sequence, -1, -1, null, null, null);
        } else {
            addLoginResult(sequence, loginResult);
        }
        return sequence;
    }

    /**
     * Single listener that setMultiLoginListener replaces; it may be null.
     */
    private Runnable multiLoginListener;

    /**
     * Told (through onMultiLogin) when this account has logged in on another phone.
     */
    public void setMultiLoginListener(Runnable multiLoginListener) {
        this.multiLoginListener = multiLoginListener;
    }

    /**
     * The AppDC reported ZegoSdkConstant.AppDCError.ANOTHER_PHONE_ALREADY_LOGIN (ZegoApiManager.onAppError).
     */
    public void onMultiLogin() {
        // Does nothing when no listener has been set.
        if (multiLoginListener != null) {
            multiLoginListener.run();
        }
    }

    /**
     * Same lazy table creation as the other add methods; a repeated sequence replaces the waiting
     * login listener.
     */
    private void addLoginResult(int sequence, LoginResult loginResult) {
        if (getListenerInfo().loginResults == null) {
            getListenerInfo().loginResults = new SparseArray<>();
        }
        getListenerInfo().loginResults.append(sequence, loginResult);
    }


    /**
     * Resets launch state, session fields and the login flag, and detaches both the ZegoEntry and
     * ZegoUser callbacks by registering null. Pending listener tables stay in place. init must run
     * again before replies can be dispatched.
     */
    public void uninit() {
        startData = null;
        startSource = START_NORMAL;
        Logger.printLog(TAG, "uninit() called,accountInfo null");
        accountInfo = null;
        login = false;
        ZegoEntry.getInstance().registerCallback(null);
        ZegoUser.getInstance().registerCallback(null);
    }

    /**
     * One table per reply kind, each mapping a request sequence to its waiting listener. A table
     * stays null until its add method first runs.
     */
    static class ListenerInfo {
        SparseArray<RequestVerifyCodeResult> requestVerifyCodeResults;
        SparseArray<CheckVerifyCodeResult> checkVerifyCodeResults;
        SparseArray<SignUpResult> signUpResults;
        SparseArray<CommonResponse> checkPasswordResults;
        SparseArray<ResetPasswordResult> resetPasswordResults;
        SparseArray<LoginResult> loginResults;
        ShareLinkListener shareLinkListener;
    }
}
