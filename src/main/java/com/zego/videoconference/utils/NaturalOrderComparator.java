package com.zego.videoconference.utils;

import java.util.Comparator;

/**
 * Orders strings so that runs of digits compare by their number: "user2" comes before "user10".
 * Other characters compare one by one.
 */
public class NaturalOrderComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitRunEnd(a, i);
                int endB = digitRunEnd(b, j);
                int result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }

    private static int digitRunEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Compares two digit runs by value without parsing, so long runs cannot overflow. Equal values
     * with more leading zeros sort later.
     */
    private static int compareNumbers(String x, String y) {
        String strippedX = stripLeadingZeros(x);
        String strippedY = stripLeadingZeros(y);
        if (strippedX.length() != strippedY.length()) {
            return strippedX.length() - strippedY.length();
        }
        int result = strippedX.compareTo(strippedY);
        if (result != 0) {
            return result;
        }
        return x.length() - y.length();
    }

    private static String stripLeadingZeros(String s) {
        int k = 0;
        while (k < s.length() - 1 && s.charAt(k) == '0') {
            k++;
        }
        return s.substring(k);
    }
}
