package cn.galtalin.sdk.v0;

import java.util.List;

/**
 * What a meeting is planned as: subject, start (ms) and length (minutes), password, host,
 * attendees, the camera and mic switches for host and attendees, and whether it repeats weekly.
 */
public class ZLMeetingInfo {
    public String subject;
    public long beginTimeStamp;
    public int duration;
    public String password;
    public long hostId;
    public String hostName;
    public boolean enableHostCamera;
    public boolean enableHostMic;
    public boolean enableMemberCamera;
    public boolean enableMemberMic;
    public List<ZLMeetingMember> meetingMemberList;
    public ZLMeetingRecurrence recurrence;

    public static class ZLMeetingRecurrence {
        public ZLMeetingFrequency frequency;

        public ZLMeetingRecurrence(ZLMeetingFrequency frequency) {
            this.frequency = frequency;
        }
    }

    public enum ZLMeetingFrequency {
        WEEKLY,
        INDIVIDUAL
    }
}
