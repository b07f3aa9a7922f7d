package cn.galtalin.sdk.v0;

import java.io.Serializable;
import java.util.Locale;

/**
 * How the meeting screen looks when opened through the meeting API: the tool bar mode, which
 * entries are hidden, the title shown instead of the meeting's own, and the language and the
 * screen-share icons. ZLRunningMeeting.startDefaultMeetingUI hands it to the meeting screen as an
 * Intent extra, so it is Serializable.
 */
public class ZLJoinMeetingUIConfig implements Serializable {

    public ZLMeetingBarHiddenMode bottomBarHiddenMode = ZLMeetingBarHiddenMode.ZLMeetingBarAuto;
    public boolean isChatHidden;
    public boolean isAttendeesHidden;
    public boolean isShareHidden;
    public boolean isCameraHidden;
    public boolean isMicrophoneHidden;
    public boolean isMoreHidden;
    public boolean isInviteHidden;
    public boolean isUploadFileHidden;
    public String customizedTitle;

    private Locale mLanguage;
    private int mScreenShareBackIcon;
    private int mNotificationLargeIcon;
    private int mNotificationSmallIcon;

    public void setLanguage(Locale language) {
        mLanguage = language;
    }

    public void setScreenShareBackIcon(int backIconID) {
        mScreenShareBackIcon = backIconID;
    }

    public void setNotificationLargeIcon(int notificationLargeIconID) {
        mNotificationLargeIcon = notificationLargeIconID;
    }

    public void setNotificationSmallIcon(int notificationSmallIconID) {
        mNotificationSmallIcon = notificationSmallIconID;
    }

    /**
     * 0 the tool bar hides itself, 1 it is always hidden, 2 always shown.
     */
    public enum ZLMeetingBarHiddenMode {
        ZLMeetingBarAuto(0),
        ZLMeetingBarAlwaysHidden(1),
        ZLMeetingBarAlwaysDisplayed(2);

        private final int mIntValue;

        ZLMeetingBarHiddenMode(int intValue) {
            mIntValue = intValue;
        }

        /**
         * A value outside 0 to 2 gives ZLMeetingBarAuto.
         */
        public static ZLMeetingBarHiddenMode fromValue(int value) {
            for (ZLMeetingBarHiddenMode mode : values()) {
                if (mode.mIntValue == value) {
                    return mode;
                }
            }
            return ZLMeetingBarAuto;
        }
    }
}
