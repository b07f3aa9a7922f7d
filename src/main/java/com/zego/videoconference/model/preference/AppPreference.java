/*
 * Keeps a snapshot of app-level settings read from the ZegoPreference singleton, so that the
 * getters return plain field values without calling into the SDK again. getValuesFromSDK refreshes
 * every field in one pass. The SDK-backed fields come from dedicated ZegoPreference getters. The
 * registry and courseware limits come from string config entries, which the interface's
 * getIntValueOfConfig default method parses. Until the first refresh, each snapshot getter returns
 * the Java default of 0 or false. getConfig is the one getter that reads through to ZegoPreference
 * on every call instead of using the snapshot.
 */
package com.zego.videoconference.model.preference;

import com.zego.appdc.preference.ZegoPreference;
import com.zego.zegosdk.Logger.Logger;

/**
 * The manager uses this as the fallback source whenever a room-level value is missing or fails its
 * validity check.
 */
public class AppPreference implements IPreference.App {

    /**
     * Number of times getValuesFromSDK has been called, for debugging
     */
    private int getCount = 0;

    private static final String TAG = "AppPreference";

    // SDK
    private int logSettings;
    /**
     * The fields below have no setters, so only getValuesFromSDK changes them, and each refresh
     * overwrites all of them.
     */
    private boolean cameraToggleEnabled;
    private boolean cameraApplyMultilayer;
    private int cameraEncodeResolutionHeight;
    private int cameraEncodeResolutionWidth;
    private boolean mediaApplyMultilayer;
    private int mediaMaxEncodeResolutionHeight;
    private int mediaMaxEncodeResolutionWidth;
    private boolean microphoneToggleEnabled;
    private int desktopEncodeResolutionHeight;
    private int desktopEncodeResolutionWidth;
    private int mobileAudioDeviceMode;

    // config
    private int openRegistry;

    // courseware
    private int limitedCoursewareCount;//Maximum number of courseware files
    private int limitedCoursewareFilesize;//Maximum courseware file size

    @Override
    public void getValuesFromSDK() {
        // The counter only grows and is never reset, so it shows how many refreshes ran since this
        // instance was created.
        getCount++;
        Logger.printLog(TAG, "getValuesFromSDK() called getCount = " + getCount);

        // ZegoPreference.getInstance() is fetched again for each field, so all values come from
        // the same singleton.
        logSettings = ZegoPreference.getInstance().getLogSettings();
        cameraToggleEnabled = ZegoPreference.getInstance().getCameraToggleEnabled();
        cameraApplyMultilayer = ZegoPreference.getInstance().getCameraApplyMultilayer();
        cameraEncodeResolutionHeight = ZegoPreference.getInstance().getCameraEncodeResolutionHeight();
        cameraEncodeResolutionWidth = ZegoPreference.getInstance().getCameraEncodeResolutionWidth();
        mediaApplyMultilayer = ZegoPreference.getInstance().getMediaApplyMultilayer();
        mediaMaxEncodeResolutionHeight = ZegoPreference.getInstance().getMediaMaxEncodeResolutionHeight();
        mediaMaxEncodeResolutionWidth = ZegoPreference.getInstance().getMediaMaxEncodeResolutionWidth();
        microphoneToggleEnabled = ZegoPreference.getInstance().getMicrophoneToggleEnabled();
        desktopEncodeResolutionHeight = ZegoPreference.getInstance().getDesktopEncodeResolutionHeight();
        desktopEncodeResolutionWidth = ZegoPreference.getInstance().getDesktopEncodeResolutionWidth();
        mobileAudioDeviceMode = ZegoPreference.getInstance().getMobileAudioDeviceMode();

        // A config entry that is missing, empty or not a number is stored as 0. For example, "25"
        // gives 25, while "2x" prints a NumberFormatException and leaves 0.
        openRegistry = getIntValueOfConfig(IPreference.App.OPEN_REGISTRY);
        limitedCoursewareCount = getIntValueOfConfig(IPreference.App.LIMITED_COURSEWARE_COUNT);
        limitedCoursewareFilesize = getIntValueOfConfig(IPreference.App.LIMITED_COURSEWARE_FILESIZE);

    }

    @Override
    public Integer getLogSettings() {
        return logSettings;
    }

    /**
     * The field is a primitive that gets boxed, so unlike the room-side version this never returns
     * null.
     */
    @Override
    public Boolean isMicControlEnabled() {
        return microphoneToggleEnabled;
    }

    @Override
    public Boolean isCameraControlEnabled() {
        return cameraToggleEnabled;
    }

    @Override
    public int getCameraEncodeResolutionWidth() {
        return cameraEncodeResolutionWidth;
    }

    @Override
    public int getCameraEncodeResolutionHeight() {
        return cameraEncodeResolutionHeight;
    }

    /**
     * This is never null for the same reason, so the manager's fallback to this value always
     * yields true or false.
     */
    @Override
    public Boolean isCameraApplyMultilayer() {
        return cameraApplyMultilayer;
    }

    @Override
    public int getMobileAudioDeviceMode() {
        return mobileAudioDeviceMode;
    }

    @Override
    public int getDesktopEncodeResolutionWidth() {
        return desktopEncodeResolutionWidth;
    }

    @Override
    public int getDesktopEncodeResolutionHeight() {
        return desktopEncodeResolutionHeight;
    }

    @Override
    public int getMediaMaxEncodeResolutionWidth() {
        return mediaMaxEncodeResolutionWidth;
    }

    @Override
    public int getMediaMaxEncodeResolutionHeight() {
        return mediaMaxEncodeResolutionHeight;
    }

    /**
     * This reads the live SDK config instead of the snapshot, so a value can differ from what the
     * last getValuesFromSDK stored.
     */
    @Override
    public String getConfig(String value) {
        return ZegoPreference.getInstance().getConfig(value);
    }

    @Override
    public int getOpenRegistry() {
        return openRegistry;
    }

    /**
     * Returns the mediaApplyMultilayer field under the interface's method name.
     */
    @Override
    public boolean isMediaApplyMultiPlayer() {
        return mediaApplyMultilayer;
    }

    @Override
    public int getLimitedCoursewareCount() {
        return limitedCoursewareCount;
    }

    @Override
    public int getLimitedCoursewareFilesize() {
        return limitedCoursewareFilesize;
    }

    @Override
    public String toString() {
        // The string includes getCount, so a log line shows which refresh the printed values came
        // from.
        return "AppPreference{" +
                "getCount =" + getCount +
                "logSettings=" + logSettings +
                ", cameraToggleEnabled=" + cameraToggleEnabled +
                ", cameraApplyMultilayer=" + cameraApplyMultilayer +
                ", cameraEncodeResolutionHeight=" + cameraEncodeResolutionHeight +
                ", cameraEncodeResolutionWidth=" + cameraEncodeResolutionWidth +
                ", mediaApplyMultilayer=" + mediaApplyMultilayer +
                ", mediaMaxEncodeResolutionHeight=" + mediaMaxEncodeResolutionHeight +
                ", mediaMaxEncodeResolutionWidth=" + mediaMaxEncodeResolutionWidth +
                ", microphoneToggleEnabled=" + microphoneToggleEnabled +
                ", desktopEncodeResolutionHeight=" + desktopEncodeResolutionHeight +
                ", desktopEncodeResolutionWidth=" + desktopEncodeResolutionWidth +
                ", mobileAudioDeviceMode=" + mobileAudioDeviceMode +
                ", openRegistry=" + openRegistry +
                ", limitedCoursewareCount=" + limitedCoursewareCount +
                ", limitedCoursewareFilesize=" + limitedCoursewareFilesize +
                '}';
    }

}
