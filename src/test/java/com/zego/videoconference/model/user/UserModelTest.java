package com.zego.videoconference.model.user;

import static org.junit.Assert.assertEquals;

import com.zego.videoconference.business.activity.meeting.MeetingRoom;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The local user's streams around a screen share (J21).
 */
@RunWith(RobolectricTestRunner.class)
public class UserModelTest {

    @Before
    @After
    public void leaveRoom() {
        MeetingRoom.leaveRoom();
    }

    /**
     * Stopping the share (as the screen capture's stop does, while its module still stands) takes
     * the share's stream out of the user's streams and keeps the camera's.
     */
    @Test
    public void stoppingTheShareRemovesTheShareStreamNotTheCameraStream() {
        MeetingRoom room = MeetingRoom.join();
        UserModel self = ZegoUserManager.getInstance().getUserModel();
        String mainStream = self.getPublishMainStreamId();
        assertEquals(List.of(mainStream), self.getUserStreams());

        ZegoVideoModuleManager.getInstance().createScreenShareModule();
        room.waitFor("the share module", () -> ZegoVideoModuleManager.getInstance().getScreenSharedModule() != null);
        assertEquals(0, ZegoStreamManager.getInstance().startPublishAuxChannel());
        assertEquals(List.of(mainStream, self.getPublishScreenShareStreamId()), self.getUserStreams());

        ZegoStreamManager.getInstance().stopPublishAuxChannel();
        assertEquals(List.of(mainStream), self.getUserStreams());
    }
}
