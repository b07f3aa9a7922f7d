/*
 * Routes app logging and crash reporting through Bugly. Each level method writes to BuglyLog and
 * then to the local Logger, whose d() is empty, so debug lines reach Bugly only. init installs a
 * crash callback that logs the crash details and reports the top stack line, or the message if
 * that is not reported, through ZegoUploadLogManager. The callback then attaches the recent
 * class/method trail and the login state to the report. put feeds that trail into the shared
 * recentActivityRecords map, which keeps at most 24 entries.
 */
package com.zego.zegosdk.Logger;

import android.content.Context;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.zegosdk.manager.upload.ZegoUploadLogManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class BuglyProxy {

    private static final String TAG = "BuglyProxy";

    private BuglyProxy() {
    }


    public static void i(String tag, String log) {
        BuglyLog.i(tag, log);
        Logger.i(tag, log);
    }

    public static void d(String tag, String log) {
        BuglyLog.d(tag, log);
        Logger.d(tag, log);
    }

    public static void w(String tag, String log) {
        BuglyLog.w(tag, log);
        Logger.w(tag, log);

    }

    public static void e(String tag, String log) {
        BuglyLog.e(tag, log);
        Logger.e(tag, log);
    }

    public static void init(Context appContext, final String appVersionName) {

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        // Bugly calls this when a crash is being handled; the map it returns is handed back to
        // Bugly as extra data for that crash.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() VERSION_NAME: %s", appVersionName));
                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() UserID: %s", CrashReport.getUserId()));
                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() crashType: %d, errorType: %s", crashType, errorType));
                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() errorMessage: %s", errorMessage));
                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() errorStack: %s", errorStack));
                // 只取错误堆栈的第一行
                int newLineIndex = errorStack.indexOf('\n');
                // indexOf gives -1 when there is no line break, so a one-line stack is kept whole.
                // For example, "java.lang.X: msg\n\tat a.b()" becomes "java.lang.X: msg".
                if (newLineIndex >= 0) {
                    errorStack = errorStack.substring(0, newLineIndex);
                }

                Logger.i(TAG, String.format(Locale.getDefault(), "onCrashHandleStart() errorStackTop: %s", errorStack));

                // 上报堆栈首行，未上报时改为上报错误信息
                if (!ZegoUploadLogManager.reportCrashLogIfNeeds(errorStack, false)) {
                    // This runs only when the stack-line report returned false.
                    ZegoUploadLogManager.reportCrashLogIfNeeds(errorMessage, false);
                }

                // The message text names a flush every four writes; the same line is written three
                // times here.
                String flog = "log flush every 4 times";
                Logger.i(TAG, flog);
                Logger.i(TAG, flog);
                Logger.i(TAG, flog);

                // LinkedHashMap keeps insertion order, so the two keys reach the report in the
                // order they are put.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("getRecentActivityRecords", getRecentActivityRecords());
                // String concatenation turns the boolean into "true" or "false".
                map.put("loginStatus", "" + ZegoEntryManager.getInstance().isLogin());

                return map;
            }
        });
        strategy.setAppChannel("official");

        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(appContext, false);
        // The user id stays "blank" until setUserId replaces it.
        CrashReport.setUserId("blank");
    }

    public static void putUserData(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }

    public static String getUserId() {
        return CrashReport.getUserId();
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }


    /**
     * Caps a map's size while keeping insertion order. After each put, removeEldestEntry drops the
     * oldest entry once the size exceeds maxEntries. With 24, the 25th distinct key evicts the
     * first one inserted. Re-putting an existing key only replaces its value and keeps its
     * position.
     */
    public static class MaxSizeOrderMap<K, V> extends LinkedHashMap<K, V> {
        private int maxEntries;

        public MaxSizeOrderMap(int maxEntries) {
            // Initial capacity 32 with load factor 0.75 holds 24 entries without a resize. The
            // false argument selects insertion order rather than access order.
            super(32, 0.75f, false);

            this.maxEntries = maxEntries;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > maxEntries;
        }
    }

    public static MaxSizeOrderMap<String, String> recentActivityRecords = new MaxSizeOrderMap<>(24);

    /**
     * The class name is the key, so each class has one entry holding its latest method name, at
     * the position of its first insert.
     */
    public static void put(String className, String methodName) {
        recentActivityRecords.put(className, methodName);
    }

    /**
     * Each entry is prefixed with "\r\n", so the text starts with a line break. {"A": "onCreate"}
     * gives "\r\nA onCreate", and an empty map gives "".
     */
    public static String getRecentActivityRecords() {
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : recentActivityRecords.entrySet()) {
            stringBuilder.append("\r\n");
            stringBuilder.append(entry.getKey());
            stringBuilder.append(" ");
            stringBuilder.append(entry.getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * The message goes to both logs before the exception itself is posted to Bugly.
     */
    public static void postCatchedException(Exception e) {
        BuglyProxy.e(TAG, e.getMessage());
        CrashReport.postCatchedException(e);
    }


}
