package cn.galtalin.sdk.v1;

import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;

import com.zego.appdc.user.ZegoUserInfo;

/**
 * 会议成员信息
 */
public class TLMeetingMember {
    /**
     * 成员ID
     */
    public long memberID;

    /**
     * 成员名字
     */
    public String memberName;

    public String cellphone;

    public String email;

    public String countryCode;

        /**
         * Copies id, name and cellphone from the attendee bean (the list's attendees are HostBeans,
         * which carry no e-mail). email and countryCode are not set here, so they stay null.
         */
        static TLMeetingMember fromAttendeeBean(ConferenceListBean.HostBean attendeesBean) {
        TLMeetingMember meetingMember = new TLMeetingMember();
        meetingMember.memberID = attendeesBean.getId();
        meetingMember.memberName = attendeesBean.getName();

        meetingMember.cellphone = attendeesBean.getCellphone();
        return meetingMember;
    }

    /**
     * Builds a member from a ZegoUserInfo. It maps the same four fields as fromAttendeeBean and
     * also leaves countryCode null.
     */
    static TLMeetingMember fromZegoUserInfo(ZegoUserInfo info) {
        TLMeetingMember meetingMember = new TLMeetingMember();
        meetingMember.memberID = info.id();
        meetingMember.memberName = info.name();

        meetingMember.cellphone = info.cellphone();
        meetingMember.email = info.email();
        return meetingMember;
    }


    @Override
    public String toString() {
        // Null fields print as the text "null". Members from either factory always end with ",
        // countryCode:null".
        String str = "id:" + memberID;
        String tmp = ", name:" + memberName;

        String str2 = ", cellPhone:" + cellphone;
        String str3 = ", email:" + email;
        String str4 = ", countryCode:" + countryCode;

        return str + tmp + str2 + str3 + str4;
    }
}
