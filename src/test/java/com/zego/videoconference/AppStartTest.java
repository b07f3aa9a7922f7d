/*
 * Robolectric tests of the start path and of an error raised through the SDK callback. The first
 * builds SplashActivity from the launcher intent, idles the looper so that it hands over to
 * EntryActivity, and checks the entry screen's two buttons. The second signs an account in through
 * ZegoEntryManager, calls onAppError on the callback that ZegoAPPDCSDK holds, and follows the
 * dialog's positive button to sign-out and a new EntryActivity. Each test sets ZegoEntryManager's
 * sign-in state itself, the first by uninit and the second by login.
 */
package com.zego.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.StandInDirectory;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.videoconference.business.activity.entry.EntryActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void startGoesThroughSplashToTheEntryScreen() {
        ZegoEntryManager.getInstance().uninit(); // nobody signed in from an earlier test
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Checks that the manifest's launcher is SplashActivity before driving it, so a change of
        // entry point fails here first.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        // Built with the launcher intent, as a launcher would start it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the AppDC init answers
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must finish once it has started EntryActivity.
        assertTrue(splash.isFinishing());

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(entry.findViewById(R.id.login_entry_login), "Log in");
        assertShown(entry.findViewById(R.id.login_entry_join), "Join a meeting");
    }

    @Test
    public void sessionExpiredFromTheSdkRaisesItsDialog() throws Exception {
        // Runs main-thread work left queued before the login below.
        shadowOf(Looper.getMainLooper()).idle();
        // A new directory account with a fixed phone and password for login to use; the country
        // code 86 here matches the "+86" passed to login.
        StandInDirectory.Account account = StandInDirectory.createAccount("Session");
        account.countryCode = "86";
        account.cellphone = "13900000099";
        account.password = "abc12345";
        // The login callback is ignored; the test checks isLogin after idling instead.
        ZegoEntryManager.getInstance().login("+86", account.cellphone, account.password, (s, code, a, u, t, e) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZegoEntryManager.getInstance().isLogin());
        // An EntryActivity is on screen when the error arrives, so the test can see it finish.
        EntryActivity screen = Robolectric.buildActivity(EntryActivity.class).setup().visible().get();

        // Code 10012 and its message go straight to the held callback, after login and after the
        // screen is up.
        sdkCallback().onAppError(10012, "session expired");
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog gives the most recent dialog; the cast requires it to be an androidx
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.session_expired_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must lead to sign-out, to this screen finishing and to a new
        // EntryActivity being started, as the three assertions after idling check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ZegoEntryManager.getInstance().isLogin());
        assertTrue(screen.isFinishing());
        assertEquals(EntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The stand-in keeps the callback given to registerCallback; it has no call of its own that
     * raises onAppError, so the test raises it as the SDK would.
     */
    private static IZegoAPPDCSDKCallback sdkCallback() throws Exception {
        // Reads ZegoAPPDCSDK's private callback field by reflection.
        Field field = ZegoAPPDCSDK.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (IZegoAPPDCSDKCallback) field.get(ZegoAPPDCSDK.getInstance());
    }

    private static void assertShown(View view, String text) {
        // isShown needs the view and all its ancestors to be visible, and the view to be attached
        // to a window.
        assertTrue(view.isShown());
        assertEquals(text, ((TextView) view).getText().toString());
    }
}
