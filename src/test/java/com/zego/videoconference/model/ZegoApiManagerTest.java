/*
 * Tests how the app handles an account error raised while a meeting is open. The test joins a
 * room, takes the callback that ZegoAPPDCSDK holds and calls onAppError with the
 * another-phone-login code. It then checks that the room state is outside, that the meeting
 * activity is finishing, and that a notice dialog with the session-expired text is shown later.
 * leaveRoom runs before and after the test, so a room left by another test cannot change its
 * starting state.
 */
package com.zego.videoconference.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingRoom;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.zegosdk.ZegoSdkConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Account errors of the platform while the meeting screen is in front (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoApiManagerTest {

    @Before
    @After
    public void leaveRoom() {
        MeetingRoom.leaveRoom();
    }

    /**
     * Logged in on another phone: the meeting is left, then the session-expired notice shows.
     */
    @Test
    public void loggedInElsewhereInAMeetingLeavesItThenTellsTheUser() throws Exception {
        MeetingRoom room = MeetingRoom.join();

        sdkCallback().onAppError(ZegoSdkConstant.AppDCError.ANOTHER_PHONE_ALREADY_LOGIN, "logged in elsewhere");
        // Drains the main looper before checking state, so anything the error handling posted
        // there has already run.
        MeetingRoom.idle();
        assertEquals(ZegoRoomManager.RoomState.OUTSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
        assertTrue(room.activity.isFinishing());

        // The notice is checked only after 500 ms of looper time has been run, so that delayed
        // posts also execute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(room.activity.getString(R.string.session_expired_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The stand-in keeps the callback given to registerCallback; the test raises onAppError as
     * the platform would.
     */
    private static IZegoAPPDCSDKCallback sdkCallback() throws Exception {
        // getDeclaredField finds only a field declared on ZegoAPPDCSDK itself. If the field is
        // renamed, this throws NoSuchFieldException and the test fails. setAccessible lets the
        // private value be read.
        Field field = ZegoAPPDCSDK.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (IZegoAPPDCSDKCallback) field.get(ZegoAPPDCSDK.getInstance());
    }
}
