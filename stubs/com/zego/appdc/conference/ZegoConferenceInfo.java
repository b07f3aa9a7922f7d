/*
 * Stand-in for the closed platform SDK (com.zego.appdc.conference): ZegoConferenceInfo, what a
 * successful attend hands back besides the room extra info: the meeting number, the subject and
 * the room token to enter the room with (ZegoRoom.enterWithToken).
 */
package com.zego.appdc.conference;

public class ZegoConferenceInfo {

    private final String conferenceId;
    private final String subject;
    private final String token;

    ZegoConferenceInfo(String conferenceId, String subject, String token) {
        this.conferenceId = conferenceId;
        this.subject = subject;
        this.token = token;
    }

    public String conferenceId() {
        return conferenceId;
    }

    public String subject() {
        return subject;
    }

    public String token() {
        return token;
    }

    @Override
    public String toString() {
        return "ZegoConferenceInfo{" + conferenceId + ", " + subject + "}";
    }
}
