/*
 * Holds one conference entry as a serializable data object that Gson fills from JSON:
 * @SerializedName maps the snake_case keys, and the other fields match keys by their own names.
 * The nested HostBean, RecurrenceBean and SettingsBean (with RecordingPolicyBean) carry the host,
 * the repeat rule, and the camera, mic and recording switches. Convenience methods derive state
 * from these parts: weekly repetition comes from recurrence.freq, deletability from host id and
 * status, and the end time from begin plus duration. The camera and mic flags are routed into
 * settings. copyFrom builds a partial copy that shares host and recurrence with its source.
 */
package com.zego.videoconference.business.activity.roomlist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConferenceListBean implements Serializable {


    @SerializedName("attendee_count")
    private int attendeeCount;
    @SerializedName("begin_timestamp")
    private long beginTimestamp;
    private int duration;
    /**
     * Starts as an empty object so isDeletable can read host.id on a new bean; setHost(null) or an
     * explicit JSON null removes that guarantee.
     */
    private HostBean host = new HostBean();
    private String id = "";
    @SerializedName("instance_id")
    private String instanceId = "";
    @SerializedName("is_global_accelerate")
    private boolean isGlobalAccelerate;
    private RecurrenceBean recurrence = new RecurrenceBean();
    private int status;
    // 网络给的标题字段
    private String subject = "";
    private int flag; // 会议列表大项的标志
    private String password = "";
    private boolean encrypted;
    private List<HostBean> attendees = new ArrayList<>();
    @SerializedName("can_modify")
    private boolean canModify = false;
    private SettingsBean settings = new SettingsBean();

    /**
     * Package-private with no accessors, so code in the same package reads and writes them
     * directly; toString is the only place in this class that reads them.
     */
    boolean dayStart, dayEnd;

    /**
     * Field initializers run before this body, so settings is already non-null here; this gives a
     * fresh bean a non-null recording policy, which SettingsBean alone leaves null.
     */
    public ConferenceListBean() {
        SettingsBean.RecordingPolicyBean recordingPolicyBean = new SettingsBean.RecordingPolicyBean();
        settings.setRecording_policy(recordingPolicyBean);
    }

    /**
     * There is no setter, so the value comes only from the can_modify JSON key or stays false.
     */
    public boolean canModify() {
        return canModify;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public HostBean getHost() {
        return host;
    }

    public void setHost(HostBean host) {
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Reads the same field as isGlobalAccelerate(); copyFrom uses this pair.
     */
    public boolean isIsGlobalAccelerate() {
        return isGlobalAccelerate;
    }

    public void setIsGlobalAccelerate(boolean isGlobalAccelerate) {
        this.isGlobalAccelerate = isGlobalAccelerate;
    }

    public RecurrenceBean getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(RecurrenceBean recurrence) {
        this.recurrence = recurrence;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns false when recurrence is null or freq is null, empty or any other value, because
     * equals is called on the literal.
     */
    public boolean isWeekly() {
        return recurrence != null && "weekly".equals(recurrence.freq);
    }

    /**
     * A missing recurrence is created before writing. Clearing stores an empty string rather than
     * null, and isWeekly treats both as false. The RecurrenceBean is modified in place, so a bean
     * made by copyFrom shares it, and calling this on the copy also changes the source.
     */
    public void setWeekly(boolean isWeekly) {
        if (recurrence == null) {
            recurrence = new RecurrenceBean();
        }
        if (isWeekly) {
            recurrence.setFreq("weekly");
        } else {
            recurrence.setFreq("");
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isGlobalAccelerate() {
        return isGlobalAccelerate;
    }

    public void setGlobalAccelerate(boolean globalAccelerate) {
        isGlobalAccelerate = globalAccelerate;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public List<HostBean> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<HostBean> attendees) {
        this.attendees = attendees;
    }

    /**
     * Needs a non-null host. Example: with host.id 42 and status 1, isDeletable(42) is true, while
     * isDeletable(7) or status 2 gives false.
     */
    public boolean isDeletable(long userID) {
        return host.id == userID && status == 1;
    }

    /**
     * The getters fall back to false when settings is null. The setters below call settings
     * directly, so after setSettings(null) they throw NullPointerException.
     */
    public boolean isHostCameraEnable() {
        return settings != null && settings.isEnable_host_cam();
    }

    public void setHostCameraEnable(boolean isEnable) {
        settings.setEnable_host_cam(isEnable);
    }

    public boolean isHostMicEnable() {
        return settings != null && settings.isEnable_host_mic();
    }

    public void setHostMicEnable(boolean isEnable) {
        settings.setEnable_host_mic(isEnable);
    }

    public boolean isAttendeeCameraEnable() {
        return settings != null && settings.isEnable_attendee_cam();
    }

    public void setAttendeeCameraEnable(boolean isEnable) {
        settings.setEnable_attendee_cam(isEnable);
    }

    public boolean isAttendeeMicEnable() {
        return settings != null && settings.isEnable_attendee_mic();
    }

    public void setAttendeeMicEnable(boolean isEnable) {
        settings.setEnable_attendee_mic(isEnable);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    /**
     * 获取本地模拟的会议结束时间
     */
    public long getEndTimestamp() {
        // Duration is taken as minutes and the timestamps as milliseconds. Example: begin
        // 1,000,000 and duration 30 give 1,000,000 + 1,800,000 = 2,800,000. The product is
        // computed in int before being added to the long, so it stays exact only up to a duration
        // of 35,791.
        return beginTimestamp + duration * 60 * 1000;
    }

    /**
     * id is a long that isDeletable compares with the caller's user id; cellphone and name stay
     * null unless set.
     */
    public static class HostBean implements Serializable {
        /**
         * cellphone :
         * id : 123
         * name :
         */

        private String cellphone;
        private long id;
        private String name;

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * freq starts null; isWeekly and setWeekly treat null and empty the same way.
     */
    public static class RecurrenceBean implements Serializable {
        /**
         * freq :
         */

        private String freq;

        public String getFreq() {
            return freq;
        }

        public void setFreq(String freq) {
            this.freq = freq;
        }

        /**
         * The outer toString embeds this text for its recurrence field.
         */
        @Override
        public String toString() {
            return "RecurrenceBean{" +
                    "freq='" + freq + '\'' +
                    '}';
        }
    }

    /**
     * Copies ten fields. host and recurrence are shared references, not duplicates. flag,
     * password, encrypted, attendees, canModify and settings keep the constructor defaults, so the
     * copy gets fresh settings with a default recording policy. A null src throws
     * NullPointerException.
     */
    public static ConferenceListBean copyFrom(ConferenceListBean src) {
        ConferenceListBean dst = new ConferenceListBean();
        dst.setAttendeeCount(src.getAttendeeCount());
        dst.setBeginTimestamp(src.getBeginTimestamp());
        dst.setDuration(src.getDuration());
        dst.setHost(src.getHost());
        dst.setId(src.getId());
        dst.setInstanceId(src.getInstanceId());
        dst.setIsGlobalAccelerate(src.isIsGlobalAccelerate());
        dst.setRecurrence(src.getRecurrence());
        dst.setStatus(src.getStatus());
        dst.setSubject(src.getSubject());
        return dst;
    }


    public static class SettingsBean implements Serializable {
        /**
         * enable_attendee_cam : true
         * enable_attendee_mic : true
         * enable_host_cam : true
         * enable_host_mic : true
         * recording_policy : {"allow_attendee_recording":true,"automatic_recording":true}
         */

        private boolean enable_attendee_cam;
        private boolean enable_attendee_mic;
        private boolean enable_host_cam;
        private boolean enable_host_mic;
        private RecordingPolicyBean recording_policy;


        public boolean isEnable_attendee_cam() {
            return enable_attendee_cam;
        }

        public void setEnable_attendee_cam(boolean enable_attendee_cam) {
            this.enable_attendee_cam = enable_attendee_cam;
        }

        public boolean isEnable_attendee_mic() {
            return enable_attendee_mic;
        }

        public void setEnable_attendee_mic(boolean enable_attendee_mic) {
            this.enable_attendee_mic = enable_attendee_mic;
        }

        public boolean isEnable_host_cam() {
            return enable_host_cam;
        }

        public void setEnable_host_cam(boolean enable_host_cam) {
            this.enable_host_cam = enable_host_cam;
        }

        public boolean isEnable_host_mic() {
            return enable_host_mic;
        }

        public void setEnable_host_mic(boolean enable_host_mic) {
            this.enable_host_mic = enable_host_mic;
        }

        public RecordingPolicyBean getRecording_policy() {
            return recording_policy;
        }

        public void setRecording_policy(RecordingPolicyBean recording_policy) {
            this.recording_policy = recording_policy;
        }

        /**
         * Both flags default to false when the JSON omits them or when the object is created by
         * the outer constructor.
         */
        public static class RecordingPolicyBean implements Serializable {
            /**
             * allow_attendee_recording : true
             * automatic_recording : true
             */

            private boolean allow_attendee_recording;
            private boolean automatic_recording;

            public boolean isAllow_attendee_recording() {
                return allow_attendee_recording;
            }

            public void setAllow_attendee_recording(boolean allow_attendee_recording) {
                this.allow_attendee_recording = allow_attendee_recording;
            }

            public boolean isAutomatic_recording() {
                return automatic_recording;
            }

            public void setAutomatic_recording(boolean automatic_recording) {
                this.automatic_recording = automatic_recording;
            }
        }
    }

    /**
     * host and settings have no toString of their own in this class, so they print in Object's
     * default form, while recurrence prints its freq.
     */
    @Override
    public String toString() {
        return "ConferenceListBean{" +
                "attendeeCount=" + attendeeCount +
                ", beginTimestamp=" + beginTimestamp +
                ", duration=" + duration +
                ", host=" + host +
                ", id='" + id + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", isGlobalAccelerate=" + isGlobalAccelerate +
                ", recurrence=" + recurrence +
                ", status=" + status +
                ", subject='" + subject + '\'' +
                ", flag=" + flag +
                ", password='" + password + '\'' +
                ", encrypted=" + encrypted +
                ", attendees=" + attendees +
                ", settings=" + settings +
                ", dayStart=" + dayStart +
                ", dayEnd=" + dayEnd +
                '}';
    }
}
