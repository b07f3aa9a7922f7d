/*
 * Checks that ZegoRoomManager calls audio-only listeners only when the flag actually changes.
 * Setting true, true, false, false must be heard as exactly [true, false].
 */
package com.zego.videoconference.model.room;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio-only switch of the meeting (J19).
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoRoomManagerTest {

    @Test
    public void audioOnlyTellsListenersOnlyOnARealSwitch() {
        ZegoRoomManager manager = ZegoRoomManager.getInstance();
        // Starting from false makes the first true a change, whatever an earlier test left in the
        // singleton.
        manager.setAudioOnly(false);
        List<Boolean> heard = new ArrayList<>();
        AudioOnlyListener listener = heard::add;
        manager.addAudioOnlyListener(listener);
        try {
            manager.setAudioOnly(true);
            manager.setAudioOnly(true);
            manager.setAudioOnly(false);
            manager.setAudioOnly(false);
            assertEquals(List.of(true, false), heard);
        } finally {
            // The listener is removed and the flag reset even if the assert fails, because the
            // manager is shared with other tests.
            manager.removeAudioOnlyListener(listener);
            manager.setAudioOnly(false);
        }
    }
}
