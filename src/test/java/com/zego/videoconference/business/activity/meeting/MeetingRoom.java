/*
 * Drives the app through its own screens into a meeting for Robolectric tests and keeps what those
 * tests need afterwards. join signs a fresh account in through ZegoEntryManager, starts
 * SplashActivity and follows the intent it records into MainActivity. joinFromList then schedules
 * a meeting, reads its number off the list, types it into the join box and builds MeetingActivity
 * from the intent that join starts. The list controller and the meeting controller both stay in
 * the returned object, so joinAnother can schedule again from the same list. ZegoRoomManager is a
 * singleton whose state carries across tests, so leaveRoom is meant to run before and after each
 * test. idle and waitFor advance the main looper, which most steps here depend on.
 */
package com.zego.videoconference.business.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.zego.appdc.StandInDirectory;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.createconference.CreateConferenceActivity;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.widget.dialog.ZegoMeetingDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A meeting reached from the app's start: sign in, schedule a meeting in the list, join it by its
 * number; the meeting screen is then shown in its window with the meeting's data loaded.
 */
public final class MeetingRoom {

    /**
     * Controller of the meeting list the room was joined from; joinAnother schedules its next
     * meeting through it, and tests check it is not finishing after a leave.
     */
    public final ActivityController<MainActivity> main;
    /**
     * Meeting screen controller, already set up and made visible by joinFromList.
     */
    public final ActivityController<MeetingActivity> controller;
    /**
     * controller.get() cached once; find, click and waitFor all search this activity's views.
     */
    public final MeetingActivity activity;
    /**
     * Random display name the account was created with; tests compare cell and member texts
     * against it by prefix only.
     */
    public final String userName;
    /** The meeting's number as the list shows it. */
    public final String number;

    private MeetingRoom(ActivityController<MainActivity> main, ActivityController<MeetingActivity> controller, String userName,
                        String number) {
        this.main = main;
        this.controller = controller;
        this.activity = controller.get();
        this.userName = userName;
        this.number = number;
    }

    /**
     * Leaves the room a test entered: the managers outlive a test, the stand-ins do not (a room
     * left in another test's world is never answered, so the manager is then reset).
     */
    public static void leaveRoom() {
        // Drains queued main-thread work first, so a join or leave still in flight settles before
        // the state is read.
        idle();
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            // The outcome of pendingLeaveRoom is delivered through the looper, so the looper is
            // drained again before the state is rechecked.
            ZegoRoomManager.getInstance().pendingLeaveRoom();
            idle();
        }
        // Still not OUTSIDE_ROOM after the drain means no answer came back; unInit is the
        // fallback.
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            ZegoRoomManager.getInstance().unInit();
        }
    }

    /**
     * Leaves as the user does: Leave, then OK in the dialog.
     */
    public void leave() {
        click(R.id.meeting_leave);
        // The leave dialog is a child fragment of the first fragment in the activity's manager,
        // found under the tag leave_room; right_btn is pressed as the confirmation.
        Fragment dialog = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("leave_room");
        assertTrue(dialog instanceof ZegoMeetingDialog);
        dialog.getView().findViewById(R.id.right_btn).performClick();
        // Lets the leave and the activity's finish run before the caller checks room state.
        idle();
    }

    public static MeetingRoom join() {
        // Same as join(0), an account in no organisation.
        return join(0);
    }

    /**
     * Joins with the camera and microphone permissions granted, so both start on, with an account
     * in the organisation companyId (0: in none).
     */
    public static MeetingRoom join(long companyId) {
        Application app = ApplicationProvider.getApplicationContext();
        // Permissions are granted on the shadow application before any screen starts, so the
        // meeting screen finds them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A six-character UUID slice keeps names distinct between joins, so the user's own rows
        // can be told apart.
        String name = "Ann " + UUID.randomUUID().toString().substring(0, 6);
        StandInDirectory.Account account = StandInDirectory.createAccount(name);
        account.email = "ann-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        account.password = "abcd1234";
        account.companyId = companyId;
        // Integer.MIN_VALUE marks "callback not yet run"; the login callback stores its errorCode
        // here, and after idle the test requires 0.
        int[] result = {Integer.MIN_VALUE};
        ZegoEntryManager.getInstance().login(account.email, account.password,
                (sequence, errorCode, doubleCheckSequence, lastActivity, loginAccount, accountInfoJson) -> result[0] = errorCode);
        idle();
        assertEquals(0, result[0]);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Robolectric records started activities instead of launching them, so the next screen is
        // built from the intent SplashActivity recorded.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return joinFromList(mainController, name);
    }

    /**
     * Schedules another meeting in the list the user is back in, and joins it.
     */
    public MeetingRoom joinAnother() {
        return joinFromList(main, userName);
    }

    private static MeetingRoom joinFromList(ActivityController<MainActivity> mainController, String name) {
        MainActivity main = mainController.get();
        // main_schedule starts CreateConferenceActivity, built here from the intent MainActivity
        // recorded.
        main.findViewById(R.id.main_schedule).performClick();
        CreateConferenceActivity create = Robolectric.buildActivity(CreateConferenceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // A random subject is how the new row is told apart from meetings scheduled earlier under
        // the same account, as happens with joinAnother.
        String subject = "Meeting " + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) create.findViewById(R.id.create_subject)).setText(subject);
        create.findViewById(R.id.create_submit).performClick();
        idle();
        // A pause/resume round comes before the list is searched, the same step MeetingsTest uses
        // to see a newly scheduled meeting in the list.
        mainController.pause().resume();
        idle();

        // The window has no real screen, so the decor view is measured and laid out at 1080x1920
        // pixels by hand to give the list its rows.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup list = main.findViewById(R.id.main_meeting_list);
        String number = null;
        // Stops at the first row whose subject matches; rows without a subject view are skipped.
        for (int i = 0; i < list.getChildCount() && number == null; i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.meeting_item_subject);
            if (title != null && subject.contentEquals(title.getText())) {
                String line = ((TextView) child.findViewById(R.id.meeting_item_time)).getText().toString();
                // The number is the last space-separated word of the time line: "a b 42" gives
                // "42"; with no space, lastIndexOf returns -1 and the whole line is taken.
                number = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("the scheduled meeting is listed", number);
        ((EditText) main.findViewById(R.id.main_join_number)).setText(number);
        main.findViewById(R.id.main_join_btn).performClick();
        idle();
        Intent meetingIntent = shadowOf(main).getNextStartedActivity();
        // The started intent naming MeetingActivity shows the join by number was accepted.
        assertEquals(MeetingActivity.class.getName(), meetingIntent.getComponent().getClassName());

        // visible() attaches the window, which the tests' isShown checks need.
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class, meetingIntent)
                .setup().visible();
        MeetingRoom room = new MeetingRoom(mainController, controller, name, number);
        // The meeting data arrives asynchronously; waitFor keeps draining the looper until
        // ZegoRoomManager reports it prepared or ten seconds pass.
        room.waitFor("the meeting's data", () -> ZegoRoomManager.getInstance().isRoomDataPrepared());
        return room;
    }

    <T extends View> T find(int id) {
        T view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    /**
     * Clicks, then drains the looper, so whatever the click posted has run before the caller
     * asserts.
     */
    void click(int id) {
        find(id).performClick();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper that are due now; tasks delayed past the current
     * clock stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread (and gives worker threads time) until the condition holds.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of wall-clock time; the short sleeps between checks let worker threads
        // progress while the main looper is drained in between.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists the visible texts of the meeting window, showing what was on
                // screen when the wait gave up.
                throw new AssertionError("timed out waiting for " + what + "; shown: " + texts(activity.getWindow().getDecorView()));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it; the loop still runs until
                // the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
            idle();
        }
    }

    /** The texts of the shown views under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't VISIBLE cuts off its whole subtree, so children of hidden parents are
        // skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are kept.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
