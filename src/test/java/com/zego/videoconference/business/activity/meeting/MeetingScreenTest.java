/*
 * Robolectric tests of the meeting screen, each starting from MeetingRoom.join and checking the
 * same state in up to three places: the screen's views, ZegoRoomManager or ZegoUserManager, and
 * the room kept by StandIn. Remote users, streams and disconnects are injected through the
 * simulate methods on ZegoRoom, ZegoUser and ZegoStreamInfo, and the test then polls with waitFor
 * until the screen reflects them. cellOf scans the video grid for a user's cell, and memberNames
 * lays the member list out by hand and reads its names. MeetingRoom.leaveRoom runs before and
 * after every test because the managers keep their state between tests.
 */
package com.zego.videoconference.business.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zego.avkit.ZegoVideoDevice;
import com.zego.room.ZegoRoom;
import com.zego.standin.StandIn;
import com.zego.streaminfo.ZegoStreamInfo;
import com.zego.user.ZegoUser;
import com.zego.videoconference.R;
import com.zego.videoconference.business.video.videomeetingmode.NormalVideoCellView;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.ZegoUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The meeting screen joined from the app's start: the own cell, the microphone, audio-only, a
 * second user in the grid and the member list, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {

    @Before
    public void setUp() {
        // Clears any room an earlier test left entered before this one joins.
        MeetingRoom.leaveRoom();
    }

    @After
    public void tearDown() {
        // Runs even when the test failed midway, so the next test doesn't start inside a room.
        MeetingRoom.leaveRoom();
    }

    @Test
    public void ownCellShowsTheUsersName() {
        MeetingRoom room = MeetingRoom.join();
        // The own cell is found by the signed-in user's id from ZegoUserManager.
        NormalVideoCellView cell = cellOf(room, ZegoUserManager.getInstance().getUserModel().getUserId());
        assertNotNull("own cell in the grid", cell);
        // Only the prefix is compared, so text the cell appends after the name doesn't matter.
        assertTrue(cell.getUserName().startsWith(room.userName));
        assertTrue(cell.isShown());
    }

    @Test
    public void micOffReachesTheRoomAndTheCell() {
        MeetingRoom room = MeetingRoom.join();
        String selfId = ZegoUserManager.getInstance().getUserModel().getUserId();
        // The room kept by StandIn records each member's mute flag; it starts false because join
        // granted RECORD_AUDIO.
        assertFalse(StandIn.room().members.get(selfId).mute);
        assertTrue(cellOf(room, selfId).isMicEnable());

        // Opens the devices popup, then toggles the microphone row inside it.
        room.click(R.id.meeting_tool_devices);
        room.click(R.id.av_devices_mic_layout);

        // The mute must show in three places: the room's member record, the own cell and the
        // popup's mic icon.
        assertTrue("the room has the microphone muted", StandIn.room().members.get(selfId).mute);
        assertFalse(cellOf(room, selfId).isMicEnable());
        assertFalse(room.find(R.id.av_devices_mic_img).isSelected());
    }

    @Test
    public void speakerMutedInTheDevicePopupShowsOffInTheSettings() {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_devices);
        // Muting the speaker in the devices popup sets ZegoRoomManager.isMute.
        room.click(R.id.av_devices_speaker_layout);
        assertTrue(ZegoRoomManager.getInstance().isMute());

        room.click(R.id.meeting_setting);
        // The settings screen starts from that state: tvSpeaker unselected, and a single press on
        // it unmutes.
        assertFalse(room.find(R.id.tvSpeaker).isSelected());
        room.click(R.id.tvSpeaker);
        assertFalse("the first press turns the speaker on", ZegoRoomManager.getInstance().isMute());
    }

    @Test
    public void cameraOnAfterTheScreenCameBackSwitchesTheCameraOn() throws InterruptedException {
        MeetingRoom room = MeetingRoom.join();
        room.click(R.id.meeting_tool_devices);
        // Camera turned off, then the screen goes through pause and resume; the device must still
        // be off afterwards.
        room.click(R.id.av_devices_camera_layout);
        room.controller.pause().resume();
        assertFalse(ZegoVideoDevice.isCameraEnabled());

        Thread.sleep(600); // the camera button takes one click in 500 ms
        // The second press is checked against ZegoVideoDevice itself, not just the button state.
        room.click(R.id.av_devices_camera_layout);
        assertTrue("the camera device is on", ZegoVideoDevice.isCameraEnabled());
    }

    @Test
    public void audioOnlyAndBackToVideo() {
        MeetingRoom room = MeetingRoom.join();
        // Both windows are looked up before switching, so the same view objects are compared
        // across the mode change.
        View videoWindow = room.find(R.id.video_view_window);
        View audioWindow = room.find(R.id.audio_window);

        room.click(R.id.meeting_tool_audio_only);
        assertTrue(ZegoRoomManager.getInstance().isAudioOnly());
        assertTrue(audioWindow.isShown());
        assertFalse(videoWindow.isShown());
        // In audio-only mode the own name must appear among the audio window's visible texts.
        assertTrue(MeetingRoom.texts(audioWindow).stream().anyMatch(t -> t.startsWith(room.userName)));

        room.click(R.id.back_to_video_mode);
        assertFalse(ZegoRoomManager.getInstance().isAudioOnly());
        assertTrue(videoWindow.isShown());
        assertFalse(audioWindow.isShown());
        // Back in video mode the own cell is in the grid again.
        assertNotNull(cellOf(room, ZegoUserManager.getInstance().getUserModel().getUserId()));
    }

    @Test
    public void secondUserAppearsInTheGridAndTheMemberList() {
        MeetingRoom room = MeetingRoom.join();
        // Bob joins as an attendee and is unmuted; his cell reaches the grid asynchronously, hence
        // the wait.
        ZegoRoom.simulateRemoteUserJoin("bob-1", "Bob", StandIn.ROLE_ATTENDEE);
        ZegoUser.simulateRemoteMute("bob-1", false);
        room.waitFor("Bob's cell", () -> cellOf(room, "bob-1") != null);

        room.click(R.id.meeting_tool_members);
        // Looked up once; the search waits below read its adapter's item count.
        RecyclerView members = room.find(R.id.members_list);
        room.waitFor("Bob in the member list", () -> memberNames(room).contains("Bob"));
        assertTrue(memberNames(room).stream().anyMatch(n -> n.startsWith(room.userName)));

        ((EditText) room.find(R.id.members_search)).setText("Bo");
        // Filtering runs asynchronously, so the wait is on the adapter count reaching 1 before the
        // names are read.
        room.waitFor("the search to keep only Bob", () -> members.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Bob"), memberNames(room));

        ((EditText) room.find(R.id.members_search)).setText("nobody");
        // A query that matches no one empties the adapter.
        room.waitFor("the search to keep nobody", () -> members.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leaveReturnsToTheListOutsideTheRoom() {
        MeetingRoom room = MeetingRoom.join();
        room.leave();

        // After confirming, the meeting screen finishes, the manager is outside the room, StandIn
        // holds no room and the list underneath stays open.
        assertTrue(room.activity.isFinishing());
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        assertNull(StandIn.room());
        assertFalse(room.main.get().isFinishing());
    }

    @Test
    public void aSecondMeetingAfterLeavingShowsItsOwnMembers() {
        MeetingRoom first = MeetingRoom.join();
        // Bob joins with a published stream in the first meeting before it is left; the second
        // meeting's check then fails if he is carried over.
        ZegoRoom.simulateRemoteUserJoin("bob-3", "Bob", StandIn.ROLE_ATTENDEE);
        ZegoUser.simulateRemoteMute("bob-3", false);
        ZegoStreamInfo.simulateRemoteStreamAdd("bob-3", "a_main_bob-3_2");
        first.waitFor("Bob's cell", () -> cellOf(first, "bob-3") != null);
        first.leave();

        joinAnotherWithANewcomer(first, "carol-3", "Carol");
    }

    @Test
    public void aMeetingAfterALostConnectionHoldsTheOwnUser() {
        MeetingRoom first = MeetingRoom.join();
        // Arguments are passed as they stand; the test only waits for the meeting_disconnected
        // text to become visible before leaving.
        ZegoRoom.simulateDisconnect(1, false);
        first.waitFor("the lost connection", () -> MeetingRoom.texts(first.activity.getWindow().getDecorView())
                .contains(first.activity.getString(R.string.meeting_disconnected)));
        first.leave();

        joinAnotherWithANewcomer(first, "dave-4", "Dave");
    }

    /** Joins another meeting from the list and lets a newcomer in: its member list holds both. */
    private static void joinAnotherWithANewcomer(MeetingRoom first, String userId, String name) {
        MeetingRoom second = first.joinAnother();
        ZegoRoom.simulateRemoteUserJoin(userId, name, StandIn.ROLE_ATTENDEE);
        second.click(R.id.meeting_tool_members);
        second.waitFor(name + " in the member list", () -> memberNames(second).contains(name));
        // Exactly two names means only the own user and the newcomer: nobody from the first
        // meeting.
        assertEquals(2, memberNames(second).size());
        assertTrue(memberNames(second).stream().anyMatch(n -> n.startsWith(second.userName)));
    }

    /**
     * Runs on a 360x640dp xhdpi phone with native graphics, so label widths come from real text
     * measurement.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyToolbarButtonCanBeScrolledWhollyOnScreenOnAnUprightPhone() {
        MeetingRoom room = MeetingRoom.join();
        int[] buttons = {R.id.meeting_tool_devices, R.id.meeting_tool_members, R.id.meeting_tool_chat,
                R.id.meeting_tool_share, R.id.meeting_tool_file, R.id.meeting_tool_whiteboard,
                R.id.meeting_tool_graffiti, R.id.meeting_tool_layout, R.id.meeting_tool_audio_only,
                R.id.meeting_tool_more};
        for (int id : buttons) {
            TextView button = room.find(id);
            String text = button.getText().toString();
            // Each label must fit on one line, and the button must be at least its paddings plus
            // the label's desired width, so nothing is truncated.
            assertEquals(text + " on one line", 1, button.getLineCount());
            assertTrue(text + " at its full width", button.getWidth() >= button.getPaddingLeft()
                    + button.getPaddingRight() + Layout.getDesiredWidth(text, button.getPaint()));
            // Asks the scrolling parent to bring the whole button into view at once; idle lets the
            // scroll apply.
            button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
            MeetingRoom.idle();
            Rect shown = new Rect();
            // getGlobalVisibleRect yields the visible part; a width equal to the button's means no
            // part is clipped by the screen edge.
            assertTrue(text + " on screen", button.getGlobalVisibleRect(shown));
            assertEquals(text + " wholly on screen", button.getWidth(), shown.width());
        }
    }

    /**
     * Scans only the grid's direct children; null means no NormalVideoCellView has that id, which
     * waitFor treats as "not yet".
     */
    static NormalVideoCellView cellOf(MeetingRoom room, String userId) {
        ViewGroup grid = room.find(R.id.video_view_window);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof NormalVideoCellView && userId.equals(((NormalVideoCellView) child).getUserId())) {
                return (NormalVideoCellView) child;
            }
        }
        return null;
    }

    static List<String> memberNames(MeetingRoom room) {
        RecyclerView members = room.find(R.id.members_list);
        // Lays the RecyclerView out by hand at 600x1600 pixels so it binds rows; only rows laid
        // out within that height are read.
        members.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        members.layout(0, 0, 600, 1600);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) {
            names.add(((android.widget.TextView) members.getChildAt(i).findViewById(R.id.memberlist_name_textview)).getText().toString());
        }
        return names;
    }
}
