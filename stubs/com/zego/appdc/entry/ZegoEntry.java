/*
 * Stand-in for the closed platform SDK (com.zego.appdc.entry): ZegoEntry, the sign-in service.
 * Accounts live in memory (StandInDirectory). It issues 6-digit verification codes (logged with
 * android.util.Log, tag "ZegoEntry") and checks them, signs up by phone or e-mail, logs in by
 * password, by code, by WeChat auth code and by token, resets and changes passwords, and logs
 * the last session in again through login(boolean) while auto-login is on.
 * The setting entry.inactive_accounts names accounts that an organisation's administrator made
 * and their owners have not activated yet (';'-separated e-mails, or phones as "+86 13800000000").
 * A password login to one answers 10013 and sends the activation code (type 2) under the login's
 * sequence; checkVerificationCode then resetPassword(that sequence, null, password) activate it.
 *
 * Every request returns a positive sequence at once and answers on the main thread with it.
 * Two deliberate exceptions follow the callers (LoginPresenter): a login that needs the second
 * step answers 10010 with its own sequence as the double-check handle, and
 * requestDoubleCheckLoginVerificationCode(handle) returns that same handle.
 *
 * Verification code types: 1 sign-up (phone/e-mail must be free), 2 reset password or activate
 * (must be registered), 4 code login (must be registered), 0x20 WeChat bind phone (answers
 * {"activated":true} when the phone already has an account).
 * Errors (see ZegoError.AppDC): 1 no session, 3 wrong code, 4 bad parameter, 5 no such user,
 * 6/7 phone/e-mail taken, 8/9 phone/e-mail not registered, 17 WeChat not bound (extended data
 * {"skip_bind_cellphone":true,"name":..}), 18 no password set, 10002 bad new password, 10003 wrong
 * password, 10006 wrong login code, 10008 unknown or used verification, 10010 second step needed
 * (extended data {"cellphone":..}; only with entry.double_check_login=true; the second-step code
 * is sent with it), 10013 account not activated, 10015 phone bound to another WeChat, 10016 bad
 * token or password session. Sign-up by WeChat onto an existing phone account answers 12.
 *
 * The account JSON handed to onLogin: {"user_id":long,"name","account","country_code",
 * "cellphone","email","company_id":long,"company_name","org_status":int,"has_password":bool,
 * "token"}; the lastActivity argument of onLogin/onSignUp/onResetPassword carries the user id.
 */
package com.zego.appdc.entry;

import android.util.Log;

import com.google.gson.JsonObject;
import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;
import com.zego.appdc.StandInDirectory.Account;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ZegoEntry {

    private static final String TAG = "ZegoEntry";
    private static final ZegoEntry INSTANCE = new ZegoEntry();

    private static final int TYPE_SIGN_UP = 1;
    private static final int TYPE_RESET_PASSWORD = 2;
    private static final int TYPE_CODE_LOGIN = 4;
    private static final int TYPE_WECHAT_BIND_PHONE = 0x20;
    private static final int TYPE_DOUBLE_CHECK = 0;

    private static final int NO_SESSION = 1;
    private static final int CODE_FAILED = 3;
    private static final int ERROR_PARAM = 4;
    private static final int USER_NOT_EXIST = 5;
    private static final int PHONE_ALREADY_EXISTED = 6;
    private static final int EMAIL_ALREADY_EXISTED = 7;
    private static final int PHONE_NOT_REGISTERED = 8;
    private static final int EMAIL_NOT_REGISTERED = 9;
    private static final int REPLACE_BIND = 12;
    private static final int ACCOUNT_NOT_BIND_WX = 17;
    private static final int ACCOUNT_NO_PWD = 18;
    private static final int RESET_PWD_FAILED = 10002;
    private static final int LOGIN_FAILED = 10003;
    private static final int LOGIN_CODE_ERROR = 10006;
    private static final int INVALID_CODE_SESSION = 10008;
    private static final int NEED_FURTHER_VERIFY = 10010;
    private static final int ACCOUNT_NOT_ACTIVATED = 10013;
    private static final int PHONE_BIND_WX_ALREADY = 10015;
    private static final int INVALID_SESSION = 10016;

    private static final String WECHAT_DEFAULT_NAME = "WeChat user";

    /** One issued verification code. */
    private static final class Verification {
        int type;
        String countryCode;
        String cellphone;
        String email;
        String code;
        long issuedAt;
        boolean checked;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Verification> verifications = new HashMap<>();
    /** Login sequence (the double-check handle) to the account waiting for its second step. */
    private final Map<Integer, Account> doubleChecks = new HashMap<>();
    /** WeChat login sequence to the WeChat user still to be bound or signed up. */
    private final Map<Integer, String> weChatPending = new HashMap<>();
    /** Sequences of successful verifyPassword calls, accepted by modifyPassword. */
    private final Set<Integer> verifiedPasswords = new HashSet<>();
    /** Accounts made from entry.inactive_accounts and not activated yet. */
    private final Set<Account> inactive = new HashSet<>();

    private IZegoEntryCallback callback;
    private boolean autoLogin;

    private ZegoEntry() {
    }

    public static ZegoEntry getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoEntryCallback callback) {
        this.callback = callback;
    }

    public void enableAutoLogin(boolean enable) {
        autoLogin = enable;
    }

    /**
     * Seconds since the code of that request was issued, or -1 for an unknown request.
     */
    public int getVerifyRequestElapseTime(int sequence) {
        Verification verification = verifications.get(sequence);
        if (verification == null) {
            return -1;
        }
        return (int) ((System.currentTimeMillis() - verification.issuedAt) / 1000L);
    }

    public void logout(String account) {
        Account current = StandInDirectory.signedIn();
        if (current != null && account != null && !account.equals(StandInDirectory.accountName(current))) {
            Log.w(TAG, "logout of " + account + " while " + StandInDirectory.accountName(current) + " is signed in");
        }
        StandInDirectory.setSignedIn(null);
        StandInDirectory.setLastSession(null);
    }

    // ---- verification codes

    public int requestMobileVerificationCode(String countryCode, String cellphone, int type) {
        int seq = StandIn.nextSeq();
        int error = 0;
        String data = "{}";
        if (cellphone == null || cellphone.trim().isEmpty()) {
            error = ERROR_PARAM;
        } else {
            Account owner = StandInDirectory.findByPhone(countryCode, cellphone.trim());
            if (type == TYPE_SIGN_UP && owner != null) {
                error = PHONE_ALREADY_EXISTED;
            } else if ((type == TYPE_RESET_PASSWORD || type == TYPE_CODE_LOGIN) && owner == null) {
                error = PHONE_NOT_REGISTERED;
            } else {
                Verification verification = new Verification();
                verification.countryCode = StandInDirectory.normalizeCountryCode(countryCode);
                verification.cellphone = cellphone.trim();
                issue(seq, type, verification);
                if (type == TYPE_WECHAT_BIND_PHONE) {
                    JsonObject json = new JsonObject();
                    json.addProperty("activated", owner != null);
                    data = json.toString();
                }
            }
        }
        answerVerification(seq, error, error == 0 ? data : "");
        return seq;
    }

    public int requestMailVerificationCode(String email, int type) {
        int seq = StandIn.nextSeq();
        int error = 0;
        if (email == null || !email.contains("@")) {
            error = ERROR_PARAM;
        } else {
            Account owner = StandInDirectory.findByEmail(email);
            if (type == TYPE_SIGN_UP && owner != null) {
                error = EMAIL_ALREADY_EXISTED;
            } else if ((type == TYPE_RESET_PASSWORD || type == TYPE_CODE_LOGIN) && owner == null) {
                error = EMAIL_NOT_REGISTERED;
            } else {
                Verification verification = new Verification();
                verification.email = email.trim();
                issue(seq, type, verification);
            }
        }
        answerVerification(seq, error, error == 0 ? "{}" : "");
        return seq;
    }

    /**
     * Sends the second-step code to the phone of the account behind the handle (the sequence of
     * the login that answered 10010) and returns that handle.
     */
    public int requestDoubleCheckLoginVerificationCode(int doubleCheckSeq) {
        Account account = doubleChecks.get(doubleCheckSeq);
        if (account == null) {
            int seq = StandIn.nextSeq();
            answerVerification(seq, INVALID_CODE_SESSION, "");
            return seq;
        }
        issueTo(doubleCheckSeq, TYPE_DOUBLE_CHECK, account);
        answerVerification(doubleCheckSeq, 0, "{}");
        return doubleCheckSeq;
    }

    public int checkVerificationCode(int verifySequence, String code) {
        int seq = StandIn.nextSeq();
        Verification verification = verifications.get(verifySequence);
        int error;
        if (verification == null) {
            error = INVALID_CODE_SESSION;
        } else if (code == null || !code.equals(verification.code)) {
            error = CODE_FAILED;
        } else {
            verification.checked = true;
            error = 0;
        }
        post(cb -> cb.onCheckVerificationCode(seq, error, verifySequence));
        return seq;
    }

    // ---- sign-up, passwords

    public int signUp(int verifySequence, String code, String name, String password, String email) {
        int seq = StandIn.nextSeq();
        Verification verification = verifications.get(verifySequence);
        Account account = null;
        int error;
        if (verification == null || verification.type != TYPE_SIGN_UP) {
            error = INVALID_CODE_SESSION;
        } else if (!codeMatches(verification, code)) {
            error = CODE_FAILED;
        } else if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
            error = ERROR_PARAM;
        } else if (verification.cellphone != null
                && StandInDirectory.findByPhone(verification.countryCode, verification.cellphone) != null) {
            error = PHONE_ALREADY_EXISTED;
        } else if (verification.email != null && StandInDirectory.findByEmail(verification.email) != null) {
            error = EMAIL_ALREADY_EXISTED;
        } else if (verification.cellphone != null && email != null && !email.trim().isEmpty()
                && (!email.contains("@") || StandInDirectory.findByEmail(email) != null)) {
            error = email.contains("@") ? EMAIL_ALREADY_EXISTED : ERROR_PARAM;
        } else {
            account = StandInDirectory.createAccount(name.trim());
            account.countryCode = verification.countryCode;
            account.cellphone = verification.cellphone;
            account.email = verification.email != null ? verification.email
                    : (email == null || email.trim().isEmpty() ? null : email.trim());
            account.password = password;
            verifications.remove(verifySequence);
            StandInDirectory.setLastSession(account);
            error = 0;
        }
        answerSignUp(seq, error, verifySequence, account);
        return seq;
    }

    /**
     * Finishes a WeChat login that answered 17: with a checked bind-phone code the WeChat user is
     * bound to that phone's account (answer 12) or gets a new account with it; with verify
     * sequence 0 a new account without phone is made.
     */
    public int signUpByWeChat(int loginSequence, int verifySequence, String password, String userName) {
        int seq = StandIn.nextSeq();
        String weChatId = weChatPending.get(loginSequence);
        Account account = null;
        int error;
        String name = userName == null || userName.trim().isEmpty() ? WECHAT_DEFAULT_NAME : userName.trim();
        if (weChatId == null) {
            error = INVALID_CODE_SESSION;
        } else if (verifySequence != 0) {
            Verification verification = verifications.get(verifySequence);
            if (verification == null || verification.cellphone == null) {
                error = INVALID_CODE_SESSION;
            } else if (!verification.checked) {
                error = CODE_FAILED;
            } else {
                Account owner = StandInDirectory.findByPhone(verification.countryCode, verification.cellphone);
                if (owner != null && owner.weChatId != null && !owner.weChatId.equals(weChatId)) {
                    error = PHONE_BIND_WX_ALREADY;
                } else if (owner != null) {
                    owner.weChatId = weChatId;
                    account = owner;
                    error = REPLACE_BIND;
                } else {
                    account = StandInDirectory.createAccount(name);
                    account.countryCode = verification.countryCode;
                    account.cellphone = verification.cellphone;
                    account.password = password;
                    account.weChatId = weChatId;
                    error = 0;
                }
                verifications.remove(verifySequence);
            }
        } else {
            account = StandInDirectory.createAccount(name);
            account.password = password;
            account.weChatId = weChatId;
            error = 0;
        }
        if (account != null) {
            weChatPending.remove(loginSequence);
            StandInDirectory.setLastSession(account);
        }
        answerSignUp(seq, error, verifySequence, account);
        return seq;
    }

    /**
     * Sets a new password for the account the (type 2) code was issued to. The code may be left
     * null when the request was already checked with checkVerificationCode (activation).
     */
    public int resetPassword(int verifySequence, String code, String password) {
        int seq = StandIn.nextSeq();
        Verification verification = verifications.get(verifySequence);
        Account account = null;
        int error;
        if (verification == null || verification.type != TYPE_RESET_PASSWORD) {
            error = INVALID_CODE_SESSION;
        } else if (!codeMatches(verification, code)) {
            error = CODE_FAILED;
        } else if (password == null || password.isEmpty()) {
            error = RESET_PWD_FAILED;
        } else {
            account = verification.cellphone != null
                    ? StandInDirectory.findByPhone(verification.countryCode, verification.cellphone)
                    : StandInDirectory.findByEmail(verification.email);
            if (account == null) {
                error = USER_NOT_EXIST;
            } else {
                account.password = password;
                inactive.remove(account);
                verifications.remove(verifySequence);
                StandInDirectory.setLastSession(account);
                error = 0;
            }
        }
        Account answered = account;
        post(cb -> cb.onResetPassword(seq, error, verifySequence, idOf(answered), nameOf(answered), error == 0));
        return seq;
    }

    /**
     * Changes the signed-in account's password; the sequence must be a successful verifyPassword
     * or a checked code of that account.
     */
    public int modifyPassword(int verifySequence, String password) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = NO_SESSION;
        } else if (!verifiedPasswords.contains(verifySequence) && !checkedFor(verifySequence, account)) {
            error = INVALID_SESSION;
        } else if (password == null || password.isEmpty()) {
            error = RESET_PWD_FAILED;
        } else {
            account.password = password;
            verifiedPasswords.remove(verifySequence);
            verifications.remove(verifySequence);
            error = 0;
        }
        post(cb -> cb.onResetPassword(seq, error, verifySequence, idOf(account), nameOf(account), false));
        return seq;
    }

    public int verifyPassword(String password) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = NO_SESSION;
        } else if (!account.hasPassword()) {
            error = ACCOUNT_NO_PWD;
        } else if (!account.password.equals(password)) {
            error = LOGIN_FAILED;
        } else {
            verifiedPasswords.add(seq);
            error = 0;
        }
        post(cb -> cb.onVerifyPassword(seq, error));
        return seq;
    }

    // ---- login

    /**
     * Logs the last session in again (after sign-up, reset or an earlier login) while auto-login
     * is enabled; otherwise answers 1.
     */
    public int login(boolean autoRegister) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.lastSession();
        if (!autoLogin || account == null) {
            answerLoginError(seq, NO_SESSION, "");
        } else {
            signIn(seq, account);
        }
        return seq;
    }

    public int loginWithVerificationCode(int verifySequence, String code) {
        int seq = StandIn.nextSeq();
        Verification verification = verifications.get(verifySequence);
        if (verification == null || verification.type != TYPE_CODE_LOGIN) {
            answerLoginError(seq, INVALID_CODE_SESSION, "");
        } else if (code == null || !code.equals(verification.code)) {
            answerLoginError(seq, LOGIN_CODE_ERROR, "");
        } else {
            Account account = verification.cellphone != null
                    ? StandInDirectory.findByPhone(verification.countryCode, verification.cellphone)
                    : StandInDirectory.findByEmail(verification.email);
            if (account == null) {
                answerLoginError(seq, verification.cellphone != null ? PHONE_NOT_REGISTERED : EMAIL_NOT_REGISTERED, "");
            } else {
                verifications.remove(verifySequence);
                signIn(seq, account);
            }
        }
        return seq;
    }

    public int loginWithMail(String email, String password) {
        int seq = StandIn.nextSeq();
        admitInactiveAccounts();
        Account account = StandInDirectory.findByEmail(email);
        if (account == null) {
            answerLoginError(seq, EMAIL_NOT_REGISTERED, "");
        } else {
            passwordLogin(seq, account, password);
        }
        return seq;
    }

    public int loginWithMobile(String countryCode, String cellphone, String password) {
        int seq = StandIn.nextSeq();
        admitInactiveAccounts();
        Account account = cellphone == null ? null : StandInDirectory.findByPhone(countryCode, cellphone.trim());
        if (account == null) {
            answerLoginError(seq, PHONE_NOT_REGISTERED, "");
        } else {
            passwordLogin(seq, account, password);
        }
        return seq;
    }

    /**
     * A WeChat auth code stands for this device's WeChat user. Bound to an account: signed in;
     * otherwise 17, and the sequence becomes the handle for signUpByWeChat.
     */
    public int loginWithWeChat(String appId, String code) {
        int seq = StandIn.nextSeq();
        if (code == null || code.isEmpty()) {
            answerLoginError(seq, ERROR_PARAM, "");
            return seq;
        }
        Account account = StandInDirectory.findByWeChat(StandInDirectory.DEVICE_WECHAT_ID);
        if (account != null) {
            signIn(seq, account);
        } else {
            weChatPending.put(seq, StandInDirectory.DEVICE_WECHAT_ID);
            JsonObject json = new JsonObject();
            json.addProperty("skip_bind_cellphone", true);
            json.addProperty("name", WECHAT_DEFAULT_NAME);
            answerLoginError(seq, ACCOUNT_NOT_BIND_WX, json.toString());
        }
        return seq;
    }

    /**
     * Second login step: the handle is the sequence of the login that answered 10010, the code the
     * one sent by requestDoubleCheckLoginVerificationCode.
     */
    public int doubleCheckLogin(int doubleCheckSeq, String code) {
        int seq = StandIn.nextSeq();
        Account account = doubleChecks.get(doubleCheckSeq);
        Verification verification = verifications.get(doubleCheckSeq);
        if (account == null) {
            answerLoginError(seq, INVALID_CODE_SESSION, "");
        } else if (verification == null || code == null || !code.equals(verification.code)) {
            answerLoginError(seq, LOGIN_CODE_ERROR, "");
        } else {
            doubleChecks.remove(doubleCheckSeq);
            verifications.remove(doubleCheckSeq);
            signIn(seq, account);
        }
        return seq;
    }

    /**
     * Token login for the public meeting API: the user id and the token handed out in that
     * account's login JSON ("token").
     */
    public int loginWithToken(String userId, long timestamp, String token) {
        int seq = StandIn.nextSeq();
        long id;
        try {
            id = Long.parseLong(userId == null ? "" : userId.trim());
        } catch (NumberFormatException e) {
            answerLoginError(seq, ERROR_PARAM, "");
            return seq;
        }
        Account account = StandInDirectory.findById(id);
        if (account == null) {
            answerLoginError(seq, USER_NOT_EXIST, "");
        } else if (token == null || !token.equals(account.token)) {
            answerLoginError(seq, INVALID_SESSION, "");
        } else {
            signIn(seq, account);
        }
        return seq;
    }

    // ---- helpers

    private void passwordLogin(int seq, Account account, String password) {
        if (inactive.contains(account)) {
            issueTo(seq, TYPE_RESET_PASSWORD, account);
            String name = StandInDirectory.accountName(account);
            post(cb -> cb.onLogin(seq, ACCOUNT_NOT_ACTIVATED, 0, "", name, ""));
        } else if (!account.hasPassword()) {
            answerLoginError(seq, ACCOUNT_NO_PWD, "");
        } else if (!account.password.equals(password)) {
            answerLoginError(seq, LOGIN_FAILED, "");
        } else if (StandIn.settingBoolean("entry.double_check_login", false)
                && account.cellphone != null && !account.cellphone.isEmpty()) {
            doubleChecks.put(seq, account);
            issueTo(seq, TYPE_DOUBLE_CHECK, account);
            JsonObject json = new JsonObject();
            json.addProperty("cellphone", account.cellphone);
            String extended = json.toString();
            String name = StandInDirectory.accountName(account);
            post(cb -> cb.onLogin(seq, NEED_FURTHER_VERIFY, seq, "", name, extended));
        } else {
            signIn(seq, account);
        }
    }

    private void signIn(int seq, Account account) {
        if (account.token == null) {
            account.token = UUID.randomUUID().toString().replace("-", "");
        }
        StandInDirectory.setSignedIn(account);
        String json = accountJson(account);
        String name = StandInDirectory.accountName(account);
        post(cb -> cb.onLogin(seq, 0, 0, String.valueOf(account.id), name, json));
    }

    /**
     * Makes the accounts that entry.inactive_accounts names and the directory does not hold yet.
     */
    private void admitInactiveAccounts() {
        for (String entry : StandIn.setting("entry.inactive_accounts", "").split(";")) {
            String[] phone = entry.trim().split("\\s+");
            boolean isPhone = phone.length == 2;
            if (isPhone ? StandInDirectory.findByPhone(phone[0], phone[1]) == null
                    : entry.contains("@") && StandInDirectory.findByEmail(entry) == null) {
                Account account = StandInDirectory.createAccount(entry.trim());
                account.countryCode = isPhone ? StandInDirectory.normalizeCountryCode(phone[0]) : null;
                account.cellphone = isPhone ? phone[1] : null;
                account.email = isPhone ? null : entry.trim();
                inactive.add(account);
            }
        }
    }

    /** Sends a code of that type to the account's phone, or to its e-mail when it has none. */
    private void issueTo(int seq, int type, Account account) {
        Verification verification = new Verification();
        verification.countryCode = account.countryCode;
        verification.cellphone = account.cellphone;
        verification.email = account.email;
        issue(seq, type, verification);
    }

    private void issue(int seq, int type, Verification verification) {
        verification.type = type;
        verification.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        verification.issuedAt = System.currentTimeMillis();
        verifications.put(seq, verification);
        String to = verification.cellphone != null
                ? "+" + verification.countryCode + " " + verification.cellphone : verification.email;
        Log.i(TAG, "verification code " + verification.code + " sent to " + to
                + " (request " + seq + ", type " + type + ")");
    }

    private static boolean codeMatches(Verification verification, String code) {
        if (code == null || code.isEmpty()) {
            return verification.checked;
        }
        return code.equals(verification.code);
    }

    private boolean checkedFor(int verifySequence, Account account) {
        Verification verification = verifications.get(verifySequence);
        if (verification == null || !verification.checked) {
            return false;
        }
        Account owner = verification.cellphone != null
                ? StandInDirectory.findByPhone(verification.countryCode, verification.cellphone)
                : StandInDirectory.findByEmail(verification.email);
        return owner == account;
    }

    private static String accountJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", account.id);
        json.addProperty("name", account.name);
        json.addProperty("account", StandInDirectory.accountName(account));
        json.addProperty("country_code", account.countryCode == null ? "" : account.countryCode);
        json.addProperty("cellphone", account.cellphone == null ? "" : account.cellphone);
        json.addProperty("email", account.email == null ? "" : account.email);
        json.addProperty("company_id", account.companyId);
        json.addProperty("company_name", StandInDirectory.companyName(account));
        json.addProperty("org_status", account.orgStatus);
        json.addProperty("has_password", account.hasPassword());
        json.addProperty("token", account.token);
        return json.toString();
    }

    private static String idOf(Account account) {
        return account == null ? "" : String.valueOf(account.id);
    }

    private static String nameOf(Account account) {
        return account == null ? "" : StandInDirectory.accountName(account);
    }

    private void answerVerification(int seq, int error, String data) {
        post(cb -> cb.onVerificationCode(seq, error, data));
    }

    private void answerSignUp(int seq, int error, int verifySequence, Account account) {
        boolean success = error == 0 || error == REPLACE_BIND;
        post(cb -> cb.onSignUp(seq, error, verifySequence, idOf(account), nameOf(account), success));
    }

    private void answerLoginError(int seq, int error, String extendedData) {
        post(cb -> cb.onLogin(seq, error, 0, "", "", extendedData));
    }

    private interface Answer {
        void to(IZegoEntryCallback callback);
    }

    private void post(Answer answer) {
        StandIn.post(() -> {
            IZegoEntryCallback current = callback;
            if (current != null) {
                answer.to(current);
            }
        });
    }
}
