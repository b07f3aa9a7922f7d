/*
 * A fragment that activates an account through two pages, a verification-code page and a
 * set-password page, both held in one inflated layout. onCreate reads the arguments packed by
 * newInstance and picks the starting page and the sequence to send. onCreateView wires listeners
 * that forward entered codes, resend requests and passwords to the static presenter held by the
 * base class. navigateToPage swaps which page is visible, updates both page indexes and animates.
 * The code listener only acts while the shared static currentPageIndex says the verify page is
 * showing.
 */
package com.zego.videoconference.business.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.ZegoContentView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.entry.ZegoEntryManager;

public class ActiveFragment extends BaseAccountFragment {

    public static final String TAG = "ActiveFragment";

    private VerifyLayout verifyLayout;
    private ZegoContentView passwordLayout;
    private int initPage;

    private int sequence; // 要发给服务器的 sequence 码
    private String account;
    private String countryCode;

    /**
     * Page numbers for this fragment; PAGE_ACTIVE_VERIFY is also passed as the message type of a
     * resend, and getCodeType maps it to 2.
     */
    public static final int PAGE_ACTIVE_NONE = 10;
    public static final int PAGE_ACTIVE_VERIFY = 11;
    public static final int PAGE_ACTIVE_PWD = 12;

    /**
     * The bundle keys written here must match the ones onCreate reads back.
     */
    public static ActiveFragment newInstance(int sequence, int verifySequence, String account, String countryCode)
    {
        ActiveFragment frag = new ActiveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("seq", sequence);
        bundle.putInt("verifySeq", verifySequence);
        bundle.putString("account", account);
        bundle.putString("countryCode", countryCode);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument reads as 0, which selects the verify page.
        int seq = getArguments().getInt("verifySeq");
        int newRegisterSeq = getArguments().getInt("seq");
        this.account = getArguments().getString("account");
        this.countryCode = getArguments().getString("countryCode");

        // Example: verifySeq 0 with seq 57 gives the verify page and sequence 57; verifySeq 9
        // gives the password page and sequence 9, ignoring seq.
        if (seq == 0)
        {
            initPage = PAGE_ACTIVE_VERIFY;
        }
        else
        {
            initPage = PAGE_ACTIVE_PWD;
        }

        Logger.printLog(TAG,"onCreate,initPage: " + initPage);

        sequence = seq == 0 ? newRegisterSeq : seq;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active, container, false);

        ZegoAppBarLayout appBarLayout = view.findViewById(R.id.zego_appbar_layout);
        appBarLayout.setBackPressedCallback(v -> onBackPressed());

        passwordLayout = view.findViewById(R.id.layout_active_password);
        passwordLayout.setSubmitClickListener(v -> {
            String password = passwordLayout.getItemText(1);
            String confirm = passwordLayout.getItemText(2);
            // Both fields must pass the format check before they are compared, so a badly formed
            // entry reports a format error even when the two fields differ.
            if (!ZegoEntryManager.isPasswordValid(confirm) || !ZegoEntryManager.isPasswordValid(password))
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_format_error);
            }
            else if (password.equals(confirm))
            {
                // activityPresenter is the static presenter taken from the host activity in
                // onAttach.
                activityPresenter.activeAccount(sequence, password);
            }
            else
            {
                ((BaseActivity) getActivity()).showTopWarning(R.string.pwd_inconsistent);
            }
        });

        verifyLayout = view.findViewById(R.id.login_verify_layout);
        verifyLayout.setTitleText(getString(R.string.account_veirfy));
        verifyLayout.setTipsText(getString(R.string.user_inactivated));
        verifyLayout.setSequence(sequence);
        // currentPageIndex is static and shared by every account fragment, so the code is only
        // forwarded while this fragment's verify page is the current one.
        verifyLayout.setOnFillListener(verifyCode -> {
            if (currentPageIndex == PAGE_ACTIVE_VERIFY) {
                // The presenter turns the stored sequence into the page number that
                // checkVerificationCode expects.
                int pageNumber = activityPresenter.getPageNumber(sequence);
                activityPresenter.checkVerificationCode(pageNumber, verifyCode);
            }
        });

        verifyLayout.setOnResendClickListener(v -> {
            // A resend reuses the account and country code from the arguments rather than anything
            // typed on screen.
            activityPresenter.requestMobileVerificationCode(countryCode, account, PAGE_ACTIVE_VERIFY);
        });

        // 显示初始页面
        if (initPage == PAGE_ACTIVE_PWD)
            navigateToPage(PAGE_ACTIVE_PWD, true);
        else {
            // 延迟后聚焦验证码输入框并弹出软键盘
            ((BaseActivity) getActivity()).getBaseHandler().postDelayed(() -> {
                // Runs 600 ms later on the activity's handler: it focuses the first code box and
                // asks the input method to show the keyboard; the returned flag is only logged.
                EditText editText = verifyLayout.getFirstFocusableWidget();
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean input = imm.showSoftInput(editText, 0);
                Logger.printLog(TAG, "onCreateView called postDelayed ,input :" + input);
            }, 600);
        }

        // Setting both indexes lets onResume in the base class restore this page into the shared
        // static index.
        currentPageIndex = initPage;
        fragmentCurrentIndex = currentPageIndex;

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the verify page only when the fragment started there and the password
        // page is showing; in every other case the whole fragment is popped.
        if (initPage == PAGE_ACTIVE_VERIFY && currentPageIndex == PAGE_ACTIVE_PWD) {
            navigateToPage(PAGE_ACTIVE_VERIFY, false);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void navigateToVerifyView(int seq, String account, String countryCode) {
        // Only the sequence is refreshed and the countdown restarted; the account and countryCode
        // parameters are not used and the visible page does not change.
        sequence = activityPresenter.getSequence(seq);
        verifyLayout.setSequence(sequence);
        verifyLayout.startCountTime();
    }

    @Override
    public void navigateToPage(int pageNumber, boolean enterAnimation) {

        // 对老的页面进行处理
        ViewGroup hideView = null;
        ViewGroup showView = null;

        // Any other page number leaves both views null, so nothing is shown or hidden, yet the
        // indexes are still updated and startViewAnimation receives nulls.
        if (pageNumber == PAGE_ACTIVE_PWD) {
            showView = passwordLayout;
            hideView = verifyLayout;
        } else if (pageNumber == PAGE_ACTIVE_VERIFY) {
            showView = verifyLayout;
            hideView = passwordLayout;
        }

        if (showView != null) {
            showView.setVisibility(View.VISIBLE);
            // Password fields are cleared only on a forward entry, not when the page is shown with
            // the exit animation.
            if (showView == passwordLayout && enterAnimation)
                passwordLayout.clearText();
        }
        if (hideView != null)
            hideView.setVisibility(View.GONE);

        currentPageIndex = pageNumber;
        fragmentCurrentIndex = currentPageIndex;

        // true maps to ENTER_ANIMATION and false to EXIT_ANIMATION, so this path never uses
        // NO_ANIMATION.
        startViewAnimation(enterAnimation ? ENTER_ANIMATION : EXIT_ANIMATION, hideView, showView);
    }
}
