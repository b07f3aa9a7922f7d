/*
 * Stand-in for the closed platform SDK (com.zego.appdc): ZegoAPPDCSDK, the AppDC service entry.
 * init answers onInit on the main thread; the build-control bits come from the settings file
 * (appdc.build_control: 1 register, 2 code login, 4 WeChat, 8 account display, 16 personal
 * version); the default (guest) user and the room/user/company context are kept in memory.
 */
package com.zego.appdc;

import android.util.Log;

public class ZegoAPPDCSDK {

    private static final String TAG = "ZegoAPPDCSDK";
    private static final ZegoAPPDCSDK INSTANCE = new ZegoAPPDCSDK();

    private IZegoAPPDCSDKCallback callback;
    private boolean testEnv;
    private String extraVersion = "";
    private int distNumber;

    private ZegoAPPDCSDK() {
    }

    public static ZegoAPPDCSDK getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoAPPDCSDKCallback callback) {
        this.callback = callback;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void setExtraVersion(String sdkVersion, String engineVersion) {
        extraVersion = sdkVersion + "/" + engineVersion;
    }

    public void setDistNumber(int distNumber) {
        this.distNumber = distNumber;
    }

    public String getVersion() {
        return StandIn.setting("appdc.version", "standin");
    }

    /**
     * False (and no callback) without an app key or data folder; otherwise true at once and
     * onInit(0) later on the main thread.
     */
    public boolean init(String appKey, long appId, String dataFolder) {
        if (appKey == null || appKey.isEmpty() || dataFolder == null) {
            Log.w(TAG, "init refused: appKey=" + appKey + ", dataFolder=" + dataFolder);
            return false;
        }
        StandInDirectory.setAppId(appId);
        Log.i(TAG, "init appKey=" + appKey + ", appId=" + appId + ", testEnv=" + testEnv
                + ", dist=" + distNumber + ", versions=" + extraVersion);
        StandIn.post(() -> {
            IZegoAPPDCSDKCallback current = callback;
            if (current != null) {
                current.onInit(0);
            }
        });
        return true;
    }

    public void unInit() {
        callback = null;
    }

    public boolean testBuildControl(long mask) {
        return (StandIn.settingLong("appdc.build_control", 31L) & mask) != 0;
    }

    public String getDefaultUserId() {
        return StandInDirectory.guestId();
    }

    /**
     * The identity used by a not-signed-in join (ZegoConference.attend).
     */
    public void setDefaultUserInfo(String userId, String userName, int type) {
        Log.i(TAG, "setDefaultUserInfo " + userId + ", " + userName + ", type " + type);
        StandInDirectory.setGuest(userId, userName);
    }

    public void setUserInfo(String userId, String userName) {
        Log.i(TAG, "setUserInfo " + userId + ", " + userName);
    }

    public void setCompanyInfo(long companyId, String companyName, long appId) {
        Log.i(TAG, "setCompanyInfo " + companyId + ", " + companyName + ", appId " + appId);
    }

    public void setRoomId(String roomId) {
        Log.i(TAG, "setRoomId " + roomId);
    }
}
