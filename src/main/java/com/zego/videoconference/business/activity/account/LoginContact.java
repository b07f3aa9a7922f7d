/*
 * Groups the two contracts of the login flow. View lists the results a presenter reports back to
 * the screen, and is bound to LoginPresenter through BaseView; Presenter lists the login, sign-up,
 * reset and verification-code requests the screens issue. Both interfaces are package-private, so
 * only code in this package can implement or call them by these types.
 */
package com.zego.videoconference.business.activity.account;

import com.zego.videoconference.business.BaseView;

public class LoginContact {

    /**
     * Callbacks cover success and failure for each request, plus loading-dialog control and top
     * messages.
     */
    interface View extends BaseView<LoginPresenter> {

        void showTopMessage(int messageId, boolean isError); // 顶部提示，一般是 error

        void onLoginSuccess(String userId, String loginToken);

        void onLoginFailed(int errorCode);

        void onAutoLoginFailed(int errorCode);

        void onDoubleLoginFailed(int errorCode);

        void onSignUpSuccessToLoginPage();

        void onSignUpFailed(int errorCode);

        void onResetPwdSuccessToLoginPage();

        void onSignUpAutoLogin(String userId);

        void onResetPwdFailed(int errorCode);

        void onCheckVerificationCodeSuccess(int pageNumber);

        void onCheckVerificationCodeFailed(int errorCode);

        void onNeedBindPhone(int loginSeq, boolean skipBindPhone, String name);

        /**
         * The parameter order matches ActiveFragment.newInstance, which takes sequence,
         * verifySequence, account and countryCode.
         */
        void onNeedActiveAccount(int sequence, int verifySequence, String account, String countryCode);

        /**
         * Carries the account and country code so the screen can show or reuse the address the
         * code was sent to.
         */
        void onRequestVerifyCodeSuccess(int pageNumber,String account,String countryCode);

        void onRequestVerifyCodeFailed(int errorCode);

        void notifyAccountActivated();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showDoubleCheckView(int sequence, String message);

    }

    interface Presenter {

        void loginWithMobile(String countryCode, String mobileNumber, String password);

        void loginWithMail(String userAccount, String password);

        void loginWithVerificationCode(String verificationCode, String account, String countryCode);

        void loginWithWechat(String wxAppId, String wxAuthCode);

        void signUp(int signUpWay, String verificationCode, String nickname, String password, String mail);

        void resetPassword(int resetWay, String verificationCode, String password);

        void requestDoubleCheckLoginVerificationCode(String countryCode, String account, int messageType);

        void doubleCheckLogin(int pageNumber, String verificationCode, String account, String countryCode);

        void signUpWechat(int currentPageNumber, int loginSequence, String password, String userName);

        /**
         * The fragments in this package call a method of the same name on LoginPresenter, passing
         * page constants such as PAGE_FORGETPWD_PHONE or PAGE_ACTIVE_VERIFY as messageType.
         */
        void requestMobileVerificationCode(String countryCode, String mobileNumber, int messageType);

        void requestMailVerificationCode(String mailAddress, int messageType);

        /**
         * The fragments pass the page number the code belongs to, such as PAGE_FORGETPWD_EMAIL, so
         * one call can serve several flows.
         */
        void checkVerificationCode(int currentPageNumber, String verificationCode);


    }
}
