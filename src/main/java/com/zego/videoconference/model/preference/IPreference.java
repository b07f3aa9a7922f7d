/*
 * Declares the preference contracts and the validity checks the manager uses to decide whether a
 * room-level value overrides the app-level one. Base lists the SDK settings that both sources
 * supply, App adds config-key access and a refresh call, and Room adds per-room identity and
 * device defaults.
 */
package com.zego.videoconference.model.preference;

import com.zego.videoconference.utils.ZegoJavaUtil;

public class IPreference {

    /**
     * Zero counts as unset, so a room value of 0 never overrides the app value through the
     * manager's getValue.
     */
    static boolean isIntValueValid(Integer integer) {
        return integer != null && integer != 0;
    }

    /**
     * A string is usable only when ZegoJavaUtil.strHasContent accepts it.
     */
    static boolean isStringValueValid(String string) {
        return ZegoJavaUtil.strHasContent(string);
    }

    /**
     * False is a real value here, and only null means the source gave nothing.
     */
    static boolean isBooleanValueValid(Boolean aBoolean) {
        return aBoolean != null;
    }

    public interface Base {

        //SDK parameters
        Integer getLogSettings();

        Boolean isMicControlEnabled();

        Boolean isCameraControlEnabled();

        int getCameraEncodeResolutionWidth();

        int getCameraEncodeResolutionHeight();

        Boolean isCameraApplyMultilayer();

        int getMobileAudioDeviceMode();

        int getDesktopEncodeResolutionWidth();

        int getDesktopEncodeResolutionHeight();

        int getMediaMaxEncodeResolutionWidth();

        int getMediaMaxEncodeResolutionHeight();

    }

    public interface App extends Base {

        /**
         * These keys are passed to getConfig, and getIntValueOfConfig parses the results.
         */
        String OPEN_REGISTRY = "open_registry";

        String LIMITED_COURSEWARE_COUNT = "limited_courseware_count";

        String LIMITED_COURSEWARE_FILESIZE = "limited_courseware_filesize";

        void getValuesFromSDK();

        String getConfig(String key);

        int getOpenRegistry();

        boolean isMediaApplyMultiPlayer();

        int getLimitedCoursewareCount();

        int getLimitedCoursewareFilesize();

        /**
         * Tracing the cases: a config value of "30" gives 30, a string that strHasContent rejects
         * skips parsing and gives 0, and "3.5" prints the NumberFormatException and also gives 0.
         */
        default int getIntValueOfConfig(String key) {
            String intString = getConfig(key);
            int res = 0;
            if (ZegoJavaUtil.strHasContent(intString)) {
                try {
                    res = Integer.valueOf(intString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

    }

    /**
     * Adds room identity and default device ids, and RoomPreference backs these with the data
     * received for the room.
     */
    public interface Room extends Base {

        String getDefaultCameraId();

        String getDefaultMicId();

        String getDefaultSpeakerId();

        Integer getRole();

        String getRoomName();

        Integer getGroupCode();

        String getGroupName();

        Integer getCompanyId();

    }

}
