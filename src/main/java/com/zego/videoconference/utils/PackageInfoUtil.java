package com.zego.videoconference.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getPackageVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
