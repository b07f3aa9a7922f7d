package com.zego.zegosdk.bean;

/**
 * One entry of the attend history: the meeting (and occurrence) joined and when it was joined.
 * Field names stay in snake_case, matching the keys of the history payload.
 */
public class HistoryConference {

    private String id;
    private String instance_id;
    private String subject;
    private long begin_timestamp;
    private int duration;
    private HostBean host;
    private boolean encrypted;
    private long attend_timestamp;

    public String getId() {
        return id;
    }

    public String getInstanceId() {
        return instance_id;
    }

    public String getSubject() {
        return subject;
    }

    public long getBeginTimestamp() {
        return begin_timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public HostBean getHost() {
        return host;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public long getAttendTimestamp() {
        return attend_timestamp;
    }

    public static class HostBean {

        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
