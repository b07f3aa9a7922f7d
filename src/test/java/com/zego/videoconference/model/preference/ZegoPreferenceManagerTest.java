package com.zego.videoconference.model.preference;

import static org.junit.Assert.assertEquals;

import com.zego.videoconference.business.activity.meeting.MeetingRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Room preferences (the meeting's enter answer) merged over the app's (J15: camera encoding).
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoPreferenceManagerTest {

    private static final String[] ROOM_SETTINGS = {"standin.preference.camera_encode_width",
            "standin.preference.camera_encode_height", "standin.preference.camera_apply_multilayer"};

    @Before
    public void setUp() {
        MeetingRoom.leaveRoom();
    }

    @After
    public void tearDown() {
        for (String key : ROOM_SETTINGS) {
            System.clearProperty(key);
        }
        MeetingRoom.leaveRoom();
    }

    /**
     * A room value that is set wins; a room int of 0 counts as unset and gives the app's value.
     */
    @Test
    public void roomValuesWinWhereSetAppValuesElsewhere() {
        // The meeting server answers the attend with these room values.
        System.setProperty(ROOM_SETTINGS[0], "0");
        System.setProperty(ROOM_SETTINGS[1], "720");
        System.setProperty(ROOM_SETTINGS[2], "true");
        MeetingRoom.join();
        // The app's own values (640 x 360, no multilayer) read again from the platform.
        for (String key : ROOM_SETTINGS) {
            System.clearProperty(key);
        }
        ZegoPreferenceManager preferences = ZegoPreferenceManager.getInstance();
        preferences.update();
        MeetingRoom.idle();

        assertEquals(640, preferences.getCameraEncodeResolutionWidth());
        assertEquals(720, preferences.getCameraEncodeResolutionHeight());
        assertEquals(1, preferences.getCodeC());
    }
}
