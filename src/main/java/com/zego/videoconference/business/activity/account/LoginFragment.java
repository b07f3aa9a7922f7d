/*
 * Drives a multi-page login screen inside one fragment: phone-and-password, phone-and-SMS-code,
 * e-mail-and-password, and a shared code-entry page, all inflated once and switched by showing one
 * group and hiding the others. A stack of page views records the path the user took. navigate
 * pushes or pops it, onBackPressed unwinds it, and the app-bar text and the verify page's fill and
 * resend actions read it to decide what to do. Valid input is handed to activityPresenter, which
 * answers through navigateToVerifyView or navigateToPage. currentPageIndex and
 * fragmentCurrentIndex are always set together and mirror the page on top.
 */
package com.zego.videoconference.business.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zego.galtalin.wxapi.WxUtils;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.utils.ZegoViewUtil;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.Stack;
import java.util.regex.Pattern;

public class LoginFragment extends BaseAccountFragment implements View.OnClickListener {
    public static final String TAG = "LoginFragment";

    private ZegoContentView accountContent;
    /**
     * History of shown page views with the visible page on top. onCreateView seeds it with the
     * account group, and updateTitleRightText peeks it, so it must not be empty when the title is
     * refreshed.
     */
    private Stack<View> stack = new Stack<>();
    /**
     * Cached so a recreated view reuses the same tree, and the init methods and the stack reset
     * run only on the first call.
     */
    private View rootView;
    private ViewGroup accountLayoutGroup;
    private ViewGroup codeLayoutGroup;
    private ViewGroup emailLayoutGroup;
    private ZegoAppBarLayout zegoAppbar;
    private VerifyLayout verifyLayout;
    private ZegoContentView codeLayoutContent;
    private ZegoContentView emailLayoutView;
    private View mWxLogin;
    private View mOtherMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init order matters: initAppBarLayout runs after the stack is seeded, because it ends in
        // updateTitleRightText, which peeks the stack.
        if (rootView == null) {
            Logger.printLog(TAG, "onCreateView called");
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            currentPageIndex = PAGE_LOGIN_ACCOUNT;
            fragmentCurrentIndex = PAGE_LOGIN_ACCOUNT;
            initAccountLayout(rootView);
            initCodeLayout(rootView);
            initEmailLayout(rootView);
            initVerifyLayout(rootView);

            stack.clear();
            stack.push(accountLayoutGroup);

            initAppBarLayout(rootView);
        }

        return rootView;
    }

    private void initVerifyLayout(View v) {
        verifyLayout = v.findViewById(R.id.login_verify_layout);
        // The fill action depends on the originating page. From the password or e-mail page, a
        // completed code finishes that page's double-check login. From the code page, it signs in
        // with the code.
        verifyLayout.setOnFillListener(code -> {
            // The entry under the verify page is the page that opened it. For example, with stack
            // [account, code, verify] this returns the code group, so a filled code calls
            // loginWithVerificationCode.
            View view = getLastView();
            if (view == accountLayoutGroup || view == emailLayoutGroup) {
                activityPresenter.doubleCheckLogin(view == emailLayoutGroup ? PAGE_LOGIN_EMAIL : PAGE_LOGIN_ACCOUNT, code,
                        verifyLayout.getAccount(), verifyLayout.getCountryCode());
            } else {
                activityPresenter.loginWithVerificationCode(code, verifyLayout.getAccount(), verifyLayout.getCountryCode());
            }
        });

        verifyLayout.setOnResendClickListener(view -> {
            // A resend from the password page asks for a double-check code, using the region
            // prefix of the code page's phone field, since onStart and processShowView set both
            // prefixes from the same saved region. A resend from the code page asks for a new SMS
            // code for the number typed there. When the verify page was opened from the e-mail
            // page, neither branch runs.
            View codeLayout = getLastView();

            if (codeLayout == accountLayoutGroup) {
                activityPresenter.requestDoubleCheckLoginVerificationCode(codeLayoutContent.getItemPrefixText(1),
                        verifyLayout.getAccount(), PAGE_LOGIN_ACCOUNT);
            } else if (codeLayout == codeLayoutGroup) {
                activityPresenter.requestMobileVerificationCode(codeLayoutContent.getItemPrefixText(1),
                        codeLayoutContent.getItemText(1), PAGE_LOGIN_CODE);
            }
        });
    }

    /**
     * Returns the element just below the top by popping, peeking and pushing back, which leaves
     * the stack unchanged. It returns null when the stack holds fewer than two views.
     */
    private View getLastView() {
        View view = null;
        if (!stack.empty()) {
            View temp = stack.pop();
            if (!stack.empty()) {
                view = stack.peek();
            }
            stack.push(temp);
        }
        return view;
    }

    private void initCodeLayout(View v) {
        codeLayoutContent = v.findViewById(R.id.login_code_content);
        // Pre-fills item 1 (the phone field) with the last saved phone number and moves the cursor
        // to its end.
        String lastName = SharedPreferencesUtil.getLastLoginPhone();
        Logger.printLog(TAG, "initCodeLayout,lastName: " + lastName);
        if (ZegoJavaUtil.strHasContent(lastName)) {
            EditText editText = codeLayoutContent.getItem(1);
            editText.setText(lastName);
            editText.setSelection(editText.getText().length());

        }
        codeLayoutContent.getDescribe().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                R.drawable.signin_switch, 0);
        // Only the number is checked here. A valid number makes the presenter request an SMS code,
        // tagged with the current page index. An invalid one shows a top warning and sends
        // nothing.
        codeLayoutContent.setSubmitClickListener(view -> {
            String phone = codeLayoutContent.getItemText(1);

            if (ZegoEntryManager.isPhoneValid(phone)) {
                activityPresenter.requestMobileVerificationCode(codeLayoutContent.getItemPrefixText(1), phone,
                        currentPageIndex);
            } else {
                ((BaseActivity) getActivity()).showTopWarning(R.string.phone_format_error);
            }
        });
        // The description link toggles back to the password page without animation. That pushes
        // the account group again rather than popping back to it.
        codeLayoutContent.setDescClickListener(view -> {
            navigate(PAGE_LOGIN_ACCOUNT, NO_ANIMATION);
        });
        codeLayoutGroup = v.findViewById(R.id.code_login_content_group);

        View registerView = v.findViewById(R.id.login_code_register);
        if (!ZegoPreferenceManager.getInstance().isRegisterAvailable()) {
            registerView.setVisibility(View.GONE);
        }

        registerView.setOnClickListener(this);
    }

    /**
     * Accepts 8 to 16 ASCII letters or digits only. For example, "abc12345" passes, "abc123" is
     * too short and "abc-1234" fails on the dash. The pattern is compiled on every call.
     */
    public static boolean isPasswordValid(String text) {
        String regex = "^[A-Za-z0-9]{8,16}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(text).matches();
    }

    private void initEmailLayout(View v) {
        emailLayoutView = v.findViewById(R.id.login_email_content);
        String lastName = SharedPreferencesUtil.getLastLoginEmail();
        Logger.printLog(TAG, "initEmailLayout,lastName: " + lastName);
        if (ZegoJavaUtil.strHasContent(lastName)) {
            // Item 1 holds the e-mail and item 2 the password, as the submit handler reads them.
            // The password is blanked whenever an e-mail is restored.
            emailLayoutView.setItemText(1, lastName);
            emailLayoutView.setItemText(2, "");
        }

        emailLayoutView.setSubmitClickListener(view -> {
            String email = emailLayoutView.getItemText(1);
            String pwd = emailLayoutView.getItemText(2);

            ZegoViewUtil.hideInputWindow(view);

            // save email
            SharedPreferencesUtil.setLastLoginEmail(email);
            // The e-mail is checked before the password, so when both are bad only the e-mail
            // format warning appears.
            if (ZegoEntryManager.isEmailValid(email)) {
                if (isPasswordValid(pwd)) {
                    activityPresenter.loginWithMail(email, pwd);
                } else {
                    ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_length_error);
                }
            } else {
                ((BaseActivity) getActivity()).showTopWarning(R.string.mail_format_error);
            }
        });

        emailLayoutGroup = v.findViewById(R.id.email_login_content_group);
        View registerView = v.findViewById(R.id.login_email_register);
        if (!ZegoPreferenceManager.getInstance().isRegisterAvailable()) {
            registerView.setVisibility(View.GONE);
        }
        registerView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecked on every start, so the WeChat entry reflects the app having been installed or
        // removed while the screen was in the background.
        reLayoutWeChatEntrance();

        accountContent.setItemPrefixText(1,
                SharedPreferencesUtil.getLastSelectedRegionCode());
        codeLayoutContent.setItemPrefixText(1,
                SharedPreferencesUtil.getLastSelectedRegionCode());
    }

    /**
     * 根据开关及微信安装情况，重新布局 微信登录入口
     */
    public void reLayoutWeChatEntrance() {
        // Both the WeChat button and the "other method" view are visible only when the preference
        // allows WeChat and the WeChat app is installed. Otherwise both are GONE, which also frees
        // their layout space.
        boolean show = ZegoPreferenceManager.getInstance().isWeChatAvailable() && WxUtils.wxApi.isWXAppInstalled();
        if (show) {
            mWxLogin.setVisibility(View.VISIBLE);
            mOtherMethod.setVisibility(View.VISIBLE);
        } else {
            mWxLogin.setVisibility(View.GONE);
            mOtherMethod.setVisibility(View.GONE);
        }
    }

    private void initAccountLayout(View v) {

        accountContent = v.findViewById(R.id.account_login_content);

        accountContent.getDescribe().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                R.drawable.signin_switch, 0);
        // The password page shares the last-login-phone preference with the code page, so both
        // show the same number.
        String lastName = SharedPreferencesUtil.getLastLoginPhone();
        Logger.printLog(TAG, "initAccountLayout,lastName: " + lastName);
        if (ZegoJavaUtil.strHasContent(lastName)) {
            accountContent.setItemText(1, lastName);
            accountContent.setItemText(2, "");
        }

        accountContent.setSubmitClickListener(view -> {
            ZegoViewUtil.hideInputWindow(view);
            String account = accountContent.getItemText(1);
            String pwd = accountContent.getItemText(2);

            // save account
            SharedPreferencesUtil.setLastLoginPhone(account);
            Logger.printLog(TAG, "initAccountLayout,accountContent.getItemPrefixText(1): " + accountContent.getItemPrefixText(1));
            if (ZegoEntryManager.isPhoneValid(account)) {
                if (isPasswordValid(pwd)) {
                    // The region prefix is sent separately from the number, so the presenter gets
                    // country code, number and password as three arguments.
                    activityPresenter.loginWithMobile(accountContent.getItemPrefixText(1), account, pwd);
                } else {
                    ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_length_error);
                }
            } else {
                ((BaseActivity) getActivity()).showTopWarning(R.string.phone_format_error);
            }
        });

        accountContent.setDescClickListener(view -> {
            navigate(PAGE_LOGIN_CODE, NO_ANIMATION);
        });

        accountLayoutGroup = v.findViewById(R.id.account_login_content_group);
        View registerView = v.findViewById(R.id.login_account_register);
        if (!ZegoPreferenceManager.getInstance().isRegisterAvailable()) {
            registerView.setVisibility(View.GONE);
            // With registration off, the center divider is also hidden, so no separator is left
            // next to the forgotten-password link.
            v.findViewById(R.id.login_account_center_line).setVisibility(View.GONE);
        }

        registerView.setOnClickListener(this);
        v.findViewById(R.id.login_account_forget_pwd_text).setOnClickListener(this);

        mWxLogin = v.findViewById(R.id.login_account_wx);
        mWxLogin.setOnClickListener(this);

        mOtherMethod = v.findViewById(R.id.login_account_other_method);

        reLayoutWeChatEntrance();
    }

    private void initAppBarLayout(View v) {

        zegoAppbar = v.findViewById(R.id.zego_appbar_layout);
        // Unwinds the stack first, then hides the keyboard of the tapped view.
        zegoAppbar.setBackPressedCallback(view -> {
            onBackPressed();
            ZegoViewUtil.hideInputWindow(view);
        });

        // On the account or code page the right-hand action goes to the e-mail page. From any
        // other top view it goes to the password page.
        zegoAppbar.setRightTextClickedCallback(str -> {
            if (stack.peek() == accountLayoutGroup) {
                navigate(PAGE_LOGIN_EMAIL, NO_ANIMATION);
            } else if (stack.peek() == codeLayoutGroup) {
                navigate(PAGE_LOGIN_EMAIL, NO_ANIMATION);
            } else {
                navigate(PAGE_LOGIN_ACCOUNT, NO_ANIMATION);
            }
        });

        // Sets the initial right-hand text from the seeded stack, which holds only the account
        // group at this point.
        updateTitleRightText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The forgotten-password and register actions go through callbackToActivity. When it
            // is null, the tap is ignored.
            case R.id.login_account_forget_pwd_text:
                if (callbackToActivity != null) {
                    callbackToActivity.onForgetPwdClicked();
                }
                break;
            case R.id.login_account_register:
            case R.id.login_code_register:
            case R.id.login_email_register:
                if (callbackToActivity != null) {
                    callbackToActivity.onRegisterClicked();
                }
                break;
            case R.id.login_account_wx:
                // The auth callback is registered after the login request is started. Only a
                // result of 0 leads to a WeChat login with the returned code; any other result is
                // dropped silently.
                WxUtils.wxLogin();
                ZegoEntryManager.getInstance().setWeChatAuthResultCallback((result, code) -> {
                    if (result == 0) {
                        activityPresenter.loginWithWechat("YOUR_WECHAT_APP_ID", code);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * @param pageIndex      目标切换页面
     * @param enterAnimation 目标页面进入方式
     */
    private void navigate(int pageIndex, int enterAnimation) {
        Logger.printLog(TAG, "navigate() called with: pageIndex = ["
                + pageIndex + "], enterAnimation = [" + enterAnimation + "]");
        // A request for the page already shown is ignored, so repeated taps neither push
        // duplicates nor replay the animation.
        if (this.fragmentCurrentIndex == pageIndex) return;

        // The old index is captured before both indices are overwritten, so that the view to hide
        // can still be looked up.
        int lastPageIndex = this.fragmentCurrentIndex;
        currentPageIndex = pageIndex;
        fragmentCurrentIndex = pageIndex;

        View willShowView = this.getPageAnimationView(pageIndex);
        View willHideView = this.getPageAnimationView(lastPageIndex);

        // 切换视图前，先处理视图
        processShowView(enterAnimation, willShowView, true);
        processHideView(enterAnimation, willHideView, true);

        this.startViewAnimation(enterAnimation, willHideView, willShowView);

        updateTitleRightText();
    }

    /**
     * With EXIT_ANIMATION and stack bookkeeping enabled, the leaving view is popped only if it is
     * on top. This is how navigateToPage(…, false) returns from the verify page without leaving it
     * in the history.
     */
    private void processHideView(int enterAnimation, View willHideView, boolean isPushStack) {
        if (willHideView != null) willHideView.setVisibility(View.GONE);
        if (enterAnimation == EXIT_ANIMATION && isPushStack) {
            if (stack.peek() == willHideView) {
                stack.pop();
            }
        }
        // Closes the soft keyboard whenever the code page is hidden, on both the forward and the
        // back path.
        if (willHideView == verifyLayout) {
            ZegoViewUtil.hideInputWindow(verifyLayout.getFirstFocusableWidget());
        }
    }

    private void processShowView(int enterAnimation, View willShowView, boolean isPushStack) {
        // With ENTER_ANIMATION, the shown view is cast to ViewGroup and its fields are cleared
        // through clearChildEditTextContent, so it must be a ViewGroup.
        if (willShowView != null) {
            willShowView.setVisibility(View.VISIBLE);
            if (enterAnimation == ENTER_ANIMATION) {
                clearChildEditTextContent((ViewGroup) willShowView);
            }
        }
        if (willShowView == verifyLayout) {
            if (enterAnimation == ENTER_ANIMATION) {
                ZegoViewUtil.requestInputWindowDelayed(verifyLayout.getFirstFocusableWidget());
            }
        }
        // Returning to any login page drops the half-typed verification code. The password page
        // also blanks its password and reloads the saved region prefix.
        if (willShowView == accountLayoutGroup) {
            verifyLayout.clearCurrentCode();

            accountContent.setItemText(2, "");

            accountContent.setItemPrefixText(1,
                    SharedPreferencesUtil.getLastSelectedRegionCode());
        }

        if (willShowView == codeLayoutGroup) {
            verifyLayout.clearCurrentCode();

            codeLayoutContent.setItemPrefixText(1,
                    SharedPreferencesUtil.getLastSelectedRegionCode());
        }

        if (willShowView == emailLayoutGroup) {
            verifyLayout.clearCurrentCode();

            emailLayoutView.setItemText(2, "");
        }

        // ENTER and NO_ANIMATION push the shown view unless it is already on top, so the history
        // grows with each switch. For example, account → code → account gives [account, code,
        // account]. EXIT never pushes.
        if (enterAnimation == ENTER_ANIMATION || enterAnimation == NO_ANIMATION) {
            if (isPushStack && stack.peek() != willShowView){
                stack.push(willShowView);
            }
        }
    }

    /**
     * Maps a page index to the field that takes input first on that page. It returns null for the
     * e-mail page and for unknown indices.
     */
    private EditText getFirstFocusableWidget(int pageAnimationView) {
        EditText editText = null;
        switch (pageAnimationView) {
            case PAGE_LOGIN_ACCOUNT:
                editText = accountContent.getItem(1);
                break;
            case PAGE_LOGIN_CODE:
                editText = codeLayoutContent.getItem(1);
                break;
            case PAGE_VERIFY:
                editText = verifyLayout.getFirstFocusableWidget();
                break;
            default:
                break;
        }

        return editText;
    }


    /**
     * Resolves a page index to its view group. An unknown index gives null, which processShowView
     * and processHideView tolerate.
     */
    private View getPageAnimationView(int pageIndex) {
        View destView = null;
        switch (pageIndex) {
            case PAGE_LOGIN_ACCOUNT:
                destView = accountLayoutGroup;
                break;
            case PAGE_LOGIN_CODE:
                destView = codeLayoutGroup;
                break;
            case PAGE_LOGIN_EMAIL:
                destView = emailLayoutGroup;
                break;
            case PAGE_VERIFY:
                destView = verifyLayout;
                break;
            default:
                break;
        }

        return destView;
    }

    @Override
    public void navigateToVerifyView(int resendOrDoubleCheck, String account, String regionCode) {
        // On the first request the account and region are handed to the verify page and it slides
        // in. When the verify page is already showing, only its countdown restarts, for example
        // after a resend.
        if (currentPageIndex != PAGE_VERIFY) {
            verifyLayout.setAccount(account, regionCode);
            navigate(PAGE_VERIFY, ENTER_ANIMATION);
        } else {
            verifyLayout.startCountTime();
        }
        // The presenter's sequence for this request is applied on both paths, so the verify page
        // always carries the latest one.
        verifyLayout.setSequence(activityPresenter.getSequence(resendOrDoubleCheck));
    }

    @Override
    public void navigateToPage(int pageIndex, boolean isAnimation) {
        // true slides the target in and pushes it. false uses EXIT_ANIMATION, which pushes nothing
        // and pops the leaving view if it is on top.
        if (isAnimation) {
            navigate(pageIndex, ENTER_ANIMATION);
        } else {
            navigate(pageIndex, EXIT_ANIMATION);
        }
    }

    @Override
    public void onBackPressed() {
        // When the stack is empty or a login page is on top, back closes the activity with a slide
        // transition. Otherwise the top view is popped and the view beneath becomes current, with
        // both page indices set to match it.
        if (!stack.isEmpty()) {
            View top = stack.peek();
            if (top != accountLayoutGroup
                    && top != codeLayoutGroup
                    && top != emailLayoutGroup){
                View willHideView = stack.pop();
                View willShowView = stack.peek();
                if (willShowView == accountLayoutGroup) {
                    currentPageIndex = PAGE_LOGIN_ACCOUNT;
                    fragmentCurrentIndex = currentPageIndex;
                } else if (willShowView == codeLayoutGroup) {
                    currentPageIndex = PAGE_LOGIN_CODE;
                    fragmentCurrentIndex = currentPageIndex;
                } else if (willShowView == emailLayoutGroup) {
                    currentPageIndex = PAGE_LOGIN_EMAIL;
                    fragmentCurrentIndex = currentPageIndex;
                } else if (willShowView == verifyLayout) {
                    currentPageIndex = PAGE_VERIFY;
                    fragmentCurrentIndex = currentPageIndex;
                }

                // 切换视图前，先处理视图
                processHideView(EXIT_ANIMATION, willHideView, false);
                processShowView(EXIT_ANIMATION, willShowView, false);
                startViewAnimation(EXIT_ANIMATION, willHideView, willShowView);
                updateTitleRightText();
            } else {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void updateTitleRightText() {
        // The right-hand text offers e-mail login on the phone pages and phone login on the e-mail
        // page. Any other top view, such as the verify page, gets an empty string.
        View showView = stack.peek();
        Logger.printLog(TAG, "updateTitleRightText,showView: " + showView);
        String rightText = "";
        if (showView == accountLayoutGroup || showView == codeLayoutGroup) {
            rightText = getString(R.string.login_by_email);
        } else if (showView == emailLayoutGroup) {
            rightText = getString(R.string.login_by_phone);

            // While the e-mail page is on top, the password page's description is refreshed from
            // the code-login flag: it shows the verification-code prompt when the flag is on and
            // is blanked when it is off.
            if (ZegoPreferenceManager.getInstance().isCodeLoginEnabled()) {
                accountContent.getDescribe().setText(R.string.login_via_phone_verification_code);
            } else {
                accountContent.getDescribe().setText("");
            }
        }
        zegoAppbar.setRightText(rightText);
    }

}
