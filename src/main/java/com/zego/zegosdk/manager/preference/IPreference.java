/*
 * Defines the configuration contracts read after login. App exposes app-wide settings as typed
 * getters plus a raw lookup by key, and Room exposes the current classroom's identity. Both extend
 * the empty Base interface, so either can be held as a Base. getIntValueOfConfig builds integer
 * settings on top of getConfig, so an implementor can store settings as strings.
 */
package com.zego.zegosdk.manager.preference;

import com.zego.zegosdk.utils.ZegoJavaUtil;

/**
 * 描述: 定义用户登陆的全局参数信息
 */
public class IPreference {
    public interface Base{

    }
    public interface App extends Base{
        String OPEN_REGISTRY = "open_registry";
        String LIMITED_COURSEWARE_COUNT = "limited_courseware_count";
        String LIMITED_COURSEWARE_FILESIZE = "limited_courseware_filesize";
        String LIMITED_WHITEBOARD_SIZE = "limited_whiteboard_count";


        /**
         * Returns the raw string for a key such as OPEN_REGISTRY; the default method below treats
         * a value without content as missing.
         */
        String getConfig(String confKey);

        // 配置值为空或不是整数时返回 0
            default int getIntValueOfConfig(String confkey) {
            String confValue = getConfig(confkey);
            if(ZegoJavaUtil.strHasContent(confValue)) {
                try{
                    // For example "50" gives 50, while "5.0" or "abc" throws
                    // NumberFormatException, whose stack trace is printed before falling through
                    // to 0.
                    return Integer.valueOf(confValue);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            return 0;
        }
        int getOpenRegistry();
        Integer getLogSettings();
        int getMediaMaxEncodeResolutionWidth();         // 多媒体分辨率设置（单位：像素）
        void getValuesFromSDK();
        int getCameraEncodeResolutionWidth();           // 摄像头宽
        int getCameraEncodeResolutionHeight();          // 摄像头高
        int getDesktopEncodeResolutionWidth();          // 桌面共享分辨率宽
        int getDesktopEncodeResolutionHeight();         // 桌面共享分辨率高
        int getLimitedCoursewareCount();
        int getLimitedCoursewareFilesize();
        int getMaxWhiteboardCount();
        /**
         * These flags are Boolean rather than boolean, so an implementation may return null, and
         * unboxing that directly throws NullPointerException.
         */
        Boolean isMicControlEnabled();
        Boolean isCameraControlEnabled();
        Boolean isCameraApplyMultilayer();
        int getMediaMaxEncodeResolutionHeight();
        int getMobileAudioDeviceMode();

        /**
         * 是否支持ApplyMultiPlayer
         */
        boolean isMediaApplyMultiPlayer();
    }

    /**
     * The Integer getters may likewise return null, so check them before unboxing to int.
     */
    public interface Room extends Base{
        String getRoomName();           // 课堂名称
        String getGroupName();          // 班级名称
        Integer getGroupCode();         // 班级编码
        Integer getCompanyId();         // 班级所属院校编码
        Integer getRole();
    }
}
