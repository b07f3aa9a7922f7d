/*
 * Robolectric tests of scheduling, editing, cancelling and joining meetings, each driving the
 * app's screens from sign-in onward. The helpers chain into flows: signIn logs a new account in
 * through ZegoEntryManager, openMeetingList follows SplashActivity's recorded intent into
 * MainActivity, openSchedule and submit create a meeting with a random subject, and
 * openEditFromDetail goes from a list row through the detail dialog to the edit screen.
 * Robolectric records started activities rather than launching them, so each next screen is built
 * from the intent the previous one recorded, and results are passed back with receiveResult. Lists
 * are read only after layout measures the window by hand, and idle drains the main looper after
 * each action.
 */
package com.zego.videoconference.business.activity.roomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zego.appdc.StandInDirectory;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.createconference.CreateConferenceActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.quickjoin.QuickJoinActivity;
import com.zego.videoconference.business.activity.selectattendee.SelectAttendeeActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The meeting screens from the app's start: schedule (with attendees chosen), edit, cancel, join
 * by number, quick join.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /**
     * Shared by newAccount and signIn; signIn logs in with this constant rather than with the
     * account's own password field.
     */
    private static final String PASSWORD = "abcd1234";

    /**
     * The stand-ins and managers outlive a test: leave the room a test entered.
     */
    @After
    public void leaveRoom() {
        // Unlike MeetingRoom.leaveRoom, there is no unInit fallback here: a room that won't leave
        // fails the test.
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            ZegoRoomManager.getInstance().pendingLeaveRoom();
            idle();
        }
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
    }

    @Test
    public void scheduleShowsTheMeetingInTheList() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());

        // A pause/resume round comes before each read of the list after a change.
        main.pause().resume();
        idle();
        assertTrue(texts(main.get()).contains(subject));
    }

    @Test
    public void scheduleWithAttendeesChosenFromTheOrganisation() {
        // Sets the organisation for this test only; finally clears it because other tests, such as
        // the one expecting the no-organisation error, rely on its absence.
        System.setProperty("standin.organizations", "Example Org");
        try {
            StandInDirectory.Account host = newAccount("Host");
            StandInDirectory.Account ann = newAccount("Ann");
            StandInDirectory.Account bob = newAccount("Bob");
            for (StandInDirectory.Account member : Arrays.asList(host, ann, bob)) {
                // All three accounts get the organisation's id after creation, so they can be
                // chosen together on the attendee screen.
                member.companyId = StandInDirectory.findCompany("Example Org").id;
            }
            signIn(host);
            ActivityController<MainActivity> main = openMeetingList();
            CreateConferenceActivity create = openSchedule(main.get());
            SelectAttendeeActivity select = openAttendees(create);
            // The host starts checked as the one attendee; clicking Ann's and Bob's rows adds
            // them.
            assertTrue(row(select, host.name).isChecked());
            row(select, ann.name).performClick();
            row(select, bob.name).performClick();
            idle();
            // The app bar's right text confirms and finishes the attendee screen.
            select.findViewById(R.id.zego_appbar_right_textview).performClick();
            assertTrue(select.isFinishing());
            // The result code is handed to the schedule screen by hand with null data, since
            // Robolectric doesn't route results between built activities.
            shadowOf(create).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), null);
            idle();
            // The attendee line now shows the formatted count 3: the host plus two.
            assertEquals(create.getString(R.string.meetings_attendee_count, 3),
                    ((TextView) create.findViewById(R.id.create_attendee_count)).getText().toString());
            String subject = submit(create);
            main.pause().resume();
            idle();

            CreateConferenceActivity edit = openEditFromDetail(main.get(), subject);
            List<Long> attendees = new ArrayList<>();
            // The edit screen receives the meeting as a serialized ConferenceListBean; its
            // attendee ids must be host, Ann, Bob in that order.
            for (ConferenceListBean.HostBean attendee : ((ConferenceListBean) edit.getIntent()
                    .getSerializableExtra(CreateConferenceActivity.EXTRA_CONFERENCE)).getAttendees()) {
                attendees.add(attendee.getId());
            }
            assertEquals(Arrays.asList(host.id, ann.id, bob.id), attendees);
            assertEquals(edit.getString(R.string.meetings_attendee_count, 3),
                    ((TextView) edit.findViewById(R.id.create_attendee_count)).getText().toString());

            // Ann, signed in on her own, must see the meeting in her list too.
            ZegoEntryManager.getInstance().logout();
            idle();
            signIn(ann);
            assertTrue(texts(openMeetingList().get()).contains(subject));
        } finally {
            System.clearProperty("standin.organizations");
        }
    }

    @Test
    public void choosingAttendeesWithoutAnOrganisationShowsTheError() {
        // The host account has no companyId, so opening the attendee screen shows
        // select_attendee_failed in top_tips.
        signIn(newAccount("Host"));
        SelectAttendeeActivity select = openAttendees(openSchedule(openMeetingList().get()));
        TextView tips = select.findViewById(R.id.top_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(select.getString(R.string.select_attendee_failed), tips.getText().toString());
    }

    @Test
    public void editChangesTheSubject() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());
        main.pause().resume();
        idle();

        CreateConferenceActivity edit = openEditFromDetail(main.get(), subject);
        // A fresh random subject, so the old and new texts can't be confused in the list.
        String newSubject = "Edited " + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) edit.findViewById(R.id.create_subject)).setText(newSubject);
        edit.findViewById(R.id.create_submit).performClick();
        idle();
        assertTrue(edit.isFinishing());

        main.pause().resume();
        idle();
        List<String> texts = texts(main.get());
        assertTrue(texts.contains(newSubject));
        // The old subject must be gone, not just the new one present.
        assertFalse(texts.contains(subject));
    }

    /**
     * A one-off meeting made weekly is updated at once: it has no later occurrences to ask about.
     */
    @Test
    public void editMakingAMeetingWeeklyUpdatesItAtOnce() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());
        main.pause().resume();
        idle();

        CreateConferenceActivity edit = openEditFromDetail(main.get(), subject);
        ((CheckBox) edit.findViewById(R.id.create_weekly)).setChecked(true);
        edit.findViewById(R.id.create_submit).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void cancelRemovesTheMeetingFromTheList() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());
        main.pause().resume();
        idle();

        CreateConferenceActivity edit = openEditFromDetail(main.get(), subject);
        // Cancelling asks for confirmation in an AlertDialog; its positive button confirms.
        edit.findViewById(R.id.create_cancel_meeting).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());

        main.pause().resume();
        idle();
        assertFalse(texts(main.get()).contains(subject));
    }

    @Test
    public void joinByNumberOpensTheMeetingInTheRoom() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());
        main.pause().resume();
        idle();
        // Read off the row's time line by the same last-word rule MeetingRoom uses.
        String number = meetingNumber(main.get(), subject);

        ((EditText) main.get().findViewById(R.id.main_join_number)).setText(number);
        main.get().findViewById(R.id.main_join_btn).performClick();
        idle();

        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MeetingActivity.class.getName(), next.getComponent().getClassName());
        // The manager is already inside the room with that number before MeetingActivity is built,
        // so the join completes on the list screen.
        assertEquals(ZegoRoomManager.RoomState.INSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        assertEquals(number, ZegoRoomManager.getInstance().getRoomNumber());

        // Building the meeting screen from that intent must not make it finish straight away.
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, next).setup().get();
        idle();
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void quickJoinRefusesARoomNumberOfTheWrongLength() {
        QuickJoinActivity quickJoin = Robolectric.buildActivity(QuickJoinActivity.class).setup().get();
        idle();
        ((EditText) quickJoin.findViewById(R.id.quick_join_number)).setText("12345678");
        ((EditText) quickJoin.findViewById(R.id.quick_join_nickname)).setText("Guest");
        quickJoin.findViewById(R.id.quick_join_btn).performClick();
        idle();

        TextView tips = quickJoin.findViewById(R.id.top_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(quickJoin.getString(R.string.meetings_room_number_invalid), tips.getText().toString());
        assertNull(shadowOf(quickJoin).getNextStartedActivity());
    }

    @Test
    public void quickJoinAsAGuestOpensTheMeeting() {
        signIn();
        ActivityController<MainActivity> main = openMeetingList();
        String subject = schedule(main.get());
        main.pause().resume();
        idle();
        String number = meetingNumber(main.get(), subject);
        // After signing out, quick join takes only the number and a nickname.
        ZegoEntryManager.getInstance().logout();
        idle();

        QuickJoinActivity quickJoin = Robolectric.buildActivity(QuickJoinActivity.class).setup().get();
        idle();
        ((EditText) quickJoin.findViewById(R.id.quick_join_number)).setText(number);
        ((EditText) quickJoin.findViewById(R.id.quick_join_nickname)).setText("Guest");
        quickJoin.findViewById(R.id.quick_join_btn).performClick();
        idle();

        Intent next = shadowOf(quickJoin).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MeetingActivity.class.getName(), next.getComponent().getClassName());
        // A guest reaches INSIDE_ROOM as well.
        assertEquals(ZegoRoomManager.RoomState.INSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
    }

    // ---- helpers

    private static void idle() {
        // Runs the main-looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn() {
        signIn(newAccount("Host"));
    }

    /**
     * A new account with an e-mail and password.
     */
    private static StandInDirectory.Account newAccount(String name) {
        // Random suffixes on the name and e-mail keep each new account distinct from earlier ones.
        StandInDirectory.Account account = StandInDirectory.createAccount(name + " " + UUID.randomUUID().toString().substring(0, 6));
        account.email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        account.password = PASSWORD;
        return account;
    }

    /**
     * Signs the account in by e-mail and password.
     */
    private static void signIn(StandInDirectory.Account account) {
        // Integer.MIN_VALUE means the callback never ran; the test requires errorCode 0 and then
        // checks isLogin on the manager as well.
        int[] result = {Integer.MIN_VALUE};
        ZegoEntryManager.getInstance().login(account.email, PASSWORD,
                (sequence, errorCode, doubleCheckSequence, lastActivity, loginAccount, accountInfoJson) -> result[0] = errorCode);
        idle();
        assertEquals(0, result[0]);
        assertTrue(ZegoEntryManager.getInstance().isLogin());
    }

    /**
     * The app's start routes a signed-in user to the meeting list.
     */
    private static ActivityController<MainActivity> openMeetingList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The splash screen must route a signed-in user to MainActivity; that controller is
        // returned so tests can pause and resume it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /**
     * Schedules a meeting with a new subject through the schedule screen.
     */
    private static String schedule(MainActivity main) {
        return submit(openSchedule(main));
    }

    /**
     * The schedule screen, with the signed-in user as its one attendee.
     */
    private static CreateConferenceActivity openSchedule(MainActivity main) {
        // The button's recorded intent must name CreateConferenceActivity, and on opening, the
        // attendee line must show a count of 1.
        main.findViewById(R.id.main_schedule).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateConferenceActivity.class.getName(), intent.getComponent().getClassName());
        CreateConferenceActivity create = Robolectric.buildActivity(CreateConferenceActivity.class, intent).setup().get();
        idle();
        assertEquals(create.getString(R.string.meetings_attendee_count, 1),
                ((TextView) create.findViewById(R.id.create_attendee_count)).getText().toString());
        return create;
    }

    private static String submit(CreateConferenceActivity create) {
        // A random suffix keeps subjects unique, so list lookups find this meeting alone.
        String subject = "Weekly review " + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) create.findViewById(R.id.create_subject)).setText(subject);
        create.findViewById(R.id.create_submit).performClick();
        idle();
        // A finished screen after submit is what the test takes as success.
        assertTrue(create.isFinishing());
        return subject;
    }

    /**
     * Opens the meeting's detail from the list and its edit screen from there.
     */
    private static CreateConferenceActivity openEditFromDetail(MainActivity main, String subject) {
        View item = findItem(main, subject);
        // Clicking the row opens a detail AlertDialog whose texts must include the subject; its
        // neutral button leads to the edit screen.
        item.performClick();
        idle();
        AlertDialog detail = latestDialog();
        List<String> detailTexts = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), detailTexts);
        assertTrue(detailTexts.toString(), detailTexts.contains(subject));
        detail.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateConferenceActivity.class.getName(), intent.getComponent().getClassName());
        CreateConferenceActivity edit = Robolectric.buildActivity(CreateConferenceActivity.class, intent).setup().get();
        idle();
        // The edit screen must open with the subject already filled in.
        assertEquals(subject, ((EditText) edit.findViewById(R.id.create_subject)).getText().toString());
        return edit;
    }

    /**
     * The attendee screen, opened from the schedule screen's attendees line.
     */
    private static SelectAttendeeActivity openAttendees(CreateConferenceActivity create) {
        // The attendee line starts SelectAttendeeActivity for a result, so the intent is taken
        // from getNextStartedActivityForResult.
        create.findViewById(R.id.create_attendee_count).performClick();
        Intent intent = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(SelectAttendeeActivity.class.getName(), intent.getComponent().getClassName());
        SelectAttendeeActivity select = Robolectric.buildActivity(SelectAttendeeActivity.class, intent).setup().get();
        idle();
        return select;
    }

    private static CheckBox row(SelectAttendeeActivity select, String name) {
        ViewGroup list = select.findViewById(R.id.select_attendee_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to CheckBox and matched on its whole text; a row that isn't a
            // CheckBox fails the cast.
            CheckBox row = (CheckBox) list.getChildAt(i);
            if (name.contentEquals(row.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row \"" + name + "\"");
    }

    private static String meetingNumber(MainActivity main, String subject) {
        View item = findItem(main, subject);
        String line = ((TextView) item.findViewById(R.id.meeting_item_time)).getText().toString();
        // With no space, lastIndexOf returns -1 and the whole line is returned.
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private static AlertDialog latestDialog() {
        // The dialog Robolectric last saw created, cast to AppCompat's AlertDialog; any other
        // dialog type fails the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View findItem(MainActivity main, String subject) {
        ViewGroup list = main.findViewById(R.id.main_meeting_list);
        // Layout runs before the scan so the list has rows; the first matching row wins.
        layout(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.meeting_item_subject);
            if (title != null && subject.contentEquals(title.getText())) {
                return child;
            }
        }
        // The message lists the visible texts, showing what the list held instead.
        throw new AssertionError("no meeting \"" + subject + "\" in the list: " + texts(main));
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Same fixed 1080x1920 pixel size as MeetingRoom, exactly, with no real screen behind it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * The texts of the shown views.
     */
    private static List<String> texts(Activity activity) {
        layout(activity);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Unlike MeetingRoom's version, empty texts are kept too; the contains checks are
        // unaffected.
        if (view instanceof TextView) {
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
