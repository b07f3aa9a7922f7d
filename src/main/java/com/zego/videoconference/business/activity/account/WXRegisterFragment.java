/*
 * Links a WeChat login to a phone number across three pages: phone entry, code verification, and
 * nickname/password entry. The login sequence, a skip flag and a display name arrive as fragment
 * arguments, and each sign-up call passes that sequence to the presenter. Page indices 13 to 15
 * are consecutive, so a back press moves to the index one lower. If notifyAccountActivated has
 * marked the phone as already registered, a request to open the info page signs up at once with an
 * empty password.
 */
package com.zego.videoconference.business.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;

/**
 * @Description: 微信绑定手机号
 * @ClassName: WXRegisterFragment
 */
public class WXRegisterFragment extends BaseAccountFragment {
    private final static String TAG = "WXRegisterFragment";
    /**
     * Kept consecutive: onBackPressed steps back by subtracting one, e.g. 15 to 14.
     */
    public static final int PAGE_WX_MAIN = 13;
    public static final int PAGE_WX_VERIFY = 14;
    public static final int PAGE_WX_INFO = 15;

    private boolean skip;
    private String name;
    /**
     * Set by notifyAccountActivated and reset on each new code request, so it only reflects the
     * most recent request.
     */
    private boolean phoneActivated;
    private int loginSeq;

    // ui

    private ZegoContentView bindPhoneContent;
    private VerifyLayout verifyLayout;
    private ZegoContentView infoContent;
    private View skipTextView;

    public static WXRegisterFragment newInstance(int loginSeq, boolean skipBindPhone, String name) {
        WXRegisterFragment wxRegisterFragment = new WXRegisterFragment();
        Bundle args = new Bundle();
        args.putInt("loginSeq", loginSeq);
        args.putBoolean("skip", skipBindPhone);
        args.putString("name", name);
        wxRegisterFragment.setArguments(args);
        return wxRegisterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSeq = getArguments().getInt("loginSeq");
        skip = getArguments().getBoolean("skip");
        name = getArguments().getString("name");
        // Caps the name at 40 characters, e.g. a 50-character name keeps its first 40.
        if (name.length() > 40) {
            name = name.substring(0, 40);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentPageIndex = PAGE_WX_MAIN;
        fragmentCurrentIndex = PAGE_WX_MAIN;
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipTextView = view.findViewById(R.id.bind_phone_skip);
        // The skip option shows only when the arguments allow skipping the phone binding.
        skipTextView.setVisibility(skip ? View.VISIBLE : View.GONE);
        skipTextView.setOnClickListener(v -> {
            // Skipping signs up with page 0, an empty password and the name from the arguments.
            activityPresenter.signUpWechat(0, loginSeq, "", name);
        });
        ((ZegoAppBarLayout) view.findViewById(R.id.bind_phone_appbar)).setBackPressedCallback(v -> onBackPressed());
        bindPhoneContent = view.findViewById(R.id.bind_phone_content);
        bindPhoneContent.setSubmitClickListener(v -> {
            String phone = bindPhoneContent.getItemText(1);
            if (!ZegoEntryManager.isPhoneValid(phone)) {
                ((NormalActivity) getActivity()).showTopWarning(R.string.phone_format_error);
            } else {
                // Clears the previous activation result before asking for a new code.
                phoneActivated = false;
                activityPresenter.requestMobileVerificationCode(bindPhoneContent.getItemPrefixText(1), bindPhoneContent.getItemText(1), currentPageIndex);
            }
        });

        verifyLayout = view.findViewById(R.id.bind_phone_verify);
        verifyLayout.setOnResendClickListener(v -> {
            phoneActivated = false;
            activityPresenter.requestMobileVerificationCode(bindPhoneContent.getItemPrefixText(1), bindPhoneContent.getItemText(1), PAGE_WX_MAIN);
        });
        verifyLayout.setOnFillListener(verifyCode -> {
            activityPresenter.checkVerificationCode(PAGE_WX_MAIN, verifyCode);
        });

        infoContent = view.findViewById(R.id.bind_phone_finish_info_content);
        // Prefills the nickname with the name from the arguments.
        infoContent.setItemText(1, name);
        infoContent.setSubmitClickListener(v -> {
            String nickname = infoContent.getItemText(1);
            String psd = infoContent.getItemText(2);
            if (!ZegoEntryManager.isNameValid(nickname)) {
                ((NormalActivity) getActivity()).showTopWarning(R.string.name_format_error);
                return;
            }
            if (!ZegoEntryManager.isPasswordValid(psd)) {
                ((NormalActivity) getActivity()).showTopWarning(R.string.pwd_format_error);
                return;
            }
            activityPresenter.signUpWechat(PAGE_WX_MAIN, loginSeq, psd, nickname);
        });
    }

    @Override
    public void onBackPressed() {
        if (currentPageIndex != PAGE_WX_MAIN) {
            // Non-animated moves reuse the same page logic with the exit animation.
            navigateToPage(currentPageIndex - 1, false);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void navigateToVerifyView(int pageNumber, String account, String countryCode) {
        // The sequence and account are set before navigating so the verify page shows them; a
        // repeat request on that page only restarts the countdown.
        verifyLayout.setSequence(activityPresenter.getSequence(pageNumber));
        verifyLayout.setAccount(account, countryCode);
        if (currentPageIndex == PAGE_WX_VERIFY) {
            verifyLayout.startCountTime();
        } else {
            navigateToPage(PAGE_WX_VERIFY, true);
        }
    }

    @Override
    public void navigateToPage(int pageIndex, boolean animated) {
        // An already activated phone skips the info page and signs up directly with an empty
        // password and the argument name.
        if (phoneActivated && pageIndex == PAGE_WX_INFO) {
            activityPresenter.signUpWechat(PAGE_WX_MAIN, loginSeq, "", name);
            return;
        }
        ViewGroup toView = (ViewGroup) getPageAnimationView(pageIndex);
        ViewGroup showingView = (ViewGroup) getPageAnimationView(currentPageIndex);
        if (toView != null) {
            toView.setVisibility(View.VISIBLE);
            if (toView == bindPhoneContent) {
                // The skip option belongs only to the phone page and is hidden again whenever that
                // page is left.
                skipTextView.setVisibility(skip ? View.VISIBLE : View.GONE);
            }
            if (toView == verifyLayout && animated) {
                verifyLayout.resetInputState();
            }
            if (toView == infoContent && animated) {
                // Only a forward entry clears the password; going back to this page keeps what was
                // typed.
                infoContent.setItemText(2, "");
            }
        }
        if (showingView != null) {
            showingView.setVisibility(View.GONE);
            if (showingView == bindPhoneContent) {
                skipTextView.setVisibility(View.GONE);
            }
        }
        // Indices are updated before the animation, so a following back press steps from the new
        // page.
        this.currentPageIndex = pageIndex;
        this.fragmentCurrentIndex = pageIndex;
        startViewAnimation(animated ? ENTER_ANIMATION : EXIT_ANIMATION, showingView, toView);
    }

    private View getPageAnimationView(int pageIndex) {
        View view = null;
        switch (pageIndex) {
            case PAGE_WX_MAIN:
                view = bindPhoneContent;
                break;
            case PAGE_WX_VERIFY:
                view = verifyLayout;
                break;
            case PAGE_WX_INFO:
                view = infoContent;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Only records the flag; it takes effect at the next navigateToPage call for the info page.
     */
    public void notifyAccountActivated() {
        Logger.printLog(TAG, "notifyAccountActivated() called");
        phoneActivated = true;
    }
}
