/*
 * Sorts attend-history entries so the most recently attended comes first.
 */
package com.zego.zegosdk.bean;

import java.util.Comparator;

/**
 * Most recently attended first.
 */
public class HistoryConferenceComparator implements Comparator<HistoryConference> {

    @Override
    public int compare(HistoryConference o1, HistoryConference o2) {
        // The arguments are swapped to give descending order; for example, an entry attended at
        // 200 sorts ahead of one at 100.
        return Long.compare(o2.getAttendTimestamp(), o1.getAttendTimestamp());
    }
}
