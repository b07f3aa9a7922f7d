/*
 * Stand-in for the closed platform SDK (com.zego.appdc.conference): ZegoConferenceQuery, the
 * filter of a meeting list query (ZegoConference.query): a time window in milliseconds (end 0 or
 * less: open-ended), whether a meeting only has to overlap the window (includeAll) or must begin
 * inside it, a status mask (1 not started, 2 in progress, 4 ended, 8 cancelled; 0 = all), and
 * paging (page from 1, count per page; count 0 = no paging).
 */
package com.zego.appdc.conference;

public class ZegoConferenceQuery {

    final long beginTimestamp;
    final long endTimestamp;
    int count;
    int page = 1;
    int status;
    boolean includeAll;

    public ZegoConferenceQuery(long beginTimestamp, long endTimestamp) {
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }
}
