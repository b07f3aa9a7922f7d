/*
 * Static pass-through between the meeting API's settings and the values kept by
 * SharedPreferencesUtil. Setters store their argument unchanged. Boolean getters return the stored
 * value, while mode getters convert the stored int through the matching TLMeetingSettings enum's
 * fromValue. ZLMeetingManager.joinMeeting reads camera off and silent mic from
 * SharedPreferencesUtil, so values set here decide how the next join starts.
 */
package cn.galtalin.sdk.wrapper.utils;

import cn.galtalin.sdk.v1.TLMeetingSettings;

import com.zego.videoconference.utils.SharedPreferencesUtil;

/**
 * The meeting settings of the meeting API, kept under the app's own keys
 * (SharedPreferencesUtil's app-wide meeting settings), so the meeting code reads what is set here.
 * The getters hand the stored ints back as the API's enums.
 */
public class MeetingSharedPreferencesUtil {

    /**
     * Read at join time for the attend request and the room's enter action.
     */
    public static void setCameraOff(boolean cameraOff) {
        SharedPreferencesUtil.setCameraOff(cameraOff);
    }

    public static boolean getCameraOff() {
        return SharedPreferencesUtil.getCameraOff();
    }

    /**
     * When true, the next join leaves MICPHONE out of the enter action.
     */
    public static void setSilentMic(boolean silentMic) {
        SharedPreferencesUtil.setSilentMic(silentMic);
    }

    public static boolean getSilentMic() {
        return SharedPreferencesUtil.getSilentMic();
    }

    public static void setMobileDataSaving(boolean saving) {
        SharedPreferencesUtil.setMobileDataSaving(saving);
    }

    public static boolean getMobileDataSaving() {
        return SharedPreferencesUtil.getMobileDataSaving();
    }

    /**
     * The int is stored unchecked; what an unknown value reads back as is left to
     * TLVideoMirrorMode.fromValue.
     */
    public static void setPreviewVideoMirrorMode(int mode) {
        SharedPreferencesUtil.setPreviewVideoMirrorMode(mode);
    }

    public static TLMeetingSettings.TLVideoMirrorMode getPreviewVideoMirrorMode() {
        return TLMeetingSettings.TLVideoMirrorMode.fromValue(SharedPreferencesUtil.getPreviewVideoMirrorMode());
    }

    public static void setTransientNoiseSuppress(boolean suppress) {
        SharedPreferencesUtil.setTransientNoiseSuppress(suppress);
    }

    public static boolean isTransientNoiseSuppress() {
        return SharedPreferencesUtil.isTransientNoiseSuppress();
    }

    public static void setVideoFitMode(int mode) {
        SharedPreferencesUtil.setVideoFitMode(mode);
    }

    public static TLMeetingSettings.TLVideoFitMode getVideoFitMode() {
        return TLMeetingSettings.TLVideoFitMode.fromValue(SharedPreferencesUtil.getVideoFitMode());
    }

    public static void setVideoBeautyMode(int mode) {
        SharedPreferencesUtil.setVideoBeautyMode(mode);
    }

    public static TLMeetingSettings.TLBeautifyMode getVideoBeautyMode() {
        return TLMeetingSettings.TLBeautifyMode.fromValue(SharedPreferencesUtil.getVideoBeautyMode());
    }
}
