package com.zego.videoconference.business.activity.selectattendee;

import com.zego.appdc.user.ZegoUserInfo;

/**
 * One attendee of a meeting being scheduled or edited: the user's id, as sent in the attendee
 * list of a create or update request.
 */
public class Attendee {

    private long id;

    public static Attendee newInstance(ZegoUserInfo userInfo) {
        Attendee attendee = new Attendee();
        attendee.setId(userInfo.id());
        return attendee;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
