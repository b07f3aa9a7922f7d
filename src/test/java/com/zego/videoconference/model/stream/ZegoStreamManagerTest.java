package com.zego.videoconference.model.stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zego.videoconference.model.user.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A stream's kind, read from its id (camera streams are played with video off until shown,
 * screen-share streams with video on; J15, J21).
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoStreamManagerTest {

    @Test
    public void theKindIsTheWholeFlagOfTheId() {
        UserModel user = new UserModel();
        user.setUserId("u1");
        user.setRole(UserModel.ROLE_ATTENDEE);
        String main = ZegoStreamManager.getPublishMainStreamId(user, "r9");
        String aux = ZegoStreamManager.getPublishScreenShareStreamId(user, "r9");
        assertTrue(ZegoStreamManager.isMainStream(main));
        assertFalse(ZegoStreamManager.isAuxStream(main));
        assertTrue(ZegoStreamManager.isAuxStream(aux));
        assertFalse(ZegoStreamManager.isMainStream(aux));

        // A flag that is only the end of "main" or "aux" is neither kind.
        for (String id : new String[]{"a_in_u1_2_r9", "a_n_u1_2_r9", "a__u1_2_r9", "a_ux_u1_2_r9"}) {
            assertFalse(id, ZegoStreamManager.isMainStream(id));
            assertFalse(id, ZegoStreamManager.isAuxStream(id));
        }
    }
}
