/*
 * Wraps Android SharedPreferences for the app's settings. Each getter reads with a fixed default,
 * so a key that was never written returns that default. Each setter saves with apply(), which
 * updates memory at once and writes to disk in the background. Most members are static and look
 * the file up on each call. The update-check and login-info members are instance methods reached
 * through getInstance. The has* checks tell a never-saved per-user choice apart from a saved
 * false.
 */
package com.zego.videoconference.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.login.LoginInfo;

/**
 * The app's stored settings. App-wide values (last login account and region, the update check,
 * meeting settings) live in one file; per-user meeting choices live in a file of their own for
 * each user id (getUserSp) and are read and written through the (SharedPreferences) forms.
 */
public class SharedPreferencesUtil {

    /**
     * File name of the app-wide settings. Changing it makes every stored value unreachable,
     * because reads would then look in a new, empty file.
     */
    private static final String APP_SP_NAME = "zego_app_settings";
    /**
     * The user id is appended to this prefix, so each id gets its own file; for example, user 42
     * reads zego_user_settings_42.
     */
    private static final String USER_SP_PREFIX = "zego_user_settings_";

    private static final String KEY_LAST_LOGIN_PHONE = "last_login_phone";
    private static final String KEY_LAST_LOGIN_EMAIL = "last_login_email";
    private static final String KEY_LAST_REGION_CODE = "last_selected_region_code";
    /**
     * Returned when no region has been saved yet.
     */
    private static final String DEFAULT_REGION_CODE = "+86";

    private static final String KEY_LAST_DETECT_VERSION = "last_detect_version";
    private static final String KEY_LAST_DETECT_TIME = "last_detect_time";
    private static final String KEY_LOGIN_INFO = "login_info";

    private static final String KEY_CAMERA_OFF = "camera_off";
    /**
     * Used both in the app-wide file and in each per-user file. The two values are stored
     * separately and never read from each other.
     */
    private static final String KEY_SILENT_MIC = "silent_mic";
    private static final String KEY_MOBILE_DATA_SAVING = "mobile_data_saving";
    private static final String KEY_VIDEO_MIRROR = "video_mirror";
    private static final String KEY_PREVIEW_MIRROR_MODE = "preview_mirror_mode";
    private static final String KEY_TRANSIENT_NOISE_SUPPRESS = "transient_noise_suppress";
    private static final String KEY_VIDEO_FILL = "video_fill";
    private static final String KEY_VIDEO_FIT_MODE = "video_fit_mode";
    private static final String KEY_VIDEO_BEAUTY_MODE = "video_beauty_mode";

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences getAppSp() {
        // Uses the application context, so the file does not depend on any screen's lifetime.
        // Android caches the instance per file name, so repeated calls are cheap.
        return VideoConferenceApplication.getAppContext().getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserSp(String userId) {
        return VideoConferenceApplication.getAppContext().getSharedPreferences(USER_SP_PREFIX + userId, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- last login account / region

    public static String getLastLoginPhone() {
        // Empty string when no phone has been saved.
        return getAppSp().getString(KEY_LAST_LOGIN_PHONE, "");
    }

    public static void setLastLoginPhone(String phone) {
        getAppSp().edit().putString(KEY_LAST_LOGIN_PHONE, phone).apply();
    }

    public static String getLastLoginEmail() {
        return getAppSp().getString(KEY_LAST_LOGIN_EMAIL, "");
    }

    public static void setLastLoginEmail(String email) {
        getAppSp().edit().putString(KEY_LAST_LOGIN_EMAIL, email).apply();
    }

    /**
     * The phone prefix as shown, e.g. "+86".
     */
    public static String getLastSelectedRegionCode() {
        return getAppSp().getString(KEY_LAST_REGION_CODE, DEFAULT_REGION_CODE);
    }

    public static void setLastSelectedRegionCode(String regionCode) {
        getAppSp().edit().putString(KEY_LAST_REGION_CODE, regionCode).apply();
    }

    // ---------------------------------------------------------------- update check

    /**
     * Remembers the server version the user chose not to install now, and when.
     */
    public void cacheServerVersion(String version) {
        // Version and time go into one edit, so they are applied together.
        getAppSp().edit()
                .putString(KEY_LAST_DETECT_VERSION, version)
                .putLong(KEY_LAST_DETECT_TIME, System.currentTimeMillis())
                .apply();
    }

    public String getLastDetectVersionCode() {
        return getAppSp().getString(KEY_LAST_DETECT_VERSION, "");
    }

    public long getLastDetectTime() {
        // Milliseconds since the epoch, taken from System.currentTimeMillis. It is 0 when nothing
        // is cached or after clearCacheVersion.
        return getAppSp().getLong(KEY_LAST_DETECT_TIME, 0L);
    }

    public void clearCacheVersion() {
        // Removes both keys, so the getters fall back to "" and 0.
        getAppSp().edit().remove(KEY_LAST_DETECT_VERSION).remove(KEY_LAST_DETECT_TIME).apply();
    }

    // ---------------------------------------------------------------- room login

    public void cacheLoginInfo(LoginInfo loginInfo) {
        // Stored as a JSON string that Gson builds from the LoginInfo fields.
        getAppSp().edit().putString(KEY_LOGIN_INFO, new Gson().toJson(loginInfo)).apply();
    }

    // ---------------------------------------------------------------- per-user meeting choices

    public static boolean hasSilentMic(SharedPreferences sp) {
        // True whenever a value was saved for this key, even false. This lets a caller tell "never
        // chosen" apart from "chose off".
        return sp.contains(KEY_SILENT_MIC);
    }

    public static boolean getSilentMic(SharedPreferences sp) {
        return sp.getBoolean(KEY_SILENT_MIC, false);
    }

    public static boolean hasVideoMirror(SharedPreferences sp) {
        return sp.contains(KEY_VIDEO_MIRROR);
    }

    public static boolean getVideoMirror(SharedPreferences sp) {
        // Defaults to true, so a user who never chose gets mirrored video.
        return sp.getBoolean(KEY_VIDEO_MIRROR, true);
    }

    public static boolean hasVideoFill(SharedPreferences sp) {
        return sp.contains(KEY_VIDEO_FILL);
    }

    /**
     * Writes into the file passed in, not into the app-wide one.
     */
    public static void setVideoFill(SharedPreferences sp, boolean fill) {
        sp.edit().putBoolean(KEY_VIDEO_FILL, fill).apply();
    }

    // ---------------------------------------------------------------- app-wide meeting settings

    public static boolean getCameraOff() {
        return getAppSp().getBoolean(KEY_CAMERA_OFF, false);
    }

    public static void setCameraOff(boolean cameraOff) {
        getAppSp().edit().putBoolean(KEY_CAMERA_OFF, cameraOff).apply();
    }

    public static boolean getSilentMic() {
        return getAppSp().getBoolean(KEY_SILENT_MIC, false);
    }

    public static void setSilentMic(boolean silentMic) {
        getAppSp().edit().putBoolean(KEY_SILENT_MIC, silentMic).apply();
    }

    public static boolean getMobileDataSaving() {
        return getAppSp().getBoolean(KEY_MOBILE_DATA_SAVING, false);
    }

    public static void setMobileDataSaving(boolean saving) {
        getAppSp().edit().putBoolean(KEY_MOBILE_DATA_SAVING, saving).apply();
    }

    /**
     * The SDK's mirror mode: 0 mirrors the preview left to right, 2 does not mirror.
     */
    public static int getPreviewVideoMirrorMode() {
        // Defaults to 0, the mirrored mode, when nothing has been saved. Any int passed to the
        // setter is stored as given.
        return getAppSp().getInt(KEY_PREVIEW_MIRROR_MODE, 0);
    }

    public static void setPreviewVideoMirrorMode(int mode) {
        getAppSp().edit().putInt(KEY_PREVIEW_MIRROR_MODE, mode).apply();
    }

    public static boolean isTransientNoiseSuppress() {
        return getAppSp().getBoolean(KEY_TRANSIENT_NOISE_SUPPRESS, false);
    }

    public static void setTransientNoiseSuppress(boolean suppress) {
        getAppSp().edit().putBoolean(KEY_TRANSIENT_NOISE_SUPPRESS, suppress).apply();
    }

    /**
     * 0 fits the whole picture (black bars), 1 fills the view (cropped).
     */
    public static int getVideoFitMode() {
        // Defaults to 0, fit with black bars, until a mode is saved.
        return getAppSp().getInt(KEY_VIDEO_FIT_MODE, 0);
    }

    public static void setVideoFitMode(int mode) {
        getAppSp().edit().putInt(KEY_VIDEO_FIT_MODE, mode).apply();
    }

    /**
     * 0 no beauty effect, 3 medium.
     */
    public static int getVideoBeautyMode() {
        // Defaults to 0, no beauty effect, until a mode is saved.
        return getAppSp().getInt(KEY_VIDEO_BEAUTY_MODE, 0);
    }

    public static void setVideoBeautyMode(int mode) {
        getAppSp().edit().putInt(KEY_VIDEO_BEAUTY_MODE, mode).apply();
    }
}
