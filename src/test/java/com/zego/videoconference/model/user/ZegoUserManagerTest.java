package com.zego.videoconference.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zego.room.ZegoRoom;
import com.zego.standin.StandIn;
import com.zego.videoconference.business.activity.meeting.MeetingRoom;
import com.zego.videoconference.model.room.ZegoRoomManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting's user list (J15, J17) as the room's data is pulled.
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoUserManagerTest {

    @Before
    @After
    public void leaveRoom() {
        MeetingRoom.leaveRoom();
    }

    /**
     * A second pull of the meeting's data (the room lists everyone again) keeps each user, the
     * local one included, in the list once.
     */
    @Test
    public void eachUserIsListedOnceAcrossTwoPulls() {
        MeetingRoom room = MeetingRoom.join();
        ZegoRoom.simulateRemoteUserJoin("bob-3", "Bob", StandIn.ROLE_ATTENDEE);
        MeetingRoom.idle();

        ZegoRoomManager.getInstance().pullAllMeetingData();
        room.waitFor("the second pull", () -> ZegoRoomManager.getInstance().isRoomDataPrepared());

        ZegoUserManager users = ZegoUserManager.getInstance();
        String selfId = users.getUserModel().getUserId();
        assertEquals(1, users.getUserModels().stream().filter(u -> u.getUserId().equals(selfId)).count());
        assertEquals(1, users.getUserModels().stream().filter(u -> u.getUserId().equals("bob-3")).count());
        assertEquals(2, users.getUserModels().size());
    }

    /**
     * A screen-push user reported online again and listed again by a second pull is gone once it
     * goes offline.
     */
    @Test
    public void aScreenPushUserIsGoneAfterItGoesOffline() {
        MeetingRoom room = MeetingRoom.join();
        ZegoRoom.simulateRemoteUserJoin("i-rp-bob-5", "Bob", StandIn.ROLE_ATTENDEE);
        ZegoRoom.simulateRemoteUserJoin("i-rp-bob-5", "Bob", StandIn.ROLE_ATTENDEE);
        MeetingRoom.idle();
        ZegoRoomManager.getInstance().pullAllMeetingData();
        room.waitFor("the second pull", () -> ZegoRoomManager.getInstance().isRoomDataPrepared());

        ZegoRoom.simulateRemoteUserLeave("i-rp-bob-5");
        MeetingRoom.idle();
        assertNull(ZegoUserManager.getInstance().getUserModel("i-rp-bob-5"));
    }
}
