/*
 * Small string and file helpers: null-safe emptiness checks and a recursive byte count of a file
 * or folder tree.
 */
package com.zego.videoconference.utils;

import java.io.File;

public class ZegoJavaUtil {

    public static boolean isStringEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean strHasContent(String str) {
        return !isStringEmpty(str);
    }

    /**
     * The size in bytes of a file, or of all files under a folder.
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and such a folder then adds 0. A
        // missing file or an empty folder also gives 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
