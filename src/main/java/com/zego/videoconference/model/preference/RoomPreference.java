/*
 * Adapts an EnterExtraInfo object to the Room preference contract, so the manager can check
 * room-level values before app-level ones. Instances come from getFromExtraInfo, which stores the
 * info object and its source string. toString returns that source string, so logs show the raw
 * room data. The Integer flags map 1 to true, any other non-null value to false, and null to null,
 * so the manager can fall back on null. The desktop and media resolutions are fixed at 0, which
 * the manager treats as unset.
 */
package com.zego.videoconference.model.preference;

import com.zego.zegosdk.room.EnterExtraInfo;

public class RoomPreference implements IPreference.Room {

    private EnterExtraInfo info;

    private String originalString;

    /**
     * Every getter dereferences info, so callers must pass a non-null one.
     */
    public static RoomPreference getFromExtraInfo(EnterExtraInfo info, String orignalString) {
        RoomPreference roomPreference = new RoomPreference();
        roomPreference.info = info;
        roomPreference.originalString = orignalString;
        return roomPreference;
    }

    @Override
    public String getDefaultCameraId() {
        return info.getDefCamId();
    }

    @Override
    public String getDefaultMicId() {
        return info.getDefMicId();
    }

    @Override
    public String getDefaultSpeakerId() {
        return info.getDefSpkId();
    }

    @Override
    public Integer getGroupCode() {
        return info.getGroupCode();
    }

    @Override
    public String getGroupName() {
        return info.getGroupName();
    }

    /**
     * A null result here makes the manager's getLogSettings use the app value instead.
     */
    @Override
    public Integer getLogSettings() {
        return info.getEnableLogSettings();
    }

    @Override
    public String getRoomName() {
        return info.getRoomName();
    }

    @Override
    public Integer getRole() {
        return info.getRole();
    }

    @Override
    public Integer getCompanyId() { return info.getCompanyId(); }

    @Override
    public String toString() {
        return originalString;
    }

    /**
     * A fixed 0 fails isIntValueValid, so the manager always takes these four resolutions from the
     * app snapshot.
     */
    @Override
    public int getDesktopEncodeResolutionWidth() {
        return 0;
    }

    @Override
    public int getDesktopEncodeResolutionHeight() {
        return 0;
    }

    @Override
    public int getMediaMaxEncodeResolutionWidth() {
        return 0;
    }

    @Override
    public int getMediaMaxEncodeResolutionHeight() {
        return 0;
    }

    /**
     * Any non-null value other than 1, such as 0 or 2, reads as false.
     */
    @Override
    public Boolean isMicControlEnabled() {
        if (info.getEnableMicSettings() == null) {
            return null;
        }
        return info.getEnableMicSettings() == 1;
    }

    @Override
    public Boolean isCameraControlEnabled() {
        if (info.getEnableCamSettings() == null) {
            return null;
        }
        return info.getEnableCamSettings() == 1;
    }

    /**
     * If this value is 0, the manager treats it as unset and uses the app's camera width.
     */
    @Override
    public int getCameraEncodeResolutionWidth() {
        return info.getCamEncode_w();
    }

    @Override
    public int getCameraEncodeResolutionHeight() {
        return info.getCamEncode_h();
    }

    @Override
    public Boolean isCameraApplyMultilayer() {
        if (info.getCamApplyMultilayer() == null) {
            return null;
        }
        return info.getCamApplyMultilayer() == 1;
    }

    @Override
    public int getMobileAudioDeviceMode() {
        return info.getAudioDeviceMode();
    }

}
