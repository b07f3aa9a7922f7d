/*
 * Password recovery built from four pages in one layout: phone entry, email entry, verification
 * code and new password. A stack of page views records the path taken, with the phone or email
 * page at the bottom, the code page above it and the new-password page above that. navigate hides
 * the old page, shows the new one, pops or pushes the stack according to the animation type and
 * refreshes the app bar's right text, which toggles between phone and email. Listeners look down
 * the stack to tell whether recovery began from phone or email and forward requests to the static
 * presenter, which drives forward moves through navigateToVerifyView and navigateToPage.
 */
package com.zego.videoconference.business.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.utils.ZegoViewUtil;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;

import java.util.Stack;

public class ForgetPwdFragment extends BaseAccountFragment {

    private static final String TAG = "ForgetPwdFragment";
    private ZegoAppBarLayout zegoAppbar;

    private ZegoContentView forgetPwdEmailLayout;
    private ZegoContentView forgetPwdPhoneLayout;
    private VerifyLayout verifyLayout;
    private ZegoContentView resetNewPwdLayout;

    /**
     * Navigation path of page views; the top is the page being shown, and back navigation and the
     * phone-or-email lookups read the entries beneath it.
     */
    private Stack<View> stack = new Stack<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forget_password, container,false);

        // Recovery always starts on the phone page.
        currentPageIndex = PAGE_FORGETPWD_PHONE;
        fragmentCurrentIndex = currentPageIndex;

        // 初始化子布局
        initPhoneLayout(view);
        initEmailLayout(view);
        initNewPwdLayout(view);
        initVerifyLayout(view);
        // The phone page must be pushed before initAppbarLayout, because updateTitleRightText
        // peeks at the stack and peek on an empty Stack throws.
        stack.push(forgetPwdPhoneLayout);

        // 初始化 appbar
        initAppbarLayout(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the stack lets a recreated view start again from its own root page instead of
        // holding the old views.
        stack.clear();
    }

    private void initVerifyLayout(View view) {
        verifyLayout = view.findViewById(R.id.login_verify_layout);
        verifyLayout.setOnFillListener(verifyCode -> {
            // The page under the code page tells which flow is running, so the check goes out with
            // the matching page number.
            if (currentPageIndex == PAGE_VERIFY) {
                View bottomView = getLastView();
                if (bottomView == forgetPwdEmailLayout) {
                    activityPresenter.checkVerificationCode(PAGE_FORGETPWD_EMAIL, verifyCode);
                } else if (bottomView == forgetPwdPhoneLayout) {
                    activityPresenter.checkVerificationCode(PAGE_FORGETPWD_PHONE, verifyCode);
                }
            }
        });

        // A resend reads the address again from the entry page under the code page, using whatever
        // is still typed there.
        verifyLayout.setOnResendClickListener(v -> {
            View bottomView = getLastView();
            if (bottomView == forgetPwdEmailLayout) {
                String mailNum = forgetPwdEmailLayout.getItemText(1);
                activityPresenter.requestMailVerificationCode(mailNum, PAGE_FORGETPWD_EMAIL);
            } else if (bottomView == forgetPwdPhoneLayout) {
                String phoneNum = forgetPwdPhoneLayout.getItemText(1);
                String prefix = forgetPwdPhoneLayout.getItemPrefixText(1);
                activityPresenter.requestMobileVerificationCode(prefix, phoneNum, PAGE_FORGETPWD_PHONE);
            }
        });
    }

    private void initNewPwdLayout(View view) {
        resetNewPwdLayout = view.findViewById(R.id.login_forget_pwd_new_pwd_content);
        resetNewPwdLayout.setSubmitClickListener(v -> {
            String password = resetNewPwdLayout.getItemText(1);
            String confirm = resetNewPwdLayout.getItemText(2);
            // Both entries must pass the format check before they are compared for equality.
            if (!ZegoEntryManager.isPasswordValid(confirm) || !ZegoEntryManager.isPasswordValid(password))
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_format_error);
            }
            else if (password.equals(confirm))
            {
                // With stack [phone, verify, new password], the entry two below the top is the
                // phone page, so the reset is sent as PAGE_FORGETPWD_PHONE.
                View bottomView = getLastLastView();
                if (bottomView == forgetPwdPhoneLayout) {
                    // The code sent is the one still held in the code page from the earlier check.
                    activityPresenter.resetPassword(PAGE_FORGETPWD_PHONE, verifyLayout.getCurrentCode(), password);
                } else if (bottomView == forgetPwdEmailLayout) {
                    activityPresenter.resetPassword(PAGE_FORGETPWD_EMAIL, verifyLayout.getCurrentCode(), password);
                }
            }
            else
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_inconsistent);
            }
        });
    }

    private void initAppbarLayout(View view) {

        zegoAppbar = view.findViewById(R.id.zego_appbar_layout);
        zegoAppbar.setBackPressedCallback(v -> {
            onBackPressed();
            ZegoViewUtil.hideInputWindow(v);
        });
        // Toggles between the phone and email pages without animation; NO_ANIMATION makes
        // showPageView push the new page.
        zegoAppbar.setRightTextClickedCallback(seq -> {
            if (stack.peek() == forgetPwdPhoneLayout) {
                navigate(PAGE_FORGETPWD_EMAIL, NO_ANIMATION);
            } else {
                navigate(PAGE_FORGETPWD_PHONE, NO_ANIMATION);
            }
        });
        updateTitleRightText();

    }

    private void initEmailLayout(View view) {
        forgetPwdEmailLayout = view.findViewById(R.id.login_forget_pwd_email_content);
        forgetPwdEmailLayout.setSubmitClickListener(v -> {
            String email = forgetPwdEmailLayout.getItemText(1);
            if (ZegoEntryManager.isEmailValid(email))
            {
                // On the email page currentPageIndex is PAGE_FORGETPWD_EMAIL, which serves as the
                // message type.
                activityPresenter.requestMailVerificationCode(email, currentPageIndex);
            }
            else
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.mail_format_error);
            }
        });

    }

    private void initPhoneLayout(View view) {

        forgetPwdPhoneLayout = view.findViewById(R.id.login_forget_pwd_phone_content);
        forgetPwdPhoneLayout.setSubmitClickListener(v -> {
            String phoneNum = forgetPwdPhoneLayout.getItemText(1);
            if (ZegoEntryManager.isPhoneValid(phoneNum))
            {
                // The country prefix comes from the same first item as the number.
                activityPresenter.requestMobileVerificationCode(forgetPwdPhoneLayout.getItemPrefixText(1), phoneNum, currentPageIndex);
            }
            else
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.phone_format_error);
            }
        });
    }

    @Override
    public void navigateToPage(int desPageNumber, boolean enterAnimation) {
        Logger.printLog(TAG, "navigateToPage() called with: desPageNumber = [" + desPageNumber + "], enterAnimation = [" + enterAnimation + "]");
        // Maps the boolean onto the animation types, so presenter-driven moves always push (enter)
        // or pop (exit).
        if (enterAnimation) {
            navigate(desPageNumber, ENTER_ANIMATION);
        } else {
            navigate(desPageNumber, EXIT_ANIMATION);
        }
    }

    /**
     * Callers in this class pass only PAGE_VERIFY, which returns the code page's first box;
     * numbers outside the cases return null.
     */
    private EditText getFirstFocusableWidget(int pageIndex)
    {
        EditText focusedView = null;
        switch (pageIndex) {
            case PAGE_FORGETPWD_PHONE:
                break;
            case PAGE_FORGETPWD_EMAIL:
                focusedView = forgetPwdPhoneLayout.getItem(1);
                break;
            case PAGE_FORGETPWD_PWD:
                focusedView = resetNewPwdLayout.getItem(1);
                break;
            case PAGE_VERIFY:
                focusedView = verifyLayout.getFirstFocusableWidget();
            default:
                break;
        }
        return focusedView;
    }

    /**
     * Maps a page number to its view, or null for a number that is not one of the four pages.
     */
    private View getPageAnimationView(int pageIndex)
    {
        View view = null;
        switch (pageIndex) {
            case PAGE_FORGETPWD_PHONE:
                view = forgetPwdPhoneLayout;
                break;
            case PAGE_FORGETPWD_EMAIL:
                view = forgetPwdEmailLayout;
                break;
            case PAGE_FORGETPWD_PWD:
                view = resetNewPwdLayout;
                break;
            case PAGE_VERIFY:
                view = verifyLayout;
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void navigateToVerifyView(int seq, String account, String countryCode) {
        // The first time, the account is set and the code page is entered; if the code page is
        // already showing, the call only restarts the countdown, as after a resend.
        if (currentPageIndex != PAGE_VERIFY) {
            verifyLayout.setAccount(account, countryCode);
            navigate(PAGE_VERIFY, ENTER_ANIMATION);
        } else {
            verifyLayout.startCountTime();
        }
        // The sequence is refreshed in both cases.
        verifyLayout.setSequence(activityPresenter.getSequence(seq));

    }

    private void navigate(int desPageIndex, int animationType) {
        Logger.printLog(TAG, "navigate() called with: pageIndex = [" + desPageIndex + "], enterAnimation = [" + animationType + "],currentPageIndex = " + currentPageIndex);

        // Navigating to the page already shown changes neither the stack nor the title.
        if (fragmentCurrentIndex == desPageIndex) {
            return;
        }

        int oldPageIndex = fragmentCurrentIndex;
        currentPageIndex = desPageIndex;
        fragmentCurrentIndex = desPageIndex;
        // The hide step runs first, so an exit pops the old top before the show step checks the
        // top for a push. Example: from the phone page, navigate(PAGE_VERIFY, ENTER_ANIMATION)
        // leaves [phone, verify], and a later forward move to PAGE_FORGETPWD_PWD leaves [phone,
        // verify, new password].
        startViewAnimation(animationType, hidePageView(oldPageIndex, animationType), showPageView(desPageIndex, animationType));
        // Runs after the stack changes, so the right text matches the new top.
        updateTitleRightText();

    }

    private View hidePageView(int pageIndex, int animationType)
    {
        View view = getPageAnimationView(pageIndex);

        if (view != null)
        {
            view.setVisibility(View.GONE);
        }

        // An exit pops only when the hidden view is the top entry, so the stack is not popped past
        // a view that is not showing.
        if (animationType == EXIT_ANIMATION && stack.peek() == view)
        {
            stack.pop();
        }

        // Leaving the code page hides the keyboard that was opened for it.
        if (pageIndex == PAGE_VERIFY)
        {
            EditText editText = getFirstFocusableWidget(pageIndex);
            if (editText != null)
                ZegoViewUtil.hideInputWindow(editText);
        }

        return view;
    }

    private View showPageView(int pageIndex, int animationType)
    {
        View view = getPageAnimationView(pageIndex);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
            if (animationType == ENTER_ANIMATION) {
                // Entering a page clears any text left from an earlier visit.
                clearChildEditTextContent((ViewGroup) view);
            }
        }

        if (pageIndex == PAGE_VERIFY && animationType == ENTER_ANIMATION)
        {
            EditText editText = getFirstFocusableWidget(pageIndex);
            if (editText != null)
                ZegoViewUtil.requestInputWindowDelayed(editText);
        }

        if (animationType == ENTER_ANIMATION  || animationType == NO_ANIMATION) {
            // The top check stops the same view being pushed twice in a row.
            if (stack.peek() != view) {
                stack.push(view);
            }
        }

        return view;

    }

    private void updateTitleRightText()
    {
        // The code and new-password pages get an empty right text, so the phone/email switch only
        // shows on the entry pages.
        String rightText = "";
        View view = stack.peek();

        if (view == forgetPwdPhoneLayout) {
            rightText = getString(R.string.find_pwd_via_mail_user_center);
        } else if (view == forgetPwdEmailLayout) {
            rightText = getString(R.string.find_pwd_via_phone_user_center);
        }

        zegoAppbar.setRightText(rightText);
    }

    @Override
    public void onBackPressed() {

        // With an empty stack, back simply leaves the fragment.
        if (stack.isEmpty())
        {
            getFragmentManager().popBackStack();
            return;
        }

        View view = stack.peek();
        // Back from either entry page leaves the fragment instead of switching to the other entry
        // page.
        if (view == forgetPwdPhoneLayout || view == forgetPwdEmailLayout)
        {
            getFragmentManager().popBackStack();

        } else {

            // Pops by hand and restores both indexes from the new top. Example: [phone, verify,
            // new password] becomes [phone, verify] with PAGE_VERIFY as the current page.
            View oldView = stack.pop();
            oldView.setVisibility(View.GONE);
            view = stack.peek();
            view.setVisibility(View.VISIBLE);
            startViewAnimation(EXIT_ANIMATION, oldView, view);
            updateTitleRightText();
            if (view == forgetPwdPhoneLayout) {
                currentPageIndex = PAGE_FORGETPWD_PHONE;
                fragmentCurrentIndex = currentPageIndex;
            } else if (view == forgetPwdEmailLayout){
                currentPageIndex = PAGE_FORGETPWD_EMAIL;
                fragmentCurrentIndex = currentPageIndex;
            } else if (view == verifyLayout) {
                currentPageIndex = PAGE_VERIFY;
                fragmentCurrentIndex = currentPageIndex;
            } else if (view == resetNewPwdLayout) {
                currentPageIndex = PAGE_FORGETPWD_PWD;
                fragmentCurrentIndex = currentPageIndex;
            }
        }
    }

    /**
     * Returns the entry just below the top, or null when the stack holds fewer than two; the top
     * is pushed back, so the stack ends unchanged.
     */
    private View getLastView()
    {
        View view = null;
        if (!stack.empty())
        {
            View topView = stack.pop();

            if (!stack.empty())
            {
                view = stack.peek();
            }
            stack.push(topView);
        }

        return view;
    }

    /**
     * Returns the third entry from the top and restores the stack; it needs at least three
     * entries, since pop or peek on an empty Stack throws.
     */
    private View getLastLastView() {
        View view = stack.pop();
        View lastView = stack.pop();
        View topView = stack.peek();
        stack.push(lastView);
        stack.push(view);
        return topView;
    }

    /**
     * Overrides the base hook with nothing, so no page is reset after a state restore.
     */
    @Override
    void clearPageAfterRestore() {
    }
}
