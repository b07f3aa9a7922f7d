package com.zego.videoconference.model.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.zego.appdc.user.IZegoUserCallback;
import com.zego.appdc.user.ZegoUser;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingRoom;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.widget.dialog.ZegoAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * An organisation change while the meeting screen is in front (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoPersonManagerTest {

    /** The platform's build control without bit 16: no personal version to fall back to. */
    private static final String BUILD_CONTROL = "standin.appdc.build_control";

    @Before
    public void setUp() {
        MeetingRoom.leaveRoom();
    }

    @After
    public void tearDown() {
        System.clearProperty(BUILD_CONTROL);
        MeetingRoom.leaveRoom();
    }

    /**
     * Removed from the organisation (status 1) without a personal version: the meeting is left and
     * the user is told why.
     */
    @Test
    public void removedFromTheOrganisationInAMeetingLeavesIt() throws Exception {
        MeetingRoom room = MeetingRoom.join();
        System.setProperty(BUILD_CONTROL, "15");
        String orgName = ZegoEntryManager.getInstance().getCurrentAccountInfo().getCompanyName();

        userCallback().onOrganizationStatusChange(1, 2);
        MeetingRoom.idle();
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        assertTrue(room.activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ZegoAlertDialog notice = (ZegoAlertDialog) room.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ZegoAlertDialog).findFirst().orElse(null);
        assertNotNull(notice);
        assertEquals(room.activity.getString(R.string.org_kick_off_meeting, orgName),
                ((TextView) notice.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The platform stand-in keeps the listener given to registerCallback; the test raises the
     * status change as the platform would.
     */
    private static IZegoUserCallback userCallback() throws Exception {
        Field field = ZegoUser.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (IZegoUserCallback) field.get(ZegoUser.getInstance());
    }
}
