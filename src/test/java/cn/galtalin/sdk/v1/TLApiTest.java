/*
 * Robolectric tests that drive the API the way a caller would. setUp signs out any earlier user,
 * creates a fresh account with its own token and initialises the SDK. The tests then log in,
 * schedule, list, edit, delete, join and leave. Each SDK answer comes through a callback, so each
 * call writes its code into a one-element array seeded with -1, and idle() drains the main looper
 * before the assertion reads that array. The helpers login, schedule and list check for success
 * themselves, so a test stops at the step that failed.
 */
package cn.galtalin.sdk.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zego.appdc.StandInDirectory;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The public meeting API (cn.galtalin.sdk.v1) driven as a caller would, over the app's managers
 * and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TLApiTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * This is a new account for each test, and its token is "token-" followed by its id, for
     * example "token-7".
     */
    private StandInDirectory.Account account;

    @Before
    public void setUp() {
        // A signed-in user left over from an earlier test would otherwise carry into this one,
        // because the entry manager is shared.
        if (ZegoEntryManager.getInstance().isLogin()) {
            ZegoEntryManager.getInstance().logout(); // nobody signed in from an earlier test
        }
        account = StandInDirectory.createAccount("Api user");
        account.token = "token-" + account.id;
        TLInitConfig config = new TLInitConfig();
        config.appID = 1L;
        config.appName = "api-test";
        config.domain = "localhost";
        config.dataFolder = app.getFilesDir() + "/tl";
        config.logFolder = app.getFilesDir() + "/tl/log";
        // A lambda cannot assign a local variable, so the array holds the code. The value -1 means
        // the callback has not run yet.
        int[] init = {-1};
        TLSDK.init(app, config, code -> init[0] = code);
        // Init answers through the main looper, so this drain must come before the check.
        idle();
        assertEquals(TLError.TLSDKSuccess, init[0]);
    }

    @Test
    public void initAndTokenLogin() {
        TLAuthenticationService auth = TLSDK.getAuthenticationService();
        int[] wrong = {-1};
        // A token that differs from the account's token must be refused.
        auth.loginWithToken(String.valueOf(account.id), System.currentTimeMillis(), "not-the-token", code -> wrong[0] = code);
        idle();
        // Both conditions are needed: the code must differ from -1, proving the callback ran, and
        // differ from success, proving the login failed.
        assertTrue(wrong[0] != -1 && wrong[0] != TLError.TLSDKSuccess);
        assertFalse(auth.isLogin());

        login();
        assertTrue(auth.isLogin());
        assertEquals(account.id, auth.getMyAccount().memberID);
        assertEquals("Api user", auth.getMyAccount().memberName);

        auth.logout();
        assertFalse(auth.isLogin());
        // After logout there is no account to report, not just a flag set to false.
        assertNull(auth.getMyAccount());
    }

    @Test
    public void scheduleThenListShowsTheMeeting() {
        login();
        // The start is one hour ahead, so the meeting is still upcoming when it is listed.
        long start = System.currentTimeMillis() + HOUR;
        TLMeetingBaseInfo meeting = schedule("Weekly sync", start);
        assertFalse(meeting.meetingNumber.isEmpty());

        // The window is one hour on each side of the start, which holds the new meeting.
        TLMeetingDetailInfo listed = find(list(start - HOUR, start + HOUR), meeting.meetingNumber);
        assertNotNull(listed);
        assertEquals("Weekly sync", listed.subject);
        assertEquals(start, listed.startTimestamp);
        // The value is 45 because the schedule helper always books 45 minutes.
        assertEquals(45, listed.durationInMinute);
        assertEquals(account.id, listed.host.memberID);
    }

    @Test
    public void editAndDeleteTheMeeting() {
        login();
        long start = System.currentTimeMillis() + 2 * HOUR;
        TLMeetingBaseInfo meeting = schedule("To edit", start);
        TLMeetingDetailInfo listed = find(list(start - HOUR, start + HOUR), meeting.meetingNumber);

        // The listed detail object is changed in place and passed back to editMeeting, so it still
        // carries the meeting's identity.
        listed.subject = "Edited";
        listed.durationInMinute = 90;
        int[] edit = {-1};
        TLSDK.getPreMeetingService().editMeeting(listed, TLPreMeetingService.TLEditOrDeleteMeetingFlag.TLDeleteMeetingFlagCurrent,
                (code, info) -> edit[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, edit[0]);
        // The meeting is listed again so that the check reads what was stored, not the local
        // object.
        TLMeetingDetailInfo edited = find(list(start - HOUR, start + HOUR), meeting.meetingNumber);
        assertEquals("Edited", edited.subject);
        assertEquals(90, edited.durationInMinute);

        int[] delete = {-1};
        TLSDK.getPreMeetingService().deleteMeeting(edited, TLPreMeetingService.TLEditOrDeleteMeetingFlag.TLDeleteMeetingFlagCurrent,
                code -> delete[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, delete[0]);
        // The default list (not started or in progress) no longer holds the cancelled meeting.
        assertNull(find(list(start - HOUR, start + HOUR), meeting.meetingNumber));
    }

    @Test
    public void joinOpensTheMeetingScreenWithTheUiConfigAppliedThenLeave() {
        login();
        // The meeting starts now, so it can be joined at once.
        TLMeetingBaseInfo meeting = schedule("Join me", System.currentTimeMillis());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        TLJoinMeetingConfig join = new TLJoinMeetingConfig();
        join.meetingNumber = meeting.meetingNumber;
        join.password = "";
        join.uiConfig = new TLJoinMeetingUIConfig();
        join.uiConfig.isChatHidden = true;
        join.uiConfig.customizedTitle = "Board meeting";
        int[] joined = {-1};
        TLSDK.getInMeetingService().joinMeeting(join, caller, code -> joined[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, joined[0]);

        // The join only asks for the screen to open; Robolectric records the Intent but does not
        // create the activity.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from that same Intent so that it receives the join's settings.
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class, opened).setup();
        idle();
        MeetingActivity screen = controller.get();
        assertEquals(ZegoRoomManager.RoomState.INSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        // isChatHidden hides only the chat tool; the members tool on the next line stays visible.
        assertEquals(View.GONE, screen.findViewById(R.id.meeting_tool_chat).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.meeting_tool_members).getVisibility());
        assertEquals("Board meeting", ((TextView) screen.findViewById(R.id.meeting_title)).getText().toString());

        TLLeaveMeetingCommand leave = new TLLeaveMeetingCommand();
        leave.type = TLLeaveMeetingCommand.TLLeaveMeetingType.TLLeaveMeetingTypeLeave;
        int[] left = {-1};
        TLSDK.getInMeetingService().leaveMeeting(leave, code -> left[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, left[0]);
        // Leaving also takes the room manager out of the room and finishes the screen.
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsAreTheAppsOwnMeetingSettings() {
        // The setters return the settings object, which lets the calls chain. No login is needed,
        // because only init has run.
        TLSDK.getMeetingSettings().setIsCameraOnWhenJoiningMeeting(false).setIsMicrophoneOnWhenJoiningMeeting(true);
        // The stored preference is inverted: camera on false is saved as camera off true, and
        // microphone on true is saved as silent mic false.
        assertTrue(SharedPreferencesUtil.getCameraOff());
        assertFalse(SharedPreferencesUtil.getSilentMic());
        assertFalse(TLSDK.getMeetingSettings().isCameraOnWhenJoiningMeeting());
        TLSDK.getMeetingSettings().setIsCameraOnWhenJoiningMeeting(true);
        assertFalse(SharedPreferencesUtil.getCameraOff());
    }

    @Test
    public void aMeetingCancelledOnTheRoomSideIsReportedAsDeleted() {
        // 20007 (meeting server) and 10020007 (room) both say the meeting was cancelled.
        assertEquals(TLError.TLSDKErrorMeetingDeleted, TLError.getErrorMap(20007));
        assertEquals(TLError.TLSDKErrorMeetingDeleted, TLError.getErrorMap(10020007));
        // 20010 maps to the error meaning the meeting needs a password.
        assertEquals(TLError.TLSDKErrorJoinMeetingNeedPassword, TLError.getErrorMap(20010));
    }

    /**
     * Here the timestamp is sent in milliseconds, and the token must be the account's own.
     */
    private void login() {
        int[] login = {-1};
        TLSDK.getAuthenticationService().loginWithToken(String.valueOf(account.id), System.currentTimeMillis(), account.token,
                code -> login[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, login[0]);
    }

    /**
     * The host is taken from the signed-in account, so login must come first. The duration is
     * always 45 minutes.
     */
    private TLMeetingBaseInfo schedule(String subject, long start) {
        TLMeetingBaseInfo meeting = new TLMeetingBaseInfo();
        meeting.subject = subject;
        meeting.startTimestamp = start;
        meeting.durationInMinute = 45;
        meeting.host = TLSDK.getAuthenticationService().getMyAccount();
        int[] scheduled = {-1};
        TLSDK.getPreMeetingService().scheduleMeeting(meeting, (code, info) -> scheduled[0] = code);
        idle();
        assertEquals(TLError.TLSDKSuccess, scheduled[0]);
        return meeting;
    }

    private List<TLMeetingDetailInfo> list(long from, long to) {
        List<TLMeetingDetailInfo> meetings = new ArrayList<>();
        int[] listed = {-1};
        // The meetings are copied out of the callback into a list that the test keeps after
        // idle().
        TLSDK.getPreMeetingService().listMeeting(new TLPreMeetingService.TLListMeetingCommand(from, to), (code, list) -> {
            listed[0] = code;
            meetings.addAll(list);
        });
        idle();
        assertEquals(TLError.TLSDKSuccess, listed[0]);
        return meetings;
    }

    /**
     * This returns null when no meeting has the number. Calling equals on the number means an
     * entry with a null meetingNumber does not throw.
     */
    private static TLMeetingDetailInfo find(List<TLMeetingDetailInfo> meetings, String number) {
        for (TLMeetingDetailInfo meeting : meetings) {
            if (number.equals(meeting.meetingNumber)) {
                return meeting;
            }
        }
        return null;
    }

    /**
     * This runs every task queued on the main looper, including ones posted while it drains, so
     * callbacks nested in other callbacks complete too.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
