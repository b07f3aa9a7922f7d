package cn.galtalin.sdk.v0;

import android.app.Activity;
import android.content.Intent;

import com.zego.videoconference.business.activity.meeting.MeetingActivity;

/**
 * A meeting this device has joined through ZLMeetingManager.joinMeeting and not yet left.
 */
public class ZLRunningMeeting {

    /**
     * The Intent extra that carries the ZLJoinMeetingUIConfig to the meeting screen.
     */
    public static final String EXTRA_UI_CONFIG = "cn.galtalin.sdk.v0.ZLJoinMeetingUIConfig";

    ZLRunningMeeting() {
    }

    /**
     * Opens the app's meeting screen on the joined room; the screen applies the hidden entries and
     * the title of uiConfig.
     */
    public static void startDefaultMeetingUI(Activity activity, ZLJoinMeetingUIConfig uiConfig) {
        Intent intent = new Intent(activity, MeetingActivity.class);
        intent.putExtra(EXTRA_UI_CONFIG, uiConfig);
        activity.startActivity(intent);
    }
}
