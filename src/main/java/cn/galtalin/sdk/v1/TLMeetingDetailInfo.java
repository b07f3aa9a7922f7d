/*
 * Extends the base meeting description with a status and a modify flag and converts in both
 * directions. toZLMeeting builds the same meeting info as the base class and also passes the
 * status, while fromZLMeeting reads a ZLMeeting back into a new instance, including status, modify
 * flag and the three identifiers.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLMeeting;
import cn.galtalin.sdk.v0.ZLMeetingInfo;
import cn.galtalin.sdk.v0.ZLMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议信息 详细版
 *
 * 和基础版会议信息基本一致，只多了会议状态 {@link TLMeetingDetailInfo#mStatus} 和 会议权限 {@link TLMeetingDetailInfo#mCanModify}
 */
public class TLMeetingDetailInfo extends TLMeetingBaseInfo {
    private static final String TAG = TLMeetingDetailInfo.class.getSimpleName();

    /**
     * Filled by fromZLMeeting and sent back to ZLMeeting.mStatus by toZLMeeting.
     */
    private int mStatus;
    /**
     * Starts true for instances built directly; fromZLMeeting overwrites it with the ZLMeeting's
     * value, and toZLMeeting does not write it back.
     */
    private boolean mCanModify = true;

    @Override
    ZLMeeting toZLMeeting() {
        ZLMeeting zlMeeting = new ZLMeeting();
        zlMeeting.mStatus = this.mStatus;
        zlMeeting.mMeetingId = this.meetingNumber;
        zlMeeting.mPrivateId = this.meetingID;
        zlMeeting.mInstanceId = this.mInstanceId;

        ZLMeetingInfo zlMeetingInfo = new ZLMeetingInfo();
        zlMeeting.setMeetingInfo(zlMeetingInfo);
        zlMeetingInfo.beginTimeStamp = startTimestamp;
        zlMeetingInfo.duration = durationInMinute;
        zlMeetingInfo.enableHostCamera = this.settings.isHostCameraOn;
        zlMeetingInfo.enableHostMic = this.settings.isHostMicrophoneOn;
        zlMeetingInfo.enableMemberCamera = this.settings.isAttendeeCameraOn;
        zlMeetingInfo.enableMemberMic = this.settings.isAttendeeMicrophoneOn;
        zlMeetingInfo.hostId = this.host.memberID;
        zlMeetingInfo.hostName = this.host.memberName;
        List<ZLMeetingMember> zlMeetingMemberList = null;
        // Null or empty attendees again become a null member list.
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
        if (isRecurrence){
            zlMeetingInfo.recurrence = new ZLMeetingInfo.ZLMeetingRecurrence(ZLMeetingInfo.ZLMeetingFrequency.WEEKLY);
        }else {
            zlMeetingInfo.recurrence = new ZLMeetingInfo.ZLMeetingRecurrence(ZLMeetingInfo.ZLMeetingFrequency.INDIVIDUAL);
        }

        return zlMeeting;
    }

    /**
     * A null input returns null; otherwise getMeetingInfo() and its recurrence must be non-null,
     * as both are dereferenced without checks.
     */
    static TLMeetingDetailInfo fromZLMeeting(ZLMeeting zlMeeting){
        if (zlMeeting == null) {
            return null;
        }

        TLMeetingDetailInfo tlMeetingInfo = new TLMeetingDetailInfo();
        ZLMeetingInfo zlMeetingInfo = zlMeeting.getMeetingInfo();
        tlMeetingInfo.startTimestamp = zlMeetingInfo.beginTimeStamp;
        tlMeetingInfo.durationInMinute = zlMeetingInfo.duration;
        // Settings and host are new objects, so the result shares no TLMeetingAdvancedOptions or
        // TLMeetingMember with an earlier instance.
        TLMeetingAdvancedOptions tlMeetingAdvancedOptions = new TLMeetingAdvancedOptions();
        tlMeetingAdvancedOptions.isHostCameraOn = zlMeetingInfo.enableHostCamera;
        tlMeetingAdvancedOptions.isHostMicrophoneOn = zlMeetingInfo.enableHostMic;
        tlMeetingAdvancedOptions.isAttendeeCameraOn = zlMeetingInfo.enableMemberCamera;
        tlMeetingAdvancedOptions.isAttendeeMicrophoneOn = zlMeetingInfo.enableMemberMic;
        tlMeetingInfo.settings = tlMeetingAdvancedOptions;
        TLMeetingMember host = new TLMeetingMember();
        host.memberID = zlMeetingInfo.hostId;
        host.memberName = zlMeetingInfo.hostName;
        tlMeetingInfo.host = host;
        List<TLMeetingMember> tlMeetingMemberList = null;
        // An absent or empty member list leaves attendees null, so an empty attendee list sent
        // through toZLMeeting comes back from here as null and callers must check attendees for
        // null.
        if(zlMeetingInfo.meetingMemberList != null && zlMeetingInfo.meetingMemberList.size() > 0){
            tlMeetingMemberList = new ArrayList<>();
            for (ZLMeetingMember zlMeetingMember : zlMeetingInfo.meetingMemberList){
                TLMeetingMember tlMeetingMember = new TLMeetingMember();
                tlMeetingMember.memberID = zlMeetingMember.memberID;
                tlMeetingMember.memberName = zlMeetingMember.memberName;
                tlMeetingMember.cellphone = zlMeetingMember.cellphone;
                tlMeetingMember.countryCode = zlMeetingMember.countryCode;
                tlMeetingMember.email = zlMeetingMember.email;
                tlMeetingMemberList.add(tlMeetingMember);
            }
        }
        tlMeetingInfo.attendees = tlMeetingMemberList;
        tlMeetingInfo.password = zlMeetingInfo.password;
        tlMeetingInfo.subject = zlMeetingInfo.subject;
        // Only INDIVIDUAL means a one-off meeting; any other frequency is read as weekly, with a
        // new TLMeetingRecurrence whose endTime and count are zero.
        if (zlMeetingInfo.recurrence.frequency == ZLMeetingInfo.ZLMeetingFrequency.INDIVIDUAL){
            tlMeetingInfo.isRecurrence = false;
            tlMeetingInfo.recurrence = null;
        }else {
            tlMeetingInfo.isRecurrence = true;
            tlMeetingInfo.recurrence = new TLMeetingRecurrence(TLMeetingFrequency.WEEKLY);
        }
        // The identifiers cross back the way they were sent: mMeetingId to meetingNumber and
        // mPrivateId to meetingID.
        tlMeetingInfo.meetingNumber = zlMeeting.mMeetingId;
        tlMeetingInfo.meetingID = zlMeeting.mPrivateId;
        tlMeetingInfo.mInstanceId = zlMeeting.mInstanceId;
        tlMeetingInfo.mStatus = zlMeeting.mStatus;
        // 权限
        tlMeetingInfo.mCanModify = zlMeeting.mCanModify;
        return tlMeetingInfo;
    }
}
