/*
 * Calls the public API once in order: init, token login, schedule, list and join, printing each
 * result code. It runs under Robolectric as a usage sample. Each step starts inside the previous
 * step's callback, so the chain moves on only after an answer arrives, and a failed login ends it.
 * The main looper is drained at the end so the chain can run, and the activity that was started is
 * reported last.
 */
package cn.galtalin.sdk.v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zego.appdc.StandInDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller of the public meeting API: init, token login, schedule, list, join. Each answer is
 * printed. Not part of the test suite; run it with
 * mvn -B test -Dtest=ExampleCaller -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleCaller {

    @Test
    public void run() {
        Application context = ApplicationProvider.getApplicationContext();
        // Joining needs a live Activity to start the meeting screen from, so one is built and set
        // up here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The account and its token come from the caller's own server; here the sign-in stand-in
        // is given one.
        StandInDirectory.Account account = StandInDirectory.createAccount("Example user");
        // The login below must send this same token; the tests show that a different token makes
        // login fail.
        account.token = "example-token";
        String userId = String.valueOf(account.id);

        TLInitConfig config = new TLInitConfig();
        config.appID = 1L;
        config.appName = "example";
        config.domain = "localhost";
        config.dataFolder = context.getFilesDir() + "/tl";
        config.logFolder = context.getFilesDir() + "/tl/log";
        TLSDK.init(context, config, initCode -> {
            System.out.println("init: " + initCode);
            TLAuthenticationService auth = TLSDK.getAuthenticationService();
            // The timestamp is passed in seconds here, for example 1,700,000,000,000 ms divided by
            // 1000 gives 1,700,000,000.
            auth.loginWithToken(userId, System.currentTimeMillis() / 1000, "example-token", loginCode -> {
                System.out.println("login: " + loginCode + ", me: " + auth.getMyAccount());
                // Stop the chain here, because scheduling needs the signed-in account as host.
                if (loginCode != TLError.TLSDKSuccess) {
                    return;
                }
                TLPreMeetingService pre = TLSDK.getPreMeetingService();
                long now = System.currentTimeMillis();
                TLMeetingBaseInfo meeting = new TLMeetingBaseInfo();
                meeting.subject = "Weekly sync";
                meeting.startTimestamp = now;
                meeting.durationInMinute = 60;
                meeting.host = auth.getMyAccount();
                // The meeting object passed in gets its meetingNumber filled in by scheduling,
                // which is why the line below can print it.
                pre.scheduleMeeting(meeting, (scheduleCode, scheduled) -> {
                    System.out.println("schedule: " + scheduleCode + ", number " + meeting.meetingNumber);
                    // The window runs from one minute before now (60,000 ms) to 24 hours after
                    // (86,400,000 ms), so a meeting starting at now falls inside it.
                    pre.listMeeting(new TLPreMeetingService.TLListMeetingCommand(now - 60_000L, now + 24L * 3600_000L), (listCode, list) -> {
                        System.out.println("list: " + listCode);
                        for (TLMeetingDetailInfo info : list) {
                            System.out.println("  " + info.meetingNumber + " " + info.subject + " at " + info.startTimestamp
                                    + " for " + info.durationInMinute + " min");
                        }
                        TLJoinMeetingConfig join = new TLJoinMeetingConfig();
                        join.meetingNumber = meeting.meetingNumber;
                        // An empty password joins a meeting that was scheduled without one.
                        join.password = "";
                        join.uiConfig = new TLJoinMeetingUIConfig();
                        join.uiConfig.isChatHidden = true;
                        join.uiConfig.customizedTitle = "Weekly sync (API)";
                        // The join reports its code through the callback, and on success it starts
                        // the meeting screen from the activity passed in.
                        TLSDK.getInMeetingService().joinMeeting(join, activity,
                                joinCode -> System.out.println("join: " + joinCode));
                    });
                });
            });
        });
        // This runs the tasks queued on the main looper, including the ones the nested callbacks
        // post while it drains. Without it the method could end before any step answers.
        shadowOf(Looper.getMainLooper()).idle();

        // This returns null when no activity was started, for example after a failed login or
        // join, hence the null check below.
        Intent opened = shadowOf(context).getNextStartedActivity();
        System.out.println("screen opened: " + (opened == null ? null : opened.getComponent().getClassName()));
    }
}
