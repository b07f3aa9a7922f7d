/*
 * Describes a meeting on the public side and converts it to the lower-level ZLMeetingInfo and
 * ZLMeeting. toZLMeetingInfo copies schedule, host, settings, attendees, password and subject, and
 * toZLMeeting wraps that info together with the meeting identifiers.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLMeeting;
import cn.galtalin.sdk.v0.ZLMeetingInfo;
import cn.galtalin.sdk.v0.ZLMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议信息
 *
 */
public class TLMeetingBaseInfo {
    private String TAG = TLMeetingBaseInfo.class.getSimpleName();

    /**
     * 会议主题
     */
    public String subject;

    /**
     * 密码
     */
    public String password = "";

    /**
     * 时间戳 代表会议开始的时间
     */
    public long startTimestamp;

    /**
     * 预期持会时间，单位分钟
     */
    public int durationInMinute;

    /**
     * 会议密码是否加密
     */
    public boolean isEncryptedWithPassword;

    /**
     * 是否是循环会议
     */
    public boolean isRecurrence;

    /**
     * 主持人
     */
    public TLMeetingMember host = new TLMeetingMember();

    /**
     * 参与者
     */
    public List<TLMeetingMember> attendees = new ArrayList<>();

    /**
     * 循环规则
     */
    public TLMeetingRecurrence recurrence = null;

    /**
     * 可选项
     */
    public TLMeetingAdvancedOptions settings= new TLMeetingAdvancedOptions();

    /**
     * 会议号
     */
    public String meetingNumber = "";

    /**
     * Copied to ZLMeeting.mPrivateId, while the public meetingNumber goes to mMeetingId.
     */
    String meetingID = "";
    String mInstanceId;

    /**
     * Its constructor zeroes endTime and count; toZLMeetingInfo reads only isRecurrence, never an
     * instance of this class.
     */
    public static class TLMeetingRecurrence{
        TLMeetingFrequency frequency;
        long endTime;
        int count;

        public TLMeetingRecurrence(TLMeetingFrequency frequency){
            this.frequency = frequency;
            this.endTime = 0;
            this.count = 0;
        }
    }
    public enum TLMeetingFrequency{
        WEEKLY
    }

    /**
     * Builds a new ZLMeetingInfo and new member objects on each call.
     */
    ZLMeetingInfo toZLMeetingInfo() {
        ZLMeetingInfo zlMeetingInfo = new ZLMeetingInfo();
        zlMeetingInfo.beginTimeStamp = startTimestamp;
        zlMeetingInfo.duration = durationInMinute;
        zlMeetingInfo.enableHostCamera = settings.isHostCameraOn;
        zlMeetingInfo.enableHostMic = settings.isHostMicrophoneOn;
        zlMeetingInfo.enableMemberCamera = settings.isAttendeeCameraOn;
        zlMeetingInfo.enableMemberMic = settings.isAttendeeMicrophoneOn;
        // settings and host are dereferenced, so neither may be null.
        zlMeetingInfo.hostId = this.host.memberID;
        zlMeetingInfo.hostName = this.host.memberName;
        List<ZLMeetingMember> zlMeetingMemberList = null;
        // A null or empty attendee list is sent as a null member list, not an empty one; each
        // attendee is copied field by field into a new ZLMeetingMember.
        if (attendees != null && attendees.size() > 0) {
            zlMeetingMemberList = new ArrayList<>();

            for (TLMeetingMember tlMeetingMember: attendees) {
                ZLMeetingMember zlMeetingMember = new ZLMeetingMember();
                zlMeetingMember.memberID = tlMeetingMember.memberID;
                zlMeetingMember.memberName = tlMeetingMember.memberName;
                zlMeetingMember.cellphone = tlMeetingMember.cellphone;
                zlMeetingMember.countryCode = tlMeetingMember.countryCode;
                zlMeetingMember.email = tlMeetingMember.email;
                zlMeetingMemberList.add(zlMeetingMember);
            }
        }
        zlMeetingInfo.meetingMemberList = zlMeetingMemberList;
        zlMeetingInfo.password = password;
        zlMeetingInfo.subject = subject;
        // Only the flag decides: true becomes a weekly rule and false an individual one, and the
        // recurrence field's endTime and count are not passed on.
        if (isRecurrence){
            zlMeetingInfo.recurrence = new ZLMeetingInfo.ZLMeetingRecurrence(ZLMeetingInfo.ZLMeetingFrequency.WEEKLY);
        }else {
            zlMeetingInfo.recurrence = new ZLMeetingInfo.ZLMeetingRecurrence(ZLMeetingInfo.ZLMeetingFrequency.INDIVIDUAL);
        }
        return zlMeetingInfo;
    }

    ZLMeeting toZLMeeting() {
        ZLMeeting zlMeeting = new ZLMeeting();
        zlMeeting.setMeetingInfo(toZLMeetingInfo());
        zlMeeting.mMeetingId = this.meetingNumber;
        zlMeeting.mPrivateId = this.meetingID;
        zlMeeting.mInstanceId = this.mInstanceId;
        return zlMeeting;
    }
}
