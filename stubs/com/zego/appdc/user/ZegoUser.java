/*
 * Stand-in for the closed platform SDK (com.zego.appdc.user): ZegoUser, the signed-in user's
 * profile service. It reads and changes the account the entry stand-in signed in (name, phone,
 * e-mail, WeChat binding, organisation) and answers on the main thread. Errors: 1 not signed in,
 * 4 bad parameter, 6/7 phone/e-mail used by another account, 16 WeChat bound to another account,
 * 18 no password set, 40002 unknown organisation, 10009 already in an organisation, 10004 in no
 * organisation, 10005 nothing to abort (joining takes effect at once).
 * The callback interface IZegoUserCallback is the app's own copy in src/main/java.
 */
package com.zego.appdc.user;

import android.util.Log;

import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;
import com.zego.appdc.StandInDirectory.Account;
import com.zego.appdc.StandInDirectory.Company;

public class ZegoUser {

    private static final String TAG = "ZegoUser";
    private static final ZegoUser INSTANCE = new ZegoUser();

    private IZegoUserCallback callback;

    private ZegoUser() {
    }

    public static ZegoUser getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoUserCallback callback) {
        this.callback = callback;
    }

    public int getSelfInformation() {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        ZegoUserInfo info = account == null ? null : StandInDirectory.toUserInfo(account);
        int error = account == null ? 1 : 0;
        post(cb -> cb.onGetSelfInformation(seq, error, info));
        return seq;
    }

    public int modifySelfName(String name) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (name == null || name.trim().isEmpty()) {
            error = 4;
        } else {
            account.name = name.trim();
            error = 0;
        }
        ZegoUserInfo info = account == null ? null : StandInDirectory.toUserInfo(account);
        post(cb -> cb.onModifyInformation(seq, error, info));
        return seq;
    }

    public int checkIsSetPassword() {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error = account == null ? 1 : (account.hasPassword() ? 0 : 18);
        post(cb -> cb.onCheckIsSetPassword(seq, error));
        return seq;
    }

    public int bindCellphone(int countryCode, String cellphone) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (cellphone == null || cellphone.trim().isEmpty()) {
            error = 4;
        } else {
            Account owner = StandInDirectory.findByPhone(String.valueOf(countryCode), cellphone.trim());
            if (owner != null && owner != account) {
                error = 6;
            } else {
                account.countryCode = String.valueOf(countryCode);
                account.cellphone = cellphone.trim();
                error = 0;
            }
        }
        answerBind(seq, error, account);
        return seq;
    }

    public int bindEmail(int type, String email) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (email == null || !email.contains("@")) {
            error = 4;
        } else {
            Account owner = StandInDirectory.findByEmail(email);
            if (owner != null && owner != account) {
                error = 7;
            } else {
                account.email = email.trim();
                error = 0;
            }
        }
        Log.i(TAG, "bindEmail type " + type + " -> " + error);
        answerBind(seq, error, account);
        return seq;
    }

    public int bindWeChat(String code, String state) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (code == null || code.isEmpty()) {
            error = 4;
        } else {
            Account owner = StandInDirectory.findByWeChat(StandInDirectory.DEVICE_WECHAT_ID);
            if (owner != null && owner != account) {
                error = 16;
            } else {
                account.weChatId = StandInDirectory.DEVICE_WECHAT_ID;
                error = 0;
            }
        }
        answerBind(seq, error, account);
        return seq;
    }

    public int joinOrganization(String companyName) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (companyName == null || companyName.trim().isEmpty()) {
            error = 4;
        } else {
            Company company = StandInDirectory.findCompany(companyName);
            if (company == null) {
                error = 40002;
            } else if (account.companyId != 0) {
                error = 10009;
            } else {
                account.companyId = company.id;
                account.orgStatus = StandInDirectory.ORG_MEMBER;
                error = 0;
            }
        }
        post(cb -> cb.onJoinOrganization(seq, error));
        return seq;
    }

    public int abortJoinOrganization() {
        int seq = StandIn.nextSeq();
        int error = StandInDirectory.signedIn() == null ? 1 : 10005;
        post(cb -> cb.onAbortJoinOrganization(seq, error));
        return seq;
    }

    public int quitFromOrganization() {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.signedIn();
        int error;
        if (account == null) {
            error = 1;
        } else if (account.companyId == 0) {
            error = 10004;
        } else {
            account.companyId = 0;
            account.orgStatus = StandInDirectory.ORG_LEFT;
            error = 0;
        }
        post(cb -> cb.onQuitFromOrganization(seq, error));
        return seq;
    }

    private void answerBind(int seq, int error, Account account) {
        ZegoUserInfo info = account == null ? null : StandInDirectory.toUserInfo(account);
        post(cb -> cb.onBindAccount(seq, error, info));
    }

    private interface Answer {
        void to(IZegoUserCallback callback);
    }

    private void post(Answer answer) {
        StandIn.post(() -> {
            IZegoUserCallback current = callback;
            if (current != null) {
                answer.to(current);
            }
        });
    }
}
