package com.zego.videoconference.business.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zego.appdc.StandInDirectory;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.createconference.CreateConferenceActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A meeting reached from the app's start (sign in, the meeting list, schedule, join by number),
 * and small helpers to act on its screen.
 */
final class InMeeting {

    final MeetingActivity activity;

    private InMeeting(MeetingActivity activity) {
        this.activity = activity;
    }

    /**
     * Leaves a room an earlier test entered (the stand-ins and managers outlive a test).
     */
    static void leaveEarlierRoom() {
        idle();
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            ZegoRoomManager.getInstance().pendingLeaveRoom();
            idle();
        }
        // A room left in another test's stand-ins is never answered: the manager is reset then.
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            ZegoRoomManager.getInstance().unInit();
        }
    }

    static InMeeting enter() {
        StandInDirectory.Account account = StandInDirectory.createAccount("Host " + UUID.randomUUID().toString().substring(0, 6));
        account.email = "host-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        account.password = "abcd1234";
        int[] result = {Integer.MIN_VALUE};
        ZegoEntryManager.getInstance().login(account.email, account.password,
                (sequence, errorCode, doubleCheckSequence, lastActivity, loginAccount, accountInfoJson) -> result[0] = errorCode);
        idle();
        assertEquals(0, result[0]);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        MainActivity main = mainController.get();

        main.findViewById(R.id.main_schedule).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateConferenceActivity create = Robolectric.buildActivity(CreateConferenceActivity.class, intent).setup().get();
        idle();
        String subject = "Documents " + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) create.findViewById(R.id.create_subject)).setText(subject);
        create.findViewById(R.id.create_submit).performClick();
        idle();
        mainController.pause().resume();
        idle();

        ViewGroup list = main.findViewById(R.id.main_meeting_list);
        layout(main);
        String number = null;
        for (int i = 0; i < list.getChildCount() && number == null; i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.meeting_item_subject);
            if (title != null && subject.contentEquals(title.getText())) {
                String line = ((TextView) child.findViewById(R.id.meeting_item_time)).getText().toString();
                number = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("the scheduled meeting is listed", number);
        ((EditText) main.findViewById(R.id.main_join_number)).setText(number);
        main.findViewById(R.id.main_join_btn).performClick();
        idle();
        Intent meetingIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), meetingIntent.getComponent().getClassName());

        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, meetingIntent).setup().visible().get();
        idle();
        InMeeting room = new InMeeting(meeting);
        room.layout();
        room.waitFor("the meeting's data", () -> ZegoRoomManager.getInstance().isRoomDataPrepared());
        room.layout();
        return room;
    }

    CoursewareLayout courseware() {
        return activity.findViewById(R.id.meeting_courseware);
    }

    <T extends View> T find(int id) {
        T view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    void click(int id) {
        View view = find(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is shown", view.isShown());
        view.performClick();
        idle();
        layout();
    }

    /**
     * The meeting screen is shown in its window, which lays it out when the main thread runs.
     */
    void layout() {
        idle();
    }

    /**
     * The meeting list is not shown in a window; it is laid out by hand to fill its list.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread (and gives worker threads time) until the condition holds.
     */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + texts());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
            layout();
        }
    }

    /**
     * A drag by touch across a view, in its own coordinates: down at the first point, a move to
     * each further point, up where the last move ended. The events go to the window's root.
     */
    static void drag(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View root = view.getRootView();
        int last = xy.length - 2;
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            int at = Math.min(i, last);
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action,
                    location[0] + xy[at], location[1] + xy[at + 1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The texts of the shown views. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
