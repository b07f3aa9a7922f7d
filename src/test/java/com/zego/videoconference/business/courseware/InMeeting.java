package com.zego.videoconference.business.courseware;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.meeting.MeetingRoom;
import com.zego.videoconference.model.room.ZegoRoomManager;

import java.util.List;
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
        return enter(0);
    }

    /** Enters as a member of the organisation companyId (0: of none). */
    static InMeeting enter(long companyId) {
        InMeeting room = new InMeeting(MeetingRoom.join(companyId).activity);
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
        return MeetingRoom.texts(activity.getWindow().getDecorView());
    }
}
