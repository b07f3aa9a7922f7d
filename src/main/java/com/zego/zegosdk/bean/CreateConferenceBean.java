/*
 * Holds the request fields for creating a conference, with the nested host, settings, recurrence
 * and attendee objects created up front. The helpers setHostId, addAttendee, setWeekly and the
 * camera and microphone toggles write straight into those objects. The nested classes have private
 * fields and no accessors, so these helpers are the only shown code that sets them.
 */
package com.zego.zegosdk.bean;

import java.util.ArrayList;
import java.util.List;

public class CreateConferenceBean {

    private HostBean host = new HostBean();
    private String subject;
    private long begin_timestamp;
    private int duration;
    private String password;
    private SettingsBean settings = new SettingsBean();
    private RecurrenceBean recurrence = new RecurrenceBean();
    private List<AttendeesBean> attendees = new ArrayList<>();

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getBegin_timestamp() {
        return begin_timestamp;
    }

    public void setBeginTimestamp(long begin_timestamp) {
        this.begin_timestamp = begin_timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    /**
     * Passing null here makes all eight camera and microphone accessors below throw
     * NullPointerException.
     */
    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public RecurrenceBean getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(RecurrenceBean recurrence) {
        this.recurrence = recurrence;
    }

    public List<AttendeesBean> getAttendees() {
        return attendees;
    }

    /**
     * Kept by reference, so later addAttendee calls append to the list passed here; getAttendees
     * likewise returns the live list.
     */
    public void setAttendees(List<AttendeesBean> attendees) {
        this.attendees = attendees;
    }

    public boolean isEnableHostCam() {
        return settings.enable_host_cam;
    }

    public void setEnableHostCam(boolean enable_host_cam) {
        this.settings.enable_host_cam = enable_host_cam;
    }

    public boolean isEnableHostMic() {
        return settings.enable_host_mic;
    }

    public void setEnableHostMic(boolean enable_host_mic) {
        this.settings.enable_host_mic = enable_host_mic;
    }

    public boolean isEnableAttendeeCam() {
        return settings.enable_attendee_cam;
    }

    public void setEnableAttendeeCam(boolean enable_attendee_cam) {
        this.settings.enable_attendee_cam = enable_attendee_cam;
    }

    public boolean isEnableAttendeeMic() {
        return settings.enable_attendee_mic;
    }

    public void setEnableAttendeeMic(boolean enable_attendee_mic) {
        this.settings.enable_attendee_mic = enable_attendee_mic;
    }


    public void setHostId(long id) {
        host.id = id;
    }

    /**
     * Appends a new entry holding only the id; the same id may be added more than once.
     */
    public void addAttendee(long id) {
        AttendeesBean attendeesBean = new AttendeesBean();
        attendeesBean.id = id;
        attendees.add(attendeesBean);
    }

    /**
     * Sets freq to "weekly" when true and to the empty string otherwise; freq stays null until
     * this is first called.
     */
    public void setWeekly(boolean isWeekly) {
        if (isWeekly) {
            recurrence.freq = "weekly";
        } else {
            recurrence.freq = "";
        }
    }

    public static class HostBean {

        /**
         * Stays 0 until setHostId is called.
         */
        private long id;

    }

    public static class SettingsBean {

        private boolean enable_host_cam;
        private boolean enable_host_mic;
        private boolean enable_attendee_cam;
        private boolean enable_attendee_mic;

    }

    public static class RecurrenceBean {

        private String freq;

    }

    public static class AttendeesBean {

        private long id;

    }
}
