/*
 * Process-wide singleton that merges app-level and room-level preferences. init creates
 * AppPreference, loads a first snapshot and registers a ZegoPreference callback that reloads the
 * snapshot when an update reports errorCode 0. update asks ZegoPreference to refresh. The room
 * preference is set through setRoomPreference and cleared by clearRoomData or clearData. getValue
 * tries the room first and falls back to the app snapshot when the room value fails a predicate.
 * Build-control flags, config strings and the local video fill mode are read directly, without
 * this merge.
 */
package com.zego.videoconference.model.preference;

import androidx.annotation.Nullable;

import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.appdc.preference.ZegoPreference;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.function.Function;
import com.zego.zegosdk.function.Predicate;
import com.zego.zegosdk.manager.RoomBaseManager;

public final class ZegoPreferenceManager extends RoomBaseManager {

    private static final String TAG = "ZegoPreferenceManager";

    /**
     * The holder class is loaded on the first getInstance call, which gives lazy creation that the
     * JVM's class initialization makes thread-safe.
     */
    private static final class Holder {

        private static final ZegoPreferenceManager INSTANCE = new ZegoPreferenceManager();
    }

    private ZegoPreferenceManager() {
    }

    public static ZegoPreferenceManager getInstance() {

        return Holder.INSTANCE;
    }

    static final int MASK_PREVIEW_MIRROR = 1; //preview mirror

    // log upload
    public static final int LOG_UPLOAD = 1;
    /**
     * The log flags are separate bits, so both can be combined as LOG_UPLOAD | LOG_SHARE, which
     * equals 3.
     */
    public static final int LOG_SHARE = 1 << 1;

    private IPreference.App appPreference;
    private IPreference.Room roomPreference;

    private String localFileMd5;

    /**
     * The value 1 means fill mode. It starts in fill mode and lives only in memory, so it resets
     * when the process restarts.
     */
    private int videoFillMode = 1;

    @Override
    public void init() {
        // The app preference must exist before the first refresh, because
        // getPreferenceValuesFromSDK dereferences it.
        appPreference = new AppPreference();

        getPreferenceValuesFromSDK();
        ZegoPreference.getInstance().registerCallback((seq, errorCode) -> {
            Logger.printLog(TAG, "ZegoPreference.onUpdate() seq = " + seq + ", errorCode = " + errorCode);
            // A failed update leaves the previous snapshot in place.
            if (errorCode == 0) {
                getPreferenceValuesFromSDK();
            }
        });
    }

    @Override
    public void clearData() {
        // After this, the methods that use appPreference directly need init to run again first.
        clearRoomData();
        appPreference = null;
        localFileMd5 = null;
    }

    @Override
    public void clearCallbacks() {
        // Passing null replaces the callback that init registered.
        ZegoPreference.getInstance().registerCallback(null);
    }

    public void getPreferenceValuesFromSDK() {
        appPreference.getValuesFromSDK();
    }

    public void clearRoomData() {
        roomPreference = null;
    }

    public void setRoomPreference(RoomPreference preference) {
        Logger.printLog(TAG, "setRoomPreference() called with: preference = [" + preference + "]");
        roomPreference = preference;
    }


    @Nullable
    private IPreference.Room getRoomPreference() {
        return roomPreference;
    }

    @Nullable
    private IPreference.App getAppPreference() {
        return appPreference;
    }


    // SDK
    public int getCodeC() {
        // Trace: if the room has no multilayer flag (null), the app snapshot's false is used and
        // this returns 0. If the room flag is 1, this returns 1.
        boolean codec = getValue(IPreference.Base::isCameraApplyMultilayer, IPreference::isBooleanValueValid);
        return codec ? 1 : 0;
    }

    public int getCameraEncodeResolutionWidth() {
        return getValue(IPreference.Base::getCameraEncodeResolutionWidth, IPreference::isIntValueValid);
    }

    public int getCameraEncodeResolutionHeight() {
        return getValue(IPreference.Base::getCameraEncodeResolutionHeight, IPreference::isIntValueValid);
    }

    public int getAudioDeviceMode() {
        return getValue(IPreference.Base::getMobileAudioDeviceMode, IPreference::isIntValueValid);
    }

    public boolean isCameraControlEnabled() {
        return getValue(IPreference.Base::isCameraControlEnabled, IPreference::isBooleanValueValid);
    }

    public boolean isMicControlEnabled() {
        return getValue(IPreference.Base::isMicControlEnabled, IPreference::isBooleanValueValid);
    }

    public boolean isRegisterAvailable() {
        // Each build-control check passes a different single-bit mask: 1, 2, 4, 8 and 16.
        return ZegoAPPDCSDK.getInstance().testBuildControl(1L);
    }

    public boolean isWeChatAvailable() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(4L);
    }

    public boolean isAccountInfoDisplay() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(8L);
    }

    public boolean isPersonalVersionAvailable() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(16L);
    }

    public int getOpenRegistry() {
        return appPreference.getOpenRegistry();
    }

    public int getLogSettings() {
        // Only null triggers the fallback here, so unlike getValue a room value of 0 does override
        // the app value.
        if (getRoomPreference() != null && getRoomPreference().getLogSettings() != null) {
            return getRoomPreference().getLogSettings();
        }
        return appPreference.getLogSettings();
    }

    public String getRoomName() {
        if (getRoomPreference() != null && getRoomPreference().getRoomName() != null) {
            return getRoomPreference().getRoomName();
        }
        return "";
    }

    /**
     * Returns -1 when there is no room or no role, so callers can tell that apart from any real
     * role value.
     */
    public int getRole() {
        if (getRoomPreference() != null && getRoomPreference().getRole() != null) {
            return getRoomPreference().getRole();
        }
        return -1;
    }

    public int getCompanyId() {
        if (getRoomPreference() != null && getRoomPreference().getCompanyId() != null) {
            return getRoomPreference().getCompanyId();
        }
        return 0;
    }

    public int getGroupCode() {
        if (getRoomPreference() != null && getRoomPreference().getGroupCode() != null) {
            return getRoomPreference().getGroupCode();
        }
        return 0;
    }

    public int getDesktopEncodeResolutionWidth() {
        return getValue(IPreference.Base::getDesktopEncodeResolutionWidth, IPreference::isIntValueValid);
    }

    public boolean isPreviewMirror() {
        // This reads the live SDK control bit, not the snapshot.
        return ZegoPreference.getInstance().testControl(MASK_PREVIEW_MIRROR);
    }

    public boolean isCodeLoginEnabled() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(2L);
    }

    /**
     * Returns the raw config string from the SDK, unparsed, on every call.
     */
    public String getCopyrightStringEn() {
        return appPreference.getConfig("copyright_en_string");
    }

    public String getCopyrightStringCh() {
        return appPreference.getConfig("copyright_ch_string");
    }

    public String getServiceProtocolLink() {
        return appPreference.getConfig("service_protocol_link");
    }

    public String getPrvacyPolicyLink() {
        return appPreference.getConfig("privacy_policy_link");
    }

    /**
     * Logs the toString of both preference objects, and then the merged results that callers
     * actually see.
     */
    public void printDebugMessage() {
        Logger.printLog(TAG, "printDebugMessage,app: " + getInstance().getAppPreference());
        Logger.printLog(TAG, "printDebugMessage,room: " + getInstance().getRoomPreference());
        Logger.printLog(TAG, "printDebugMessage,getLogSettings: " + getInstance().getLogSettings());
        Logger.printLog(TAG, "printDebugMessage,getRole: " + getInstance().getRole());
        Logger.printLog(TAG, "printDebugMessage,getCompanyId: " + getInstance().getCompanyId());
        Logger.printLog(TAG, "printDebugMessage,getGroupCode: " + getInstance().getGroupCode());
    }

    public void update() {
        Logger.printLog(TAG, "update called: ");
        // When this update completes with errorCode 0, the callback registered in init reloads the
        // snapshot.
        ZegoPreference.getInstance().update();
    }

    private int exampleInt() {
        return getValue(IPreference.Base::getCameraEncodeResolutionHeight, IPreference::isIntValueValid);
    }

    private boolean exampleBool() {
        return getValue(IPreference.Base::isCameraApplyMultilayer, IPreference::isBooleanValueValid);
    }

    /**
     * Trace: if the room's camera width is 0, it fails isIntValueValid, so the app's 1280 is
     * returned. If there is no app preference, the room's rejected value (here 0) is returned, or
     * null when no room is set either.
     */
    private <K> K getValue(Function<IPreference.Base, K> function, Predicate<K> predicate) {
        K value = null;
        if (getRoomPreference() != null) {
            value = function.apply(getRoomPreference());

            if (predicate.test(value)) {
                Logger.printLog(TAG, "getValue from getRoomPreference: " + value);
                return value;
            }
        }
        if (getAppPreference() != null) {
            value = function.apply(getAppPreference());
        }
        Logger.printLog(TAG, "getValue from getAppPreference: " + value);
        return value;
    }

    public void setVideoFillMode(boolean fillMode) {
        // Stores the flag as 1 or 0, which getVideoFillMode returns as is.
        videoFillMode = fillMode ? 1 : 0;
    }

    public int getVideoFillMode() {
        return videoFillMode;
    }

    /**
     * 展示模式, true为充满（可能有上下视频被裁减），false为全屏（可能有黑边）
     */
    public boolean isVideoFillMode() {
        return videoFillMode == 1;
    }

    /**
     * Most courseware files a room may hold, from the app config; 0 when not configured.
     */
    public int getLimitedCoursewareCount() {
        return appPreference.getLimitedCoursewareCount();
    }

    /**
     * Largest courseware file (bytes), from the app config; 0 when not configured.
     */
    public int getLimitedCoursewareFilesize() {
        return appPreference.getLimitedCoursewareFilesize();
    }

    /**
     * Picks the value from the width × height product, checking thresholds from largest to
     * smallest, with 153600 as the floor. For example, 1280 × 720 = 921600 returns 1536000, 640 ×
     * 360 = 230400 gives 819200, and 160 × 120 = 19200 stays at 153600.
     */
    public int getVideoBitrate(int width, int height) {
        int res = 153600;
        int count = width * height;
        if (count >= 2073600) {
            return 3072000;
        }
        if (count >= 921600) {
            return 1536000;
        }
        if (count >= 786432) {
            return 1228800;
        }
        if (count >= 518400) {
            res = 1024000;
        } else if (count >= 230400) {
            res = 819200;
        } else if (count >= 153600) {
            res = 512000;
        } else if (count >= 57600) {
            res = 307200;
        }

        return res;
    }

}
