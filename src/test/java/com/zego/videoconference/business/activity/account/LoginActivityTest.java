/*
 * Robolectric tests that walk LoginActivity's forms end to end against StandInDirectory accounts
 * and ZegoEntryManager. Each test opens a screen, fills a ZegoContentView form by item position
 * and presses its submit button. When a code page comes up, it types the last six-digit code found
 * in the ZegoEntry log. It then checks that MainActivity was started, that the login screen
 * finished and that the user is logged in. Optional behaviour is switched on through system
 * properties or ZegoEntry settings, which each test turns back in a finally block.
 */
package com.zego.videoconference.business.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zego.appdc.StandInDirectory;
import com.zego.appdc.entry.ZegoEntry;
import com.zego.galtalin.wxapi.WXEntryActivity;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.web.WebViewActivity;
import com.zego.videoconference.custom.NoUnderLineSpan;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.widget.VerifyLayout;
import com.zego.videoconference.widget.ZegoContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs through LoginActivity, its fragments, LoginPresenter, ZegoEntryManager and the
 * sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The counter behind newPhone; each call takes the next value.
     */
    private static int nextPhone = 0;
    /**
     * The screen the helpers act on; open replaces it.
     */
    private LoginActivity activity;

    @Before
    public void start() {
        idle(); // the AppDC init answers: ZegoEntryManager listens to the stand-in
        // uninit then init, so a sign-in left over from another test is not carried into this one.
        ZegoEntryManager.getInstance().uninit();
        ZegoEntryManager.getInstance().init();
    }

    @Test
    public void passwordLoginOpensTheMeetingList() {
        StandInDirectory.Account account = account("abc12345");
        open(LoginActivity.class);
        // The first text goes to item 1 (the phone) and the second to item 2 (the password).
        fill(R.id.account_login_content, account.cellphone, "abc12345");
        assertMeetingListOpened();
    }

    @Test
    public void wrongPasswordIsRefused() {
        StandInDirectory.Account account = account("abc12345");
        open(LoginActivity.class);
        fill(R.id.account_login_content, account.cellphone, "wrong1234");
        assertTips(R.string.error_account_pwd);
        // Neither a started screen nor a login: the refusal stops the flow.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ZegoEntryManager.getInstance().isLogin());
    }

    @Test
    public void malformedPhoneIsKeptFromSubmitting() {
        open(LoginActivity.class);
        // A five-digit phone, which the form must reject before sending anything.
        fill(R.id.account_login_content, "12345", "abc12345");
        assertTips(R.string.phone_format_error);
        assertNull(ShadowDialog.getLatestDialog()); // no request: its loading dialog never showed
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smsCodeLogin() {
        StandInDirectory.Account account = account("abc12345");
        open(LoginActivity.class);
        ((ZegoContentView) activity.findViewById(R.id.account_login_content)).getDescribe().performClick();
        // Only the phone is filled on the code form; the code it sends is then read back from the
        // log by enterCode.
        fill(R.id.login_code_content, account.cellphone);
        enterCode(R.id.login_verify_layout);
        assertMeetingListOpened();
    }

    @Test
    public void registerThenAutoLogin() {
        String phone = newPhone();
        open(LoginActivity.class);
        activity.findViewById(R.id.login_account_register).performClick();
        // Idling lets the switch to the sign-up page finish before fill checks that the phone form
        // is shown.
        idle();
        fill(R.id.register_phone_content, phone);
        enterCode(R.id.login_verify_layout);
        // The last sign-up form takes a display name and the password that the lookup below
        // checks.
        fill(R.id.register_psinfo_content, "New user", "abc12345");
        assertMeetingListOpened();
        // Looks the account up in the directory by country code and phone, which shows the typed
        // password was stored.
        assertEquals("abc12345", StandInDirectory.findByPhone("86", phone).password);
    }

    @Test
    public void resetPasswordThenAutoLogin() {
        StandInDirectory.Account account = account("old12345");
        open(LoginActivity.class);
        activity.findViewById(R.id.login_account_forget_pwd_text).performClick();
        idle();
        fill(R.id.login_forget_pwd_phone_content, account.cellphone);
        enterCode(R.id.login_verify_layout);
        // The new password is typed into both items of the form.
        fill(R.id.login_forget_pwd_new_pwd_content, "new12345", "new12345");
        assertMeetingListOpened();
        // The test expects the reset to change the very Account object that account() created.
        assertEquals("new12345", account.password);
    }

    /**
     * With the second step on, a password login opens the code page, and the code sent with that
     * answer logs in.
     */
    @Test
    public void twoStepLoginWithTheFirstCode() {
        StandInDirectory.Account account = account("abc12345");
        // Set before open so it is in place when the password is submitted; the finally clears it
        // so it does not reach later tests.
        System.setProperty("standin.entry.double_check_login", "true");
        try {
            open(LoginActivity.class);
            fill(R.id.account_login_content, account.cellphone, "abc12345");
            // The code typed here is the last one in the log, which is the one sent with the
            // password login's answer.
            enterCode(R.id.login_verify_layout);
            assertMeetingListOpened();
        } finally {
            System.clearProperty("standin.entry.double_check_login");
        }
    }

    /**
     * The second step after an e-mail login: its code page finishes that login.
     */
    @Test
    public void twoStepMailLogin() {
        StandInDirectory.Account account = account("abc12345");
        // The address is built from the account's phone, so it differs for each generated account.
        account.email = "tester" + account.cellphone + "@example.com";
        System.setProperty("standin.entry.double_check_login", "true");
        try {
            open(LoginActivity.class);
            // Pressing the app bar's right text must bring up login_email_content, since fill then
            // checks that this form is shown.
            activity.findViewById(R.id.zego_appbar_right_textview).performClick();
            fill(R.id.login_email_content, account.email, "abc12345");
            enterCode(R.id.login_verify_layout);
            assertMeetingListOpened();
        } finally {
            System.clearProperty("standin.entry.double_check_login");
        }
    }

    /**
     * An account that an administrator made: the first login opens the activation page, whose
     * code and new password activate it; it then logs in with that password.
     */
    @Test
    public void namedAccountIsActivatedThenLogsIn() {
        String phone = newPhone();
        // The value is "+86 ", a space, then the phone, for example "+86 13700000003".
        System.setProperty("standin.entry.inactive_accounts", "+86 " + phone);
        try {
            open(LoginActivity.class);
            // This first password is not the one used later: activation sets act12345, and the
            // second login uses that.
            fill(R.id.account_login_content, phone, "any12345");
            enterCode(R.id.login_verify_layout);
            fill(R.id.layout_active_password, "act12345", "act12345");
            assertMeetingListOpened();

            // Logging out and opening a fresh LoginActivity shows that the activated password
            // works on its own.
            ZegoEntryManager.getInstance().logout();
            open(LoginActivity.class);
            fill(R.id.account_login_content, phone, "act12345");
            assertMeetingListOpened();
        } finally {
            System.clearProperty("standin.entry.inactive_accounts");
        }
    }

    /**
     * WeChat answers through WXEntryActivity; the WeChat user has no account yet, so the bind
     * page opens and "Skip" signs up without a phone, then logs in.
     */
    @Test
    public void weChatLoginSkippingThePhoneSignsUp() {
        open(LoginActivity.class);
        activity.findViewById(R.id.login_account_wx).performClick();
        // A successful auth answer built by hand; calling onResp on a plain WXEntryActivity hands
        // it over without the WeChat app.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wechat-auth-code";
        new WXEntryActivity().onResp(resp);
        idle();
        // The bind page being shown is the sign that this WeChat user had no account.
        assertTrue(activity.findViewById(R.id.bind_phone_content).isShown());
        activity.findViewById(R.id.bind_phone_skip).performClick();
        idle();
        assertMeetingListOpened();
    }

    /**
     * The terms link on the sign-up form opens WebViewActivity with the terms page and title.
     */
    @Test
    public void termsLinkOpensTheWebPage() {
        open(LoginActivity.class);
        activity.findViewById(R.id.login_account_register).performClick();
        idle();
        // The terms text sits inside the phone form, and its first NoUnderLineSpan is taken as the
        // terms link.
        TextView service = activity.findViewById(R.id.register_phone_content).findViewById(R.id.login_register_service_item);
        Spanned text = (Spanned) service.getText();
        NoUnderLineSpan terms = text.getSpans(0, text.length(), NoUnderLineSpan.class)[0];
        // onClick is called on the span directly, as a tap on it would.
        terms.onClick(service);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The url extra must be the link that ZegoPreferenceManager holds.
        assertEquals(ZegoPreferenceManager.getInstance().getServiceProtocolLink(), next.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        TextView title = web.findViewById(R.id.zego_appbar_center_textview);
        assertEquals(activity.getString(R.string.about_terms), title.getText().toString());
    }

    /**
     * Slip mended in LoginPresenter: a failed auto-login after sign-up reported the sign-up's
     * code (0) instead of the login's.
     */
    @Test
    public void failedAutoLoginAfterSignUpReportsTheLoginError() {
        // Auto-login is turned off for this test; the finally block turns it back on for later
        // tests.
        ZegoEntry.getInstance().enableAutoLogin(false);
        try {
            open(RecordingLoginActivity.class);
            activity.findViewById(R.id.login_account_register).performClick();
            idle();
            fill(R.id.register_phone_content, newPhone());
            enterCode(R.id.login_verify_layout);
            fill(R.id.register_psinfo_content, "New user", "abc12345");
            // The recorded value stays -1 if onLoginFailed never ran, so the assertion also proves
            // it was called.
            assertEquals(1, ((RecordingLoginActivity) activity).loginFailedCode);
        } finally {
            ZegoEntry.getInstance().enableAutoLogin(true);
        }
    }

    /**
     * Keeps the error code it is given, then lets LoginActivity handle the failure as usual.
     */
    public static class RecordingLoginActivity extends LoginActivity {
        int loginFailedCode = -1;

        @Override
        public void onLoginFailed(int errorCode) {
            loginFailedCode = errorCode;
            super.onLoginFailed(errorCode);
        }
    }

    // ---- helpers

    private static void idle() {
        // idle runs only the tasks due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newPhone() {
        // Seven fixed digits then four from the counter: 0 gives 13700000000 and 12 gives
        // 13700000012; from 10000 on, the number grows to twelve digits.
        return String.format("1370000%04d", nextPhone++);
    }

    private static StandInDirectory.Account account(String password) {
        // The fields are set on the returned object after it is created.
        StandInDirectory.Account account = StandInDirectory.createAccount("Tester");
        account.countryCode = "86";
        account.cellphone = newPhone();
        account.password = password;
        return account;
    }

    private void open(Class<? extends LoginActivity> screen) {
        // After setup and visible, idle lets work that the screen posts while starting run before
        // the test goes on.
        activity = Robolectric.buildActivity(screen).setup().visible().get();
        idle();
    }

    /**
     * Types the texts into the form's fields and presses its submit button.
     */
    private void fill(int formId, String... texts) {
        ZegoContentView form = activity.findViewById(formId);
        // A form that is hidden behind another page fails here, before any text is typed.
        assertTrue(form.isShown());
        for (int i = 0; i < texts.length; i++) {
            // Items are numbered from 1, so texts[0] goes into item 1.
            form.getItem(i + 1).setText(texts[i]);
        }
        // The typed texts must already have enabled the submit button; a disabled button fails the
        // test instead of being clicked.
        assertTrue(form.getSubmitButton().isEnabled());
        form.getSubmitButton().performClick();
        idle();
    }

    /**
     * Types the last code the stand-in sent into the shown code page.
     */
    private void enterCode(int verifyLayoutId) {
        VerifyLayout verify = activity.findViewById(verifyLayoutId);
        assertTrue(verify.isShown());
        // All six digits go into the first focusable widget and no button is pressed, so the code
        // page has to act on the text alone.
        verify.getFirstFocusableWidget().setText(lastCode());
        idle();
    }

    private static String lastCode() {
        String code = null;
        // Looks for six digits after "verification code" in each ZegoEntry log line and keeps the
        // last match, so a later code replaces an earlier one; the result is null if no code was
        // logged.
        Pattern pattern = Pattern.compile("verification code (\\d{6})");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZegoEntry");
        for (ShadowLog.LogItem item : logs) {
            Matcher matcher = pattern.matcher(item.msg);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    private void assertTips(int stringId) {
        TextView tips = activity.findViewById(R.id.top_tips);
        // The tip bar must be shown and hold exactly the given string.
        assertTrue(tips.isShown());
        assertEquals(activity.getString(stringId), tips.getText().toString());
    }

    private void assertMeetingListOpened() {
        // If no screen was started, next is null and the next line fails with a
        // NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login finishes the login screen.
        assertTrue(activity.isFinishing());
        assertTrue(ZegoEntryManager.getInstance().isLogin());
    }
}
