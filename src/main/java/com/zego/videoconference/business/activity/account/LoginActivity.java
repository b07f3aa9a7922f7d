/*
 * Hosts the account pages in one fragment container. LoginFragment is added once, at the bottom
 * with no back-stack entry, and every other page is pushed over it with replace plus a back-stack
 * entry. Results from LoginPresenter reach this activity as its view and are routed to whichever
 * account page is on top, found through getTopFragment. A successful login opens MainActivity in a
 * fresh task, and a finished sign-up or reset pops back to LoginFragment. One loading dialog is
 * created lazily and reused across requests.
 */
package com.zego.videoconference.business.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.model.ZegoError;
import com.zego.videoconference.utils.SharedPreferencesUtil;

/**
 * Hosts the account pages: LoginFragment at the bottom, and RegisterFragment, ForgetPwdFragment,
 * WXRegisterFragment or ActiveFragment pushed over it. It is the presenter's view and hands each
 * result to the page on top.
 */
public class LoginActivity extends NormalActivity implements BaseAccountFragment.OnFragmentListener, LoginContact.View {

    /**
     * Read by BaseAccountFragment.onAttach, so it is made before any page attaches.
     */
    LoginPresenter mPresenter;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Made before super.onCreate: on a restore, the saved pages are re-attached during
        // super.onCreate and read mPresenter in onAttach, so creating it later would leave them
        // with null.
        mPresenter = new LoginPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        // Only on a first start; on a restore the fragment manager has already brought the pages
        // back, and adding here would stack a second LoginFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host, new LoginFragment(), LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Hidden before the window goes away, so a dialog still showing is not left on a destroyed
        // activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    private BaseAccountFragment getTopFragment() {
        // The container holds one page at a time, so this is the visible page; anything that is
        // not an account page gives null, and callers then drop the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        return fragment instanceof BaseAccountFragment ? (BaseAccountFragment) fragment : null;
    }

    private void pushFragment(BaseAccountFragment fragment) {
        // The back-stack entry lets the back key, or backToLoginPage, bring the page underneath
        // back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_host, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void backToLoginPage() {
        // A null name with INCLUSIVE pops every entry; LoginFragment was added without one, so it
        // is what remains.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void toMeetingList() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK drops the account screens from the task, so back from the meeting list cannot
        // return here; finish ends this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The top page decides what back does; the system default runs only when no account page
        // is showing.
        BaseAccountFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    // ---- BaseAccountFragment.OnFragmentListener

    @Override
    public void onRegisterClicked() {
        pushFragment(new RegisterFragment());
    }

    @Override
    public void onForgetPwdClicked() {
        pushFragment(new ForgetPwdFragment());
    }

    // ---- LoginContact.View

    @Override
    public void setPresenter(LoginPresenter presenter) {
        mPresenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public boolean isActive() {
        // Once this is false, presenter calls made through getActiveView stop reaching the
        // activity.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void showTopMessage(int messageId, boolean isError) {
        if (isError) {
            showTopWarning(messageId);
        } else {
            showTopTips(messageId);
        }
    }

    @Override
    public void onLoginSuccess(String userId, String loginToken) {
        toMeetingList();
    }

    @Override
    public void onLoginFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.login_failed));
    }

    @Override
    public void onAutoLoginFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.login_failed));
    }

    @Override
    public void onDoubleLoginFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.code_error_code));
    }

    @Override
    public void onSignUpSuccessToLoginPage() {
        backToLoginPage();
    }

    @Override
    public void onSignUpFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.register_failed));
    }

    @Override
    public void onResetPwdSuccessToLoginPage() {
        backToLoginPage();
    }

    @Override
    public void onSignUpAutoLogin(String userId) {
        // A sign-up that also signs in ends like a login, on the meeting list.
        toMeetingList();
    }

    @Override
    public void onResetPwdFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.modify_failed));
    }

    /**
     * The code page of the fragment on top was passed: it moves on to its next page.
     */
    @Override
    public void onCheckVerificationCodeSuccess(int pageNumber) {
        // The next page depends on which flow is on top; with no account page, or any other kind,
        // nothing moves.
        BaseAccountFragment fragment = getTopFragment();
        if (fragment instanceof RegisterFragment) {
            fragment.navigateToPage(BaseAccountFragment.PAGE_REGISTER_INFO, true);
        } else if (fragment instanceof ForgetPwdFragment) {
            fragment.navigateToPage(BaseAccountFragment.PAGE_FORGETPWD_PWD, true);
        } else if (fragment instanceof WXRegisterFragment) {
            fragment.navigateToPage(WXRegisterFragment.PAGE_WX_INFO, true);
        } else if (fragment instanceof ActiveFragment) {
            fragment.navigateToPage(ActiveFragment.PAGE_ACTIVE_PWD, true);
        }
    }

    @Override
    public void onCheckVerificationCodeFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.code_error_code));
    }

    @Override
    public void onNeedBindPhone(int loginSeq, boolean skipBindPhone, String name) {
        // Pushed over the current page, so back returns to it.
        pushFragment(WXRegisterFragment.newInstance(loginSeq, skipBindPhone, name));
    }

    /**
     * Arguments come in the presenter's order: sequence, verify sequence, account, region.
     */
    @Override
    public void onNeedActiveAccount(int sequence, int verifySequence, String account, String countryCode) {
        pushFragment(ActiveFragment.newInstance(sequence, verifySequence, account, countryCode));
    }

    /**
     * Arguments come in the presenter's order: page, account, region.
     */
    @Override
    public void onRequestVerifyCodeSuccess(int pageNumber, String account, String countryCode) {
        BaseAccountFragment fragment = getTopFragment();
        if (fragment != null) {
            // The top page switches to its code entry for this account and region; with no account
            // page on top the result is dropped.
            fragment.navigateToVerifyView(pageNumber, account, countryCode);
        }
    }

    @Override
    public void onRequestVerifyCodeFailed(int errorCode) {
        showTopWarning(ZegoError.getErrorStringID(errorCode, R.string.code_error_send_failed));
    }

    @Override
    public void notifyAccountActivated() {
        BaseAccountFragment fragment = getTopFragment();
        // Only the WeChat register page reacts; on any other page the notice is ignored.
        if (fragment instanceof WXRegisterFragment) {
            ((WXRegisterFragment) fragment).notifyAccountActivated();
        }
    }

    @Override
    public void showLoadingDialog() {
        // Created once and kept, so repeated requests reuse one dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        // Checked so that a second call while a request is running does not show it again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never made or is already hidden, so it can be called
        // freely, as onDestroy does.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A password login needs its second step: the page on top shows the code page for the
     * account, with the last picked region.
     */
    @Override
    public void showDoubleCheckView(int sequence, String message) {
        BaseAccountFragment fragment = getTopFragment();
        if (fragment != null) {
            // The region is read from preferences because this callback carries none.
            fragment.navigateToVerifyView(sequence, message, SharedPreferencesUtil.getLastSelectedRegionCode());
        }
    }
}
