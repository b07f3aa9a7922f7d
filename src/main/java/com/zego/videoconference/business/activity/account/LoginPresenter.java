/*
 * Drives the account screens: it forwards login, verification-code, sign-up, password-reset and
 * account-activation requests to ZegoEntryManager, and turns each asynchronous callback into calls
 * on whichever LoginContact.View is active, skipping them when none is. The shared state is a
 * SparseIntArray that maps a page or purpose key to the request sequence the manager returned.
 * Later steps fetch that sequence by key with getSequence, callbacks map a returned sequence back
 * to its page with getPageNumber, and removeSequence drops entries once a flow succeeds. Calls
 * must therefore come in order: a code is requested under a purpose before checkVerificationCode,
 * signUp or resetPassword use that purpose, and a login that fails with 10010 leaves its sequence
 * for doubleCheckLogin.
 */
package com.zego.videoconference.business.activity.account;

import android.util.SparseIntArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.videoconference.R;
import com.zego.videoconference.business.BasePresenter;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.utils.ZegoJavaUtil;

/**
 * Each public flow except checkVerificationCode shows a loading dialog first, and the matching
 * callback dismisses it before or after reporting the result.
 */
public class LoginPresenter extends BasePresenter<LoginContact.View> implements LoginContact.Presenter {

    private static final String TAG = "LoginPresenter";

    /**
     * 以页面号为键保存序列号，回调时根据序列号反查页面号
     */
    private SparseIntArray sparseIntArray;


    /**
     * Registers itself on the view. The map starts empty, so getSequence returns 0 for every key
     * until a request stores a sequence.
     */
    public LoginPresenter(LoginContact.View view) {
        view.setPresenter(this);
        // Keys are page or purpose numbers and values are manager sequences. Since put replaces,
        // each key holds at most one sequence at a time.
        sparseIntArray = new SparseIntArray();
    }

    /**
     * 登录
     *
     * @param countryCode  国家代码
     * @param mobileNumber 手机号
     * @param password     密码
     */
    @Override
    public void loginWithMobile(String countryCode, String mobileNumber, String password) {
        // Here and in every callback below, view calls are skipped when getActiveView returns
        // null, so a result arriving with no view attached is dropped.
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // The callback's loginSeq is what processSpecialLoginError looks up in the map, so it has
        // to match the seq stored below for a 10010 failure to reach the double-check screen.
        int seq = ZegoEntryManager.getInstance().login(countryCode, mobileNumber, password,
                (loginSeq, code, actionCode, userId, loginToken, extendedData) -> {
                    // ------------ login callback
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }
                    // Non-zero codes go to processSpecialLoginError first, and only when it
                    // returns false does the view get onLoginFailed.
                    if (code == 0) {
                        // 登录成功
                        if (getActiveView() != null) {
                            getActiveView().onLoginSuccess(userId, loginToken);
                        }
                        // Entries are dropped only on success. On failure they stay, so
                        // processSpecialLoginError can map loginSeq back to a page and
                        // doubleCheckLogin can fetch the sequence again by that page.
                        removeSequence(loginSeq);
                        removeSequence(actionCode);
                    } else {
                        // 登录失败
                        if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, countryCode, extendedData)) {
                            if (getActiveView() != null) {
                                getActiveView().onLoginFailed(code);
                            }
                        }
                    }
                });
        // A returned seq of 0 is not stored, because getSequence also yields 0 for an absent key
        // and the two could not be told apart.
        if (seq != 0) {
            // Stored only after login returns, so the lookup in processSpecialLoginError finds it
            // only if the callback runs after this put.
            sparseIntArray.put(BaseAccountFragment.PAGE_LOGIN_ACCOUNT, seq);
        }
    }

    @Override
    public void loginWithMail(String account, String password) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }
        // Same flow as loginWithMobile, except that processSpecialLoginError receives null as
        // countryCode, so a later onNeedActiveAccount gets no country.
        int seq = ZegoEntryManager.getInstance().login(account, password,
                (loginSeq, code, actionCode, userId, loginToken, extendedData) -> {
                    // ------------ login callback
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }
                    if (code == 0) {
                        // 登录成功
                        if (getActiveView() != null) {
                            getActiveView().onLoginSuccess(userId, loginToken);
                        }
                        removeSequence(loginSeq);
                        removeSequence(actionCode);
                    } else {
                        // 登录失败
                        if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, null, extendedData)) {
                            if (getActiveView() != null) {
                                getActiveView().onLoginFailed(code);
                            }
                        }
                    }
                });
        if (seq != 0) {
            // Mail login is kept under key 10, separate from key 1, which mobile login uses;
            // doubleCheckLogin reads the key of the page it is given.
            sparseIntArray.put(BaseAccountFragment.PAGE_LOGIN_EMAIL, seq);
        }
    }

    // 登录
    @Override
    public void loginWithVerificationCode(final String verificationCode, final String account, final String countryCode) {

        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // Reuses the sequence stored under PAGE_LOGIN_CODE by an earlier verification-code request
        // with that purpose, or 0 if there was none. The value login returns here is not stored,
        // since the request already exists under that key.
        int seq = getSequence(BaseAccountFragment.PAGE_LOGIN_CODE);
        ZegoEntryManager.getInstance().login(seq, verificationCode,
                (loginSeq, code, actionCode, userId, loginToken, extendedData) -> {

                    // ------------ login callback
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }
                    // On failure the identity the user typed (account and countryCode) is handed
                    // on, so a double-check or activation screen can show it.
                    if (code == 0) {
                        // 登录成功
                        if (getActiveView() != null) {
                            getActiveView().onLoginSuccess(userId, loginToken);
                        }
                        removeSequence(loginSeq);
                        removeSequence(actionCode);
                    } else {
                        // 登录失败
                        if (!processSpecialLoginError(loginSeq, code, actionCode, account, countryCode, extendedData)) {
                            if (getActiveView() != null) {
                                getActiveView().onLoginFailed(code);
                            }
                        }
                    }

                });
    }

    @Override
    public void loginWithWechat(String wxAppId, String wxAuthCode) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }
        // The returned sequence is not stored. The callback's loginSeq reaches the view only
        // through onNeedBindPhone, and signUpWechat later takes a loginSequence from its caller.
        ZegoEntryManager.getInstance().loginByWechat(wxAppId, wxAuthCode,
                (loginSeq, code, tag, userId, loginToken, extendedData) -> {
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }
                    if (code == 0) {
                        // 登录成功
                        if (getActiveView() != null) {
                            getActiveView().onLoginSuccess(userId, loginToken);
                        }
                        removeSequence(loginSeq);
                        removeSequence(tag);
                    } else if (code == 17) {
                        // 跳转去绑定手机页面
                        JsonParser jsonParser = new JsonParser();
                        // Parsed without a try, so malformed or non-object extendedData throws
                        // inside the callback. Missing fields keep their defaults; for example
                        // {"name":"A"} gives onNeedBindPhone(loginSeq, false, "A").
                        JsonObject jsonObject = jsonParser.parse(extendedData).getAsJsonObject();
                        boolean skipBindPhone = false;
                        if (jsonObject.has("skip_bind_cellphone")) {
                            skipBindPhone = jsonObject.get("skip_bind_cellphone").getAsBoolean();
                        }
                        String name = "";
                        if (jsonObject.has("name")) {
                            name = jsonObject.get("name").getAsString();
                        }
                        if (getActiveView() != null) {
                            getActiveView().onNeedBindPhone(loginSeq, skipBindPhone, name);
                        }
                    } else {
                        // 登录失败
                        if (!processSpecialLoginError(loginSeq, code, tag, loginToken, null, extendedData)) {
                            if (getActiveView() != null) {
                                getActiveView().onLoginFailed(code);
                            }
                        }
                    }
                });

    }

    // 双重验证登录
    @Override
    public void doubleCheckLogin(final int pageNumber, final String verificationCode, final String account, final String countryCode) {

        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // The page flag holds the sequence of the login that was kept after a failed login, so
        // this step continues that login. It yields 0 if nothing is stored under that flag.
        int sequence = getSequence(pageNumber);
        // A sequence of 0 is sent if the page has nothing stored, for instance after a successful
        // login has already cleared it.
        ZegoEntryManager.getInstance().doubleCheckLogin(sequence, verificationCode,
                (loginSeq, code, actionCode, userId, loginToken, extendedData) -> {

                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }
                    if (code == 0) {
                        // 登录成功
                        if (getActiveView() != null) {
                            // loginToken is passed as the second value on success.
                            getActiveView().onLoginSuccess(userId, loginToken);
                        }
                        // Clearing both sequences ends the flow. A repeated doubleCheckLogin with
                        // the same page would then send sequence 0.
                        removeSequence(loginSeq);
                        removeSequence(actionCode);
                    } else {
                        // 登录失败
                        if (!processSpecialLoginError(loginSeq, code, actionCode, account, countryCode, extendedData)) {
                            // Unlike the other login flows, an ordinary failure here is reported
                            // with onDoubleLoginFailed rather than onLoginFailed.
                            if (getActiveView() != null) {
                                getActiveView().onDoubleLoginFailed(code);
                            }
                        }
                    }

                });


    }

    /**
     * 处理登录的特殊错误
     *
     * @param seq         序列号
     * @param code        错误码
     * @param account     账号
     * @param countryCode 国家代码
     * @param extendData  额外信息
     * @return 是否是特殊错误
     */
    private boolean processSpecialLoginError(int seq, int code, int verifySequence, String account, String countryCode, String extendData) {
        // Returns true for codes 10010 (when seq maps to a page) and 10013, meaning the view has
        // been sent to another screen and callers must not also report a failure. It returns true
        // even when no view is attached. Any other case returns false.
        boolean isSpecialError = true;
        // The account argument varies by caller: some pass the typed identity, others the
        // loginToken value from the callback. The argument is used only for display or to be
        // forwarded to the view.
        switch (code) {
            case 10010:
                // 需要双重验证
                if (sparseIntArray.indexOfValue(seq) < 0) {
                    // If seq is not stored, 10010 is treated as an ordinary failure. Checking
                    // first also keeps getPageNumber below from throwing.
                    isSpecialError = false;
                    break;
                }
                // flag is the key the login was stored under, for example PAGE_LOGIN_EMAIL for a
                // mail login. It is passed to showDoubleCheckView, and doubleCheckLogin needs the
                // same key back as pageNumber to find the sequence.
                int flag = getPageNumber(seq);// 获取当前的flag
                if (getActiveView() != null) {
                    String localAccount = account;
                    JsonParser jsonParser = new JsonParser();
                    // Parsed outside any try, so malformed extendData throws here. A "cellphone"
                    // field replaces the identity passed in; without it the caller's account is
                    // shown.
                    JsonObject jsonObject = jsonParser.parse(extendData).getAsJsonObject();
                    if (jsonObject != null && jsonObject.has("cellphone")) {
                        localAccount = jsonObject.get("cellphone").getAsString();
                    }
                    getActiveView().showDoubleCheckView(flag, localAccount);
                }
                break;
            // No map lookup happens here, so 10013 counts as special even for a sequence that was
            // never stored.
            case 10013:
                // 账号未激活
                if (getActiveView() != null) {
                    // Both sequences from the callback (loginSeq and actionCode or tag) are
                    // forwarded unchanged, together with the identity the caller supplied.
                    getActiveView().onNeedActiveAccount(seq, verifySequence, account, countryCode);
                }
                break;
            // Every other code is left for the caller to report.
            default:
                isSpecialError = false;
                break;
        }
        return isSpecialError;
    }

    // 获取验证码
    @Override
    public void requestMobileVerificationCode(String countryCode, final String enIdentity, final int purpose) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // The manager gets the value getCodeType derives from purpose, while purpose itself stays
        // the map key that later steps use.
        int codeType = BaseAccountFragment.getCodeType(purpose);
        int seq = ZegoEntryManager.getInstance().requestMobileVerificationCode(countryCode, enIdentity, codeType,
                (requestSeq, errorCode, data) -> {

                    // --------- request verificationCode callback
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }

                    if (errorCode == 0) {
                        // 获取验证码成功
                        if (getActiveView() != null) {

                            // data is optional. When it parses as a JSON object with activated
                            // true, notifyAccountActivated fires before
                            // onRequestVerifyCodeSuccess, and a parse error is only printed, so
                            // the success report still follows.
                            if (ZegoJavaUtil.strHasContent(data)) {
                                try {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
                                    if (jsonObject.has("activated")) {
                                        boolean activated = jsonObject.get("activated").getAsBoolean();
                                        if (activated) {
                                            getActiveView().notifyAccountActivated();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // getPageNumber throws if requestSeq is not stored, so this relies on
                            // the put below having run before the callback arrives.
                            getActiveView().onRequestVerifyCodeSuccess(getPageNumber(requestSeq), enIdentity, countryCode);
                        }
                    } else {
                        // 获取验证码失败
                        processRequestCodeResult(requestSeq, errorCode, data);
                    }
                });

        // Replaces any earlier sequence for this purpose, so a following checkVerificationCode,
        // signUp or resetPassword with the same purpose uses the newest request.
        sparseIntArray.put(purpose, seq);

    }

    // 获取验证码
    @Override
    public void requestMailVerificationCode(String enIdentity, final int purpose) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        int codeType = BaseAccountFragment.getCodeType(purpose);
        int seq = ZegoEntryManager.getInstance().requestMailVerificationCode(enIdentity, codeType,
                (requestSeq, errorCode, data) -> {

                    // --------- request verificationCode callback
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }

                    if (errorCode == 0) {
                        // 获取验证码成功
                        if (getActiveView() != null) {
                            // Mail requests have no country, so null is reported as countryCode.
                            getActiveView().onRequestVerifyCodeSuccess(getPageNumber(requestSeq), enIdentity, null);
                        }
                    } else {
                        // 获取验证码失败
                        processRequestCodeResult(requestSeq, errorCode, data);
                    }
                });

        // Same keying as the mobile request: mobile and mail codes requested with the same purpose
        // overwrite each other.
        sparseIntArray.put(purpose, seq);

    }

    @Override
    public void requestDoubleCheckLoginVerificationCode(String countryCode, String account, int purpose) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // Reuses the sequence already stored for purpose and stores nothing new. The success
        // lookup getPageNumber(requestSeq) therefore works only when requestSeq equals that stored
        // value.
        int sequence = getSequence(purpose);
        ZegoEntryManager.getInstance().requestDoubleCheckLoginVerificationCode(sequence,
                (requestSeq, errorCode, data) -> {
                    if (getActiveView() != null) {
                        getActiveView().dismissLoadingDialog();
                    }

                    if (errorCode == 0) {
                        // 获取验证码成功
                        if (getActiveView() != null) {
                            getActiveView().onRequestVerifyCodeSuccess(getPageNumber(requestSeq), account, countryCode);
                        }
                    } else {
                        // 获取验证码失败
                        processRequestCodeResult(requestSeq, errorCode, data);
                    }
                });
    }

    /**
     * Only errCode reaches the view; seq and data do not change the outcome.
     */
    private void processRequestCodeResult(int seq, int errCode, String data) {

        if (getActiveView() != null) {
            getActiveView().onRequestVerifyCodeFailed(errCode);
        }
    }

    /**
     * 验证验证码
     *
     * @param purpose          验证码的目的
     * @param verificationCode 验证码
     */
    @Override
    public void checkVerificationCode(int purpose, String verificationCode) {
        // No loading dialog is shown for this check. On success resultSeq, not checkSeq, is mapped
        // back to a page, and getPageNumber throws if resultSeq is not stored.
        int sequence = getSequence(purpose);
        ZegoEntryManager.getInstance().checkVerificationCode(sequence, verificationCode,
                (checkSeq, errCode, resultSeq) -> {

                    if (errCode != 0) {
                        // Neither branch removes the stored sequence, so a later signUp or
                        // resetPassword with the same purpose still finds it.
                        if (getActiveView() != null) {
                            getActiveView().onCheckVerificationCodeFailed(errCode);
                        }
                    } else {
                        if (getActiveView() != null) {
                            int pageId = getPageNumber(resultSeq);
                            getActiveView().onCheckVerificationCodeSuccess(pageId);
                        }
                    }
                });
    }

    @Override
    public void signUp(int purpose, String verificationCode, String nickname, final String password, final String mail) {

        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }
        // Sequence from the code request made with the same purpose. If no code was requested
        // under it, 0 is sent.
        int sequence = getSequence(purpose);
        ZegoEntryManager.getInstance().signUp(sequence, verificationCode, nickname, password, mail,
                (signUpSeq, errCode, verifySeq, userId, account, autoLogin) -> {
                    // On success the loading dialog stays up until either the auto-login callback
                    // or the non-auto-login branch dismisses it.
                    if (errCode == 0) {
                        // 注册成功
                        if (getActiveView() != null) {
                            getActiveView().showTopMessage(R.string.register_succeeded, false);
                        }

                        // 是否自动登录
                        if (autoLogin) {
                            // 注册成功后自动登录
                            ZegoEntryManager.getInstance().login(true,
                                    (loginSeq, code, actionCode, loginUserId, loginToken, extendedData) -> {

                                        // ------------ login callback
                                        if (getActiveView() != null) {
                                            getActiveView().dismissLoadingDialog();
                                        }
                                        // A successful auto-login reports onSignUpAutoLogin
                                        // instead of onLoginSuccess. An ordinary failure sends
                                        // both onSignUpSuccessToLoginPage and onLoginFailed, in
                                        // that order.
                                        if (code == 0) {
                                            // 登录成功
                                            if (getActiveView() != null) {
                                                getActiveView().onSignUpAutoLogin(loginUserId);
                                            }
                                        } else {
                                            // 登录失败
                                            if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, null, extendedData)) {
                                                if (getActiveView() != null) {
                                                    getActiveView().onSignUpSuccessToLoginPage();
                                                }

                                                if (getActiveView() != null) {
                                                    getActiveView().onLoginFailed(code);
                                                }
                                            }
                                        }
                                    });

                        } else {
                            if (getActiveView() != null) {
                                getActiveView().dismissLoadingDialog();
                            }
                            if (getActiveView() != null) {
                                getActiveView().onSignUpSuccessToLoginPage();
                            }
                        }

                        // Runs right after the auto-login is started, not in its callback, so
                        // these entries are gone before that login reports. The auto-login call
                        // itself takes no stored sequence.
                        removeSequence(signUpSeq);
                        removeSequence(verifySeq);

                    } else {
                        if (getActiveView() != null) {
                            getActiveView().dismissLoadingDialog();
                        }
                        if (getActiveView() != null) {
                            getActiveView().onSignUpFailed(errCode);
                        }
                    }
                });
    }

    /**
     * 使用微信注册
     */
    @Override
    public void signUpWechat(int purpose, int loginSequence, String password, String userName) {
        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }
        int sequence = getSequence(purpose);
        // Two sequences are sent: the loginSequence given by the caller and the code-request
        // sequence stored under purpose.
        ZegoEntryManager.getInstance().signUp(loginSequence, sequence, password, userName,
                (signUpSeq, errCode, tag, userId, token, notLogin) -> {

                    // Code 12 is handled like 0 and goes on to the auto-login. Unlike signUp, this
                    // flow ignores the callback's last value, always attempts the login and
                    // removes no sequences.
                    if (errCode == 0 || errCode == 12) {
                        ZegoEntryManager.getInstance().login(true,
                                (loginSeq, code, actionCode, loginUserId, loginToken, extendedData) -> {

                                    // ------------ login callback
                                    if (getActiveView() != null) {
                                        getActiveView().dismissLoadingDialog();
                                    }
                                    if (code == 0) {
                                        // 登录成功
                                        if (getActiveView() != null) {
                                            getActiveView().onSignUpAutoLogin(loginUserId);
                                        }
                                    } else {
                                        // 登录失败
                                        if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, null, extendedData)) {
                                            if (getActiveView() != null) {
                                                getActiveView().onSignUpSuccessToLoginPage();
                                            }

                                            if (getActiveView() != null) {
                                                getActiveView().onLoginFailed(code);
                                            }
                                        }
                                    }
                                });
                    } else {
                        if (getActiveView() != null) {
                            getActiveView().dismissLoadingDialog();
                        }
                        if (getActiveView() != null) {
                            getActiveView().onSignUpFailed(errCode);
                        }
                    }
                });
    }


    // 重置密码（找回密码或修改密码）
    @Override
    public void resetPassword(int purpose, final String verificationCode, final String newPWD) {

        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }

        // Same map lookup as signUp: the code must have been requested and checked under this
        // purpose beforehand, or 0 is sent.
        int sequence = getSequence(purpose);


        ZegoEntryManager.getInstance().resetPassword(sequence, verificationCode, newPWD,
                (resetSeq, errCode, verifySeq, userId, account, autoLogin) -> {
                    if (errCode == 0) {
                        // 重置密码成功
                        if (getActiveView() != null) {
                            getActiveView().showTopMessage(R.string.modify_succeeded, false);
                        }

                        // 是否自动登录
                        if (autoLogin) {
                            // 重置密码成功后自动登录

                            ZegoEntryManager.getInstance().login(true,
                                    (loginSeq, code, actionCode, loginUserId, loginToken, extendedData) -> {

                                        // ------------ login callback
                                        if (getActiveView() != null) {
                                            getActiveView().dismissLoadingDialog();
                                        }
                                        if (code == 0) {
                                            // 登录成功
                                            if (getActiveView() != null) {
                                                // Unlike the sign-up flows, a successful auto-login
                                                // here reports onLoginSuccess with the token.
                                                getActiveView().onLoginSuccess(loginUserId, loginToken);
                                            }
                                        } else {
                                            // 登录失败
                                            if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, null, extendedData)) {

                                                // A failed auto-login still sends the user to the
                                                // login page and then reports the code.
                                                if (getActiveView() != null) {
                                                    getActiveView().onResetPwdSuccessToLoginPage();
                                                }

                                                if (getActiveView() != null) {
                                                    getActiveView().onLoginFailed(code);
                                                }
                                            }
                                        }
                                    });

                        } else {
                            if (getActiveView() != null) {
                                getActiveView().dismissLoadingDialog();
                            }
                            // 返回登录页
                            if (getActiveView() != null) {
                                getActiveView().onResetPwdSuccessToLoginPage();
                            }
                        }

                        // Both sequences are cleared once the reset succeeds, whether or not an
                        // auto-login follows.
                        removeSequence(resetSeq);
                        // 移除序列号
                        removeSequence(verifySeq);


                    } else {
                        if (getActiveView() != null) {
                            getActiveView().dismissLoadingDialog();
                        }
                        if (getActiveView() != null) {
                            getActiveView().onResetPwdFailed(errCode);
                        }
                    }

                });

    }

    // 激活账号（设置密码后自动登录）
    public void activeAccount(int sequence, final String newPWD) {

        if (getActiveView() != null) {
            getActiveView().showLoadingDialog();
        }


        // The sequence comes straight from the caller, not from the map, and no verification code
        // is sent. The callback's autoLogin flag is ignored, so a login is always attempted after
        // a successful reset.
        ZegoEntryManager.getInstance().resetPassword(sequence, null, newPWD,
                (resetSeq, errCode, verifySeq, userId, account, autoLogin) -> {
                    if (errCode == 0) {
                        ZegoEntryManager.getInstance().login(true,
                                (loginSeq, code, actionCode, loginUserId, loginToken, extendedData) -> {

                                    // ------------ login callback
                                    if (getActiveView() != null) {
                                        getActiveView().dismissLoadingDialog();
                                    }
                                    if (code == 0) {
                                        // 登录成功
                                        if (getActiveView() != null) {
                                            getActiveView().onLoginSuccess(loginUserId, loginToken);
                                        }
                                    } else {
                                        // 登录失败
                                        if (!processSpecialLoginError(loginSeq, code, actionCode, loginToken, null, extendedData)) {

                                            if (getActiveView() != null) {
                                                getActiveView().onResetPwdSuccessToLoginPage();
                                            }

                                            if (getActiveView() != null) {
                                                getActiveView().onLoginFailed(code);
                                            }
                                        }
                                    }
                                });

                        // Removed right after the login starts, just as in resetPassword.
                        removeSequence(resetSeq);
                        // 移除序列号
                        removeSequence(verifySeq);


                    } else {
                        if (getActiveView() != null) {
                            getActiveView().dismissLoadingDialog();
                        }
                        if (getActiveView() != null) {
                            getActiveView().onResetPwdFailed(errCode);
                        }
                    }

                });

    }

    /**
     * 根据序列号移除对应的key
     *
     * @param seq 序列号
     */
    private void removeSequence(int seq) {
        // indexOfValue returns the first index holding seq, so if one seq sits under two keys only
        // the lower key is removed. For example, {3:7, 10:7} with removeSequence(7) leaves {10:7}.
        // A seq that is not present, such as 0, does nothing.
        int index = sparseIntArray.indexOfValue(seq);
        if (index >= 0) {
            sparseIntArray.removeAt(index);
        }
    }

    /**
     * 根据页面号获得序列号
     *
     * @param pageId 页面号
     * @return 序列号
     */
    public int getSequence(int pageId) {
        Logger.printLog(TAG, "getSequence,sparseIntArray: " + sparseIntArray );
        // SparseIntArray.get returns 0 for an absent key, so callers receive 0 when no request was
        // stored for pageId.
        return sparseIntArray.get(pageId);
    }

    /**
     * 根据序列号获取页码
     *
     * @param sequence 序列号
     * @return 页码
     */
    public int getPageNumber(int sequence) {
        Logger.printLog(TAG, "getPageNumber,sparseIntArray: " + sparseIntArray + ",sequence = " + sequence);
        // A linear search over values. With duplicate values the lowest key wins, because the keys
        // are kept sorted.
        int index = sparseIntArray.indexOfValue(sequence);
        if (index == -1) {
            // Throws instead of returning a default, so a callback calling this for a sequence
            // that was never stored stops with an exception. processSpecialLoginError checks
            // indexOfValue first for this reason.
            throw new IndexOutOfBoundsException("sequence = " + sparseIntArray + " not found");
        }
        return sparseIntArray.keyAt(index);
    }

}
