/*
 * Holds what the room returns on entry: the user and room identity, role and permissions,
 * organisation and group, and the room's default devices and camera and audio settings. The class
 * has only getters and no setters or constructor. Each field keeps its Java default until
 * something writes it directly.
 */
package com.zego.zegosdk.room;

/**
 * The extra info the room hands back when it is entered: who entered which room, and the room's
 * own device and encoder settings. Unset settings stay null (or 0), and the preference manager
 * then takes the app value.
 */
public class EnterExtraInfo {

    private String roomId;
    private String roomName;
    private String roomNumber;
    private String userId;
    private String userName;
    private int role;
    private long permissions;
    private String companyName;
    /**
     * The Integer type lets a missing company id stay null rather than read as 0.
     */
    private Integer companyId;
    private long appId;
    private String defCamId;
    private String defMicId;
    private String defSpkId;
    private String groupName;
    /**
     * These boxed settings can be null, which keeps "not set" apart from 0. The int fields below
     * cannot be null, so 0 is their only unset value.
     */
    private Integer groupCode;
    private Integer enableLogSettings;
    private Integer enableMicSettings;
    private Integer enableCamSettings;
    private Integer camApplyMultilayer;
    private int camEncode_w;
    private int camEncode_h;
    private int audioDeviceMode;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getRole() {
        return role;
    }

    public long getPermissions() {
        return permissions;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * This may return null, and unboxing the result into an int then throws NullPointerException.
     */
    public Integer getCompanyId() {
        return companyId;
    }

    public long getAppId() {
        return appId;
    }

    public String getDefCamId() {
        return defCamId;
    }

    public String getDefMicId() {
        return defMicId;
    }

    public String getDefSpkId() {
        return defSpkId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getGroupCode() {
        return groupCode;
    }

    /**
     * Like the other Integer getters, this returns null when the room sent no value. A caller that
     * needs a number must first check for null and fall back to the app value.
     */
    public Integer getEnableLogSettings() {
        return enableLogSettings;
    }

    public Integer getEnableMicSettings() {
        return enableMicSettings;
    }

    public Integer getEnableCamSettings() {
        return enableCamSettings;
    }

    public Integer getCamApplyMultilayer() {
        return camApplyMultilayer;
    }

    /**
     * The value is 0 when the room gave no width. The height getter below behaves the same way.
     */
    public int getCamEncode_w() {
        return camEncode_w;
    }

    public int getCamEncode_h() {
        return camEncode_h;
    }

    public int getAudioDeviceMode() {
        return audioDeviceMode;
    }
}
