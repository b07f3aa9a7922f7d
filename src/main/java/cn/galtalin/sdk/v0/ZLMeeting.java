package cn.galtalin.sdk.v0;

/**
 * A meeting as the meeting server knows it: its number (mMeetingId), the id the server acts on
 * (mPrivateId; the server has one id, so both hold it), the occurrence (mInstanceId), its status
 * (1 not started, 2 in progress, 4 ended, 8 cancelled), whether this user may change it, and its
 * plan.
 */
public class ZLMeeting {
    public String mMeetingId;
    public String mPrivateId;
    public String mInstanceId;
    public int mStatus;
    public boolean mCanModify;

    private ZLMeetingInfo mMeetingInfo;

    public ZLMeetingInfo getMeetingInfo() {
        return mMeetingInfo;
    }

    public void setMeetingInfo(ZLMeetingInfo meetingInfo) {
        mMeetingInfo = meetingInfo;
    }
}
