/*
 * Stand-in for the closed platform SDK (com.zego.appdc.preference): ZegoPreference, the
 * server-controlled app preferences. Every value comes from the settings file
 * (zego-standin.properties): "preference.*" for the typed values, "preference.control" for the
 * testControl bits and "config.<key>" for getConfig. update() re-reads the file and answers
 * onUpdate on the main thread.
 */
package com.zego.appdc.preference;

import com.zego.appdc.StandIn;

public class ZegoPreference {

    private static final ZegoPreference INSTANCE = new ZegoPreference();

    private IZegoPreferenceCallback callback;

    private ZegoPreference() {
    }

    public static ZegoPreference getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoPreferenceCallback callback) {
        this.callback = callback;
    }

    public int update() {
        int seq = StandIn.nextSeq();
        StandIn.post(() -> {
            StandIn.reloadSettings();
            IZegoPreferenceCallback current = callback;
            if (current != null) {
                current.onUpdate(seq, 0);
            }
        });
        return seq;
    }

    /**
     * The value of "config.<key>", or "" when the file names none.
     */
    public String getConfig(String key) {
        return StandIn.setting("config." + key, "");
    }

    public boolean testControl(int mask) {
        return (StandIn.settingLong("preference.control", 0L) & mask) != 0;
    }

    public int getLogSettings() {
        return StandIn.settingInt("preference.log_settings", 0);
    }

    public boolean getCameraToggleEnabled() {
        return StandIn.settingBoolean("preference.camera_toggle_enabled", true);
    }

    public boolean getCameraApplyMultilayer() {
        return StandIn.settingBoolean("preference.camera_apply_multilayer", false);
    }

    public int getCameraEncodeResolutionWidth() {
        return StandIn.settingInt("preference.camera_encode_width", 640);
    }

    public int getCameraEncodeResolutionHeight() {
        return StandIn.settingInt("preference.camera_encode_height", 360);
    }

    public boolean getMediaApplyMultilayer() {
        return StandIn.settingBoolean("preference.media_apply_multilayer", false);
    }

    public int getMediaMaxEncodeResolutionWidth() {
        return StandIn.settingInt("preference.media_max_encode_width", 1280);
    }

    public int getMediaMaxEncodeResolutionHeight() {
        return StandIn.settingInt("preference.media_max_encode_height", 720);
    }

    public boolean getMicrophoneToggleEnabled() {
        return StandIn.settingBoolean("preference.microphone_toggle_enabled", true);
    }

    public int getDesktopEncodeResolutionWidth() {
        return StandIn.settingInt("preference.desktop_encode_width", 1280);
    }

    public int getDesktopEncodeResolutionHeight() {
        return StandIn.settingInt("preference.desktop_encode_height", 720);
    }

    public int getMobileAudioDeviceMode() {
        return StandIn.settingInt("preference.mobile_audio_device_mode", 0);
    }
}
