package com.zego.zegosdk.bean;

/**
 * The create payload plus the meeting to change: its id, the occurrence and the flag (1 this
 * occurrence only, 2 this and the later ones).
 */
public class UpdateConferenceBean extends CreateConferenceBean {

    private String conference_id;
    private String instance_id;
    private int flag;

    public void setConferenceId(String conferenceId) {
        this.conference_id = conferenceId;
    }

    public void setInstanceId(String instanceId) {
        this.instance_id = instanceId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIsWeekly(boolean isWeekly) {
        setWeekly(isWeekly);
    }
}
