package cn.galtalin.sdk.v0;

/**
 * One host or attendee of a meeting.
 */
public class ZLMeetingMember {
    public long memberID;
    public String memberName;
    public String cellphone;
    public String countryCode;
    public String email;
}
