/*
 * Robolectric tests that join a meeting through MeetingRoom and drive the meeting screen by view
 * id, waiting on asynchronous results with room.waitFor. Remote users, messages and removal from
 * the room are raised through ZegoRoom and ZegoMessage simulate calls. leaveRoom runs both before
 * and after every test. Touches are sent straight to a view's onTouchEvent at screen positions.
 * chatRows measures and lays out the chat list at a fixed size so that its RecyclerView creates
 * rows to read.
 */
package com.zego.videoconference.business.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.message.ZegoMessage;
import com.zego.room.ZegoRoom;
import com.zego.standin.StandIn;
import com.zego.videoconference.R;
import com.zego.videoconference.business.video.coldbench.BenchVideoCellView;
import com.zego.videoconference.business.video.stagevideo.VideoChatView;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.ZegoUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * In a meeting joined from the app's start: chat, putting a user on the stage, the about panel's
 * version and log upload, being removed from the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingExtrasTest {

    @Before
    public void setUp() {
        MeetingRoom.leaveRoom();
    }

    @After
    public void tearDown() {
        MeetingRoom.leaveRoom();
    }

    @Test
    public void sentAndReceivedMessagesShowInTheChat() {
        MeetingRoom room = MeetingRoom.join();
        // Opens the chat panel, where the input and send button live.
        room.click(R.id.meeting_tool_chat);
        ((EditText) room.find(R.id.chat_input)).setText("Hello all");
        room.click(R.id.chat_send);
        // Exactly one row: the sent message, under the joined user's name.
        assertEquals(List.of(room.userName + ": Hello all"), chatRows(room));
        View sending = ((RecyclerView) room.find(R.id.chat_list)).getChildAt(0).findViewById(R.id.sending_progress);
        assertEquals("sent, no longer sending", View.GONE, sending.getVisibility());

        // Bob is made a member before his message, and the name shown with the message must be the
        // one given here.
        ZegoRoom.simulateRemoteUserJoin("bob-2", "Bob", StandIn.ROLE_ATTENDEE);
        MeetingRoom.idle();
        ZegoMessage.simulateRemoteMessage("bob-2", "Hi Ann");
        room.waitFor("Bob's message", () -> chatRows(room).size() == 2);
        // Bob's row comes after the user's own row, so it is at index 1.
        assertEquals("Bob: Hi Ann", chatRows(room).get(1));
    }

    @Test
    public void aUserPutOnStageAppearsInTheStageWindow() {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_layout);
        assertTrue(room.find(R.id.stage_video_window).isShown());
        assertTrue(room.find(R.id.cold_bench_scroll_view).isShown());

        String selfId = ZegoUserManager.getInstance().getUserModel().getUserId();
        ViewGroup bench = room.find(R.id.cold_bench_layout);
        BenchVideoCellView cell = null;
        // Keeps the last cell whose user id is the user's own; every child is cast without a
        // check, so the strip must hold only BenchVideoCellView views.
        for (int i = 0; i < bench.getChildCount(); i++) {
            BenchVideoCellView child = (BenchVideoCellView) bench.getChildAt(i);
            if (selfId.equals(child.getUserId())) {
                cell = child;
            }
        }
        assertNotNull("own cell in the waiting strip", cell);

        cell.performTap();
        ViewGroup stage = room.find(R.id.stage_video_window);
        room.waitFor("the stage video", () -> stage.getChildCount() == 1);
        assertTrue(stage.getChildAt(0) instanceof VideoChatView);
        // After the tap, the user's own model holds one video module.
        assertEquals(1, ZegoUserManager.getInstance().getUserModel().getVideoModuleModels().size());
    }

    @Test
    public void aStageVideoWidenedByItsLeftHandlePastTheEdgeKeepsItsRightEdge() {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_layout);
        ViewGroup bench = room.find(R.id.cold_bench_layout);
        // Waits until the strip holds exactly one cell, the user's own, before tapping child 0.
        room.waitFor("the own cell in the waiting strip", () -> bench.getChildCount() == 1);
        ((BenchVideoCellView) bench.getChildAt(0)).performTap();
        ViewGroup stage = room.find(R.id.stage_video_window);
        room.waitFor("the stage video", () -> stage.getChildCount() == 1);
        View video = stage.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        // The margin before any move is the left edge that the later assertion expects.
        int left = params.leftMargin;
        // Down, move by 100 px and up, all from the video's centre: a drag that should shift it
        // right by 100.
        touch(video, MotionEvent.ACTION_DOWN, video, 0);
        touch(video, MotionEvent.ACTION_MOVE, video, 100);
        touch(video, MotionEvent.ACTION_UP, video, 100);
        room.waitFor("the move", () -> params.leftMargin == left + 100);
        View handle = video.findViewById(R.id.left_drag);
        // The move also selects the video, which shows its drag handles.
        assertTrue("selected, with its handles", handle.isShown());
        int width = params.width;
        // Width and right edge before the resize; for example, left 0 with width 300 gives
        // leftMargin 100 after the move and right 400.
        int right = params.leftMargin + params.width;

        touch(video, MotionEvent.ACTION_DOWN, handle, 0);
        // -2000 px goes far past the left edge, so the handle can only stop at the starting
        // margin.
        touch(video, MotionEvent.ACTION_MOVE, handle, -2000);
        touch(video, MotionEvent.ACTION_UP, handle, -2000);
        room.waitFor("the new size", () -> params.width != width);
        assertEquals("at the left edge", left, params.leftMargin);
        // Continuing the example: leftMargin goes back to 0, width grows to 400, and the right
        // edge stays at 400.
        assertEquals("the right edge", right, params.leftMargin + params.width);
    }

    /** A finger on the centre of a view, moved by dx, as the screen reports it to the target. */
    private static void touch(View target, int action, View at, int dx) {
        int[] location = new int[2];
        // The view's top-left corner in screen coordinates.
        at.getLocationOnScreen(location);
        // x is the view's horizontal centre plus dx and y its vertical centre; down time, event
        // time and meta state are all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, location[0] + at.getWidth() / 2f + dx,
                location[1] + at.getHeight() / 2f, 0);
        // Goes straight to target's onTouchEvent without being dispatched, so `at` only supplies
        // the position; the video itself handles the handle drag.
        target.onTouchEvent(event);
        // recycle returns the event to the pool once it has been sent.
        event.recycle();
    }

    @Test
    public void aboutPanelShowsTheVersionAndUploadsTheLog() {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_more);
        room.click(R.id.rlAbout);
        assertTrue(room.find(R.id.about_window).isShown());
        // The about panel's title must be the room manager's room name.
        assertEquals(ZegoRoomManager.getInstance().getRoomName(),
                ((TextView) room.find(R.id.about_meeting_title_textview)).getText().toString());
        assertEquals("2.6.0.189", ((TextView) room.find(R.id.about_version_number_textview)).getText().toString());

        room.click(R.id.about_upload_textview);
        // The upload is checked through the ZegoSDK log: some log line must start with
        // "uploadLog".
        assertTrue("the upload reached the SDK", ShadowLog.getLogsForTag("ZegoSDK").stream()
                .anyMatch(log -> log.msg.startsWith("uploadLog")));
    }

    @Test
    public void aboutPanelShowsAndCopiesTheMeetingNumber() {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_more);
        room.click(R.id.rlAbout);
        // Each run of three digits that is followed by another digit gets a dash: 123456789
        // becomes 123-456-789, and 1234567 becomes 123-456-7.
        assertEquals(room.number.replaceAll("(\\d{3})(?=\\d)", "$1-"),
                ((TextView) room.find(R.id.conference_id_textview)).getText().toString());

        room.click(R.id.conference_id_textview);
        ClipboardManager clipboard = room.activity.getSystemService(ClipboardManager.class);
        // The clipboard gets the plain number, without dashes.
        assertEquals(room.number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void kickOutShowsItsDialogAndLeavesTheRoom() {
        MeetingRoom room = MeetingRoom.join();
        ZegoRoom.simulateKickOut(0);
        MeetingRoom.idle();
        // The room manager is already outside the room before the dialog is answered.
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeetingRoom.idle();
        assertTrue(room.activity.isFinishing());
        // StandIn.room() being null shows that this side has left.
        assertNull(StandIn.room());
    }

    static List<String> chatRows(MeetingRoom room) {
        RecyclerView list = room.find(R.id.chat_list);
        // A RecyclerView creates rows only once it is measured and laid out; only rows that fit in
        // the fixed 600 by 1600 px are created and read.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the message text of each created row, in order.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_msg_content)).getText().toString());
        }
        return rows;
    }
}
