/*
 * Runs a sign-up flow across four stacked page views: phone entry, email entry, code verification
 * and nickname/password entry. A Stack of page views records the path taken, so its top is the
 * visible page, and the entry below it tells which channel (phone or email) the current step
 * belongs to. Every move between pages goes through navigate, which hides the old view, shows the
 * new one and keeps the stack, both page indices and the app bar's right-hand text in step. Back
 * presses unwind that stack until a channel page is on top, and then pop the whole fragment.
 */
package com.zego.videoconference.business.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.utils.ZegoViewUtil;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;

import java.util.Stack;

/**
 * @Description: 注册页面
 * @FileName: RegisterFragment.java
 */
public class RegisterFragment extends BaseAccountFragment {
    public final static String TAG = "RegisterFragment";

    /**
     * Path of shown page views, oldest at the bottom; the top is the one now visible, and the
     * verify and info handlers read the entries beneath it.
     */
    private Stack<View> stack = new Stack<>();
    private ZegoContentView registerPhoneContent;
    private ZegoContentView registerEmailContent;
    private ZegoContentView psInfoContent;
    private ZegoAppBarLayout zegoAppbar;
    private VerifyLayout verifyLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Both indices start on the phone page because it is the page initially on the stack;
        // navigate compares against fragmentCurrentIndex to skip moves to the page already shown.
        currentPageIndex = PAGE_REGISTER_PHONE;
        fragmentCurrentIndex = PAGE_REGISTER_PHONE;
        initPhoneLayout(view);
        initEmailLayout(view);
        initPsInfoLayout(view);
        initVerifyLayout(view);
        // Must run before initAppBarLayout, since updateTitleRightText peeks the stack and
        // Stack.peek throws EmptyStackException when it is empty.
        stack.push(registerPhoneContent);
        initAppBarLayout(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView pushes the freshly inflated phone view again, so clearing here keeps views
        // of a destroyed hierarchy out of the stack.
        stack.clear();
    }

    private void initAppBarLayout(View view) {
        zegoAppbar = view.findViewById(R.id.zego_appbar_layout);
        zegoAppbar.setBackPressedCallback((v) -> {
            onBackPressed();
            ZegoViewUtil.hideInputWindow(v);
        });
        zegoAppbar.setRightTextClickedCallback(sequence -> {
            // The right-hand text toggles the channel: from the phone page it moves to email, from
            // any other top it moves to phone, without animation, so the target is pushed and
            // nothing is popped.
            if (stack.peek() == registerPhoneContent) {
                navigate(PAGE_REGISTER_EMAIL, NO_ANIMATION);
            } else {
                navigate(PAGE_REGISTER_PHONE, NO_ANIMATION);
            }
        });
        updateTitleRightText();
    }

    private void initPhoneLayout(View view) {
        registerPhoneContent = view.findViewById(R.id.register_phone_content);
        registerPhoneContent.setSubmitClickListener(v -> {
            // Item 1 holds the phone number; its prefix text goes to the presenter alongside it.
            String phone = registerPhoneContent.getItemText(1);
            if (ZegoEntryManager.isPhoneValid(phone)) {
                activityPresenter.requestMobileVerificationCode(registerPhoneContent.getItemPrefixText(1), phone, PAGE_REGISTER_PHONE);
            } else {
                ((NormalActivity) getActivity()).showTopWarning(R.string.phone_format_error);
            }
        });
    }

    private void initEmailLayout(View view) {
        registerEmailContent = view.findViewById(R.id.register_email_content);
        registerEmailContent.setSubmitClickListener(v -> {
            String mail = registerEmailContent.getItemText(1);
            if (ZegoEntryManager.isEmailValid(mail)) {
                activityPresenter.requestMailVerificationCode(mail, PAGE_REGISTER_EMAIL);
            } else {
                ((NormalActivity) getActivity()).showTopWarning(R.string.mail_format_error);
            }
        });
    }

    private void initVerifyLayout(View view) {
        verifyLayout = view.findViewById(R.id.login_verify_layout);
        // Clears any leftover code before the fill listener is attached.
        verifyLayout.clearCurrentCode();
        verifyLayout.setOnFillListener(code -> {
            // While the verify page is on top, the view just below it is the channel page that
            // requested the code, e.g. stack [phone, verify] checks the code as a phone
            // registration.
            View lastView = getLastView();
            if (lastView == registerPhoneContent) {
                activityPresenter.checkVerificationCode(PAGE_REGISTER_PHONE, code);
            } else if (lastView == registerEmailContent) {
                activityPresenter.checkVerificationCode(PAGE_REGISTER_EMAIL, code);
            }
        });
        // Resending re-reads the same channel's field, so the code goes to whatever is currently
        // typed on that page.
        verifyLayout.setOnResendClickListener(v -> {
            View lastView = getLastView();
            if (lastView == registerPhoneContent) {
                activityPresenter.requestMobileVerificationCode(registerPhoneContent.getItemPrefixText(1), registerPhoneContent.getItemText(1), PAGE_REGISTER_PHONE);
            } else if (lastView == registerEmailContent) {
                activityPresenter.requestMailVerificationCode(registerEmailContent.getItemText(1), PAGE_REGISTER_EMAIL);
            }
        });
    }

    private void initPsInfoLayout(View view) {
        psInfoContent = view.findViewById(R.id.register_psinfo_content);
        psInfoContent.setSubmitClickListener(v -> {
            String nickname = psInfoContent.getItemText(1);
            String password = psInfoContent.getItemText(2);
            if (!ZegoEntryManager.isNameValid(nickname)) {
                ((NormalActivity) getActivity()).showTopWarning(R.string.name_format_error);
                return;
            }

            // Stays empty for a phone sign-up; only the email channel sends an address.
            String mail = "";
            // With stack [phone, verify, info], this returns phone, two entries below the info
            // page.
            View lastLastView = getLastLastView();
            if (lastLastView == registerEmailContent) {
                mail = registerEmailContent.getItemText(1);
            }
            if (!ZegoEntryManager.isPasswordValid(password)) {
                ((NormalActivity) getActivity()).showTopWarning(R.string.pwd_format_error);
                return;
            }

            if (lastLastView == registerPhoneContent) {
                // The code typed on the verify page is still held by verifyLayout and is sent
                // together with the nickname and password.
                activityPresenter.signUp(PAGE_REGISTER_PHONE, verifyLayout.getCurrentCode(), nickname, password, mail);
            } else if (lastLastView == registerEmailContent) {
                activityPresenter.signUp(PAGE_REGISTER_EMAIL, verifyLayout.getCurrentCode(), nickname, password, mail);
            }
        });
    }

    @Override
    public void navigateToPage(int pageIndex, boolean animated) {
        // Non-animated requests use EXIT_ANIMATION, which makes hidePageView pop the hidden page
        // off the stack like a back step.
        if (animated) {
            navigate(pageIndex, ENTER_ANIMATION);
        } else {
            navigate(pageIndex, EXIT_ANIMATION);
        }
    }

    @Override
    public void navigateToVerifyView(int pageNumber, String account, String countryCode) {
        // A second code request while already verifying restarts the countdown instead of
        // navigating again; the sequence is refreshed in both cases.
        if (currentPageIndex != PAGE_VERIFY) {
            verifyLayout.setAccount(account, countryCode);
            navigate(PAGE_VERIFY, ENTER_ANIMATION);
        } else {
            verifyLayout.startCountTime();
        }
        verifyLayout.setSequence(activityPresenter.getSequence(pageNumber));
    }

    private void navigate(int currentPageIndex, int animation) {
        // Returning early on the same page keeps a repeated call from pushing a duplicate entry.
        if (fragmentCurrentIndex == currentPageIndex) {
            return;
        }
        int hidePageIndex = fragmentCurrentIndex;
        this.currentPageIndex = currentPageIndex;
        fragmentCurrentIndex = currentPageIndex;
        Logger.printLog(TAG, "navigate,hidePageIndex: " + hidePageIndex);
        Logger.printLog(TAG, "navigate() called with: pageIndex = [" + currentPageIndex + "], animation = [" + animation + "]");
        // Hiding runs before showing, because an exit may pop the stack and showPageView then
        // compares the new top with the view being shown.
        View hideView = hidePageView(hidePageIndex, animation);
        View showView = showPageView(currentPageIndex, animation);
        startViewAnimation(animation, hideView, showView);

        // Runs after the stack changes so the right-hand text matches the new top.
        updateTitleRightText();
    }

    private View hidePageView(int hidePageIndex, int animation) {
        View hideView = getPageAnimationView(hidePageIndex);
        if (hideView != null) {
            hideView.setVisibility(View.GONE);
        }
        // Pops only when the hidden view is the top, so a stack that no longer matches the screen
        // is left intact.
        if (animation == EXIT_ANIMATION && stack.peek() == hideView) {
            stack.pop();
        }
        if (hidePageIndex == PAGE_VERIFY) {
            EditText editText = getFirstFocusableWidget(hidePageIndex);
            if (editText != null) {
                ZegoViewUtil.hideInputWindow(editText);
            }
        }
        return hideView;
    }

    private View showPageView(int currentPageIndex, int animation) {
        View showView = getPageAnimationView(currentPageIndex);
        Logger.printLog(TAG, "showPageView,showView: " + showView);
        Logger.printLog(TAG, "showPageView,registerPhoneContent visible: " + (registerPhoneContent.getVisibility() == View.VISIBLE));
        if (showView != null) {
            showView.setVisibility(View.VISIBLE);
            if (animation == ENTER_ANIMATION) {
                // Entering a page forward clears its text fields.
                clearChildEditTextContent((ViewGroup) showView);
            }
        }
        // Only a forward entry to the verify page opens the keyboard, after a delay, on its first
        // input.
        if (currentPageIndex == PAGE_VERIFY && animation == ENTER_ANIMATION) {
            EditText editText = getFirstFocusableWidget(currentPageIndex);
            if (editText != null) {
                ZegoViewUtil.requestInputWindowDelayed(editText);
            }
        }
        // Exits never push; entries and the no-animation channel toggle do, unless the view is
        // already on top.
        if (animation == ENTER_ANIMATION || animation == NO_ANIMATION) {
            if (stack.peek() != showView) {
                stack.push(showView);
            }
        }
        return showView;
    }

    /**
     * Maps a page index to the first input of its page, and returns null for an unknown index.
     */
    private EditText getFirstFocusableWidget(int pageIndex) {
        EditText editText = null;
        switch (pageIndex) {
            case PAGE_REGISTER_PHONE:
                editText = registerPhoneContent.getItem(1);
                break;
            case PAGE_REGISTER_EMAIL:
                editText = registerEmailContent.getItem(1);
                break;
            case PAGE_REGISTER_INFO:
                editText = psInfoContent.getItem(1);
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
     * Maps a page index to its page view; unknown indices give null, which the hide and show steps
     * skip.
     */
    private View getPageAnimationView(int pageIndex) {
        View view = null;
        switch (pageIndex) {
            case PAGE_REGISTER_PHONE:
                view = registerPhoneContent;
                break;
            case PAGE_REGISTER_EMAIL:
                view = registerEmailContent;
                break;
            case PAGE_REGISTER_INFO:
                view = psInfoContent;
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
    public void onBackPressed() {
        // With a channel page on top, back leaves the fragment; otherwise the top page is popped
        // and the one beneath it is shown with the exit animation.
        if (!stack.isEmpty()) {
            View peek = stack.peek();
            if (peek == registerPhoneContent || peek == registerEmailContent) {
                getFragmentManager().popBackStack();
                return;
            }

            View pop = stack.pop();
            pop.setVisibility(View.GONE);
            View peekAfter = stack.peek();
            peekAfter.setVisibility(View.VISIBLE);
            startViewAnimation(EXIT_ANIMATION, pop, peekAfter);

            updateTitleRightText();

            if (peekAfter == registerEmailContent) {
                this.currentPageIndex = PAGE_REGISTER_EMAIL;
                fragmentCurrentIndex = currentPageIndex;
            } else if (peekAfter == registerPhoneContent) {
                this.currentPageIndex = PAGE_REGISTER_PHONE;
                fragmentCurrentIndex = currentPageIndex;
            } else if (peekAfter == psInfoContent) {
                this.currentPageIndex = PAGE_REGISTER_INFO;
                this.currentPageIndex = fragmentCurrentIndex;
            } else {
                this.currentPageIndex = PAGE_VERIFY;
                fragmentCurrentIndex = currentPageIndex;
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void updateTitleRightText() {
        // The text is empty on the verify and info pages, so channel switching is only offered on
        // the two channel pages.
        View peek = stack.peek();
        String text = "";
        if (peek == registerPhoneContent) {
            text = getString(R.string.register_via_mail);
        } else if (peek == registerEmailContent) {
            text = getString(R.string.register_via_phone);
        }
        zegoAppbar.setRightText(text);
    }

    /**
     * Pops the top just to peek beneath it and pushes it back, leaving the stack as it was; it
     * returns null when fewer than two entries exist.
     */
    private View getLastView() {
        View lastView = null;
        if (!stack.empty()) {
            View peek = stack.pop();
            if (!stack.empty()) {
                lastView = stack.peek();
            }
            stack.push(peek);
        }
        return lastView;
    }

    /**
     * Needs at least three entries, because Stack.pop and peek throw EmptyStackException on an
     * empty stack; both popped views are pushed back in their original order.
     */
    private View getLastLastView() {
        View pop = stack.pop();
        View pop1 = stack.pop();
        View peek = stack.peek();
        stack.push(pop1);
        stack.push(pop);
        return peek;
    }
}
