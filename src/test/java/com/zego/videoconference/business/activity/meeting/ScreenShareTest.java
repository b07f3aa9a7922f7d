/*
 * Tests sharing the own screen from a joined meeting, up to the start of capture and back. The
 * capture activity is registered with the shadow package manager, share is clicked, and the
 * recorded request must target the intent MediaProjectionManager builds. RESULT_OK with a Binder
 * under the media-projection extra is then handed back through receiveResult. From there,
 * waitFrames advances the main looper's clock in 17 ms steps until the share module exists,
 * StandIn's room holds an a_aux_ stream owned by the user and the capture status reads 2. A second
 * share click must undo all three while the user stays inside the room.
 */
package com.zego.videoconference.business.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.zego.standin.StandIn;
import com.zego.videoconference.R;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Sharing the own screen from the meeting screen, up to the start of the capture: Android's
 * answer to the capture permission is handed in as it would be.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    @Before
    public void setUp() {
        MeetingRoom.leaveRoom();
    }

    @After
    public void tearDown() {
        MeetingRoom.leaveRoom();
    }

    @Test
    public void shareCreatesTheModuleAndPublishesAndStopRemovesBoth() {
        MeetingRoom room = MeetingRoom.join();
        MediaProjectionManager projectionManager = room.activity.getSystemService(MediaProjectionManager.class);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // Registers the capture intent's component so the intent resolves when the meeting screen
        // starts it for a result.
        shadowOf(room.activity.getPackageManager()).addActivityIfNotPresent(captureIntent.getComponent());

        room.click(R.id.meeting_tool_share);
        ShadowActivity.IntentForResult request = shadowOf(room.activity).getNextStartedActivityForResult();
        assertNotNull("the capture permission is asked for", request);
        assertEquals(captureIntent.getComponent(), request.intent.getComponent());

        // The capture redraws on every frame: from here on frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Intent answer = new Intent();
        Bundle extras = new Bundle();
        // The projection token travels as a Binder under this extra key, as the system's answer
        // carries it.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        answer.putExtras(extras);
        shadowOf(room.activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        waitFrames("the share module", () -> ZegoVideoModuleManager.getInstance().getScreenSharedModule() != null);
        String selfId = StandIn.room().selfId;
        waitFrames("the shared screen's stream", () -> StandIn.room().streams.entrySet().stream()
                .anyMatch(e -> e.getValue().equals(selfId) && e.getKey().startsWith("a_aux_")));
        waitFrames("the capture to start", () -> ZegoRoomManager.getInstance().getCaptureStatus() == 2);
        assertTrue(room.find(R.id.screen_share_local).isShown());

        // Clicked without the helper's idle, since waitFrames advances the clock itself.
        room.find(R.id.meeting_tool_share).performClick();
        waitFrames("the share module to go", () -> ZegoVideoModuleManager.getInstance().getScreenSharedModule() == null);
        waitFrames("the shared screen's stream to go", () -> StandIn.room().streams.keySet().stream()
                .noneMatch(id -> id.startsWith("a_aux_")));
        // Status 0 after stopping; the room state must stay INSIDE_ROOM, so stopping the share
        // doesn't leave the meeting.
        assertEquals("the capture is over", 0, ZegoRoomManager.getInstance().getCaptureStatus());
        assertEquals(ZegoRoomManager.RoomState.INSIDE_ROOM, ZegoRoomManager.getInstance().getRoomState());
    }

    /**
     * At most 200 steps of 17 ms, about 3.4 s of looper time; each idleFor moves the paused clock
     * forward, which is when frames run. The final assert names the condition that never held.
     */
    private static void waitFrames(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
