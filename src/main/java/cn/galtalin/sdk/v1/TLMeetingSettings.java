/*
 * Reads and writes the preferences that apply when joining a meeting, and defines the enums used
 * for three of them. Every setter and getter passes straight through to
 * MeetingSharedPreferencesUtil, so the class holds no state of its own and any two instances see
 * the same values. Setters return this, so calls can be chained, for example
 * settings.setSaveTrafficModeOn(true).setBeautifyMode(TLBeautifyMode.TLBeautifyMedium). Enum modes
 * are stored as the int from getTypeValue, and each enum's fromValue turns such an int back into a
 * constant.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.wrapper.utils.MeetingSharedPreferencesUtil;

public class TLMeetingSettings {

    /**
     * 设置加入会议时是否打开摄像头
     *
     * @param isOn 是否打开
     */
    public TLMeetingSettings setIsCameraOnWhenJoiningMeeting(boolean isOn) {
        // The preference is stored inverted as a camera-off flag, so passing true stores false;
        // the getter below negates it back.
        MeetingSharedPreferencesUtil.setCameraOff(!isOn);
        return this;
    }


    /**
     * 当加入会议成功时，摄像头是否是打开状态
     *
     * @return 如果摄像头已经打开则返回true
     */
    public boolean isCameraOnWhenJoiningMeeting() {
        return !MeetingSharedPreferencesUtil.getCameraOff();
    }


    /**
     * 设置加入会议时是否自动打开麦克风
     *
     * @param isOn 是否打开
     */
    public TLMeetingSettings setIsMicrophoneOnWhenJoiningMeeting(boolean isOn) {
        // Same inversion as the camera: the stored flag means the microphone is silenced, so isOn
        // true stores false and the getter negates it.
        MeetingSharedPreferencesUtil.setSilentMic(!isOn);
        return this;
    }

    /**
     * 当加入会议成功时，麦克风是否已经打开
     *
     * @return 如果麦克风已经打开则返回true
     */
    public boolean isMicrophoneOnWhenJoiningMeeting() {
        return !MeetingSharedPreferencesUtil.getSilentMic();
    }


    /**
     * 设置是否打开省流量模式
     *
     * @param isOn 是否打开省流量会议
     */
    public TLMeetingSettings setSaveTrafficModeOn(boolean isOn) {
        MeetingSharedPreferencesUtil.setMobileDataSaving(isOn);
        return this;
    }

    /**
     * 是否打开省流量模式
     *
     * @return 返回true，标识已经为省流量模式，否则为普通模式
     */
    public boolean isSaveTrafficModeOn() {
        return MeetingSharedPreferencesUtil.getMobileDataSaving();
    }


    /**
     * 设置本地视频的左右镜像模式
     *
     * @param mode 视频镜像模式
     */
    public TLMeetingSettings setVideoMirrorMode(TLVideoMirrorMode mode){
        // Stores the enum's int rather than the enum itself, so TLVideoMirrorNone stores 2 and
        // TLVideoMirrorLeftRightSwap stores 0.
        MeetingSharedPreferencesUtil.setPreviewVideoMirrorMode(mode.getTypeValue());
        return this;
    }

    /**
     * 获得已经设置的视频的左右镜像模式
     *
     * @return 返回视频镜像模式
     */
    public TLVideoMirrorMode getVideoMirrorMode(){
        return MeetingSharedPreferencesUtil.getPreviewVideoMirrorMode();
    }


    /**
     * 是否启动降低背景噪音功能
     *
     * @param isOn true 启动，false 不启动or停止
     */
    public TLMeetingSettings setReduceBackgroundNoiseModeOn(boolean isOn) {
        MeetingSharedPreferencesUtil.setTransientNoiseSuppress(isOn);
        return this;
    }

    /**
     * 获取是否开启了降低背景噪音功能
     *
     * @return 返回true，标识已经开启降低背景噪音功能
     */
    public boolean isReduceBackgroundNoiseModeOn() {
        return MeetingSharedPreferencesUtil.isTransientNoiseSuppress();
    }


    /**
     * 设置视频展示的填充模式：适配 or 填充
     *
     * @param mode 视频填充模式
     */
    public TLMeetingSettings setVideoFitMode(TLVideoFitMode mode){
        // Stores 0 for TLVideoAspectFit and 1 for TLVideoFill.
        MeetingSharedPreferencesUtil.setVideoFitMode(mode.getTypeValue());
        return this;
    }

    /**
     * 获取已经设置的视频展示的填充模式
     *
     * @return 返回视频填充模式
     */
    public TLVideoFitMode getVideoFitMode(){
        return MeetingSharedPreferencesUtil.getVideoFitMode();
    }


    /**
     * 设置美颜效果级别
     *
     * @param mode 美颜级别
     */
    public TLMeetingSettings setBeautifyMode(TLBeautifyMode mode){
        MeetingSharedPreferencesUtil.setVideoBeautyMode(mode.getTypeValue());
        return this;
    }

    /**
     * 获取已经设置的美颜效果级别
     *
     * @return 返回美颜级别
     */
    public TLBeautifyMode getBeautifyMode(){
        return MeetingSharedPreferencesUtil.getVideoBeautyMode();
    }


    /**
     * 视频展示的填充模式
     */
    public enum TLVideoFitMode {
        /**
         * 适配模式，可能造成画面出现黑边
         */
        TLVideoAspectFit(0),

        /**
         * 填充模式，可能造成画面被裁剪
         */
        TLVideoFill(1);

        /**
         * This is the int code that is persisted and matched by fromValue. Each constant passes
         * its own value, so the 0 initializer is always overwritten.
         */
        private int value = 0;
        TLVideoFitMode(int value) {
            this.value = value;
        }

        /**
         * Searches the constants one by one. Any int that matches no constant, such as 5, falls
         * back to TLVideoFill rather than returning null.
         */
        public static TLVideoFitMode fromValue(int value) {
            for (TLVideoFitMode e : TLVideoFitMode.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return TLVideoFill;
        }

        public int getTypeValue() {
            return value;
        }
    }

    /**
     * 视频画面的镜像模式
     */
    public enum TLVideoMirrorMode {

        /**
         * 不开启镜像模式
         */
        TLVideoMirrorNone(2), //关闭镜像
        /**
         * 左右镜像模式
         */
        TLVideoMirrorLeftRightSwap(0) // 左右Swap
        ;

        private int value = 0;
        TLVideoMirrorMode(int value) {
            this.value = value;
        }

        /**
         * An unknown value such as 1 matches neither 2 nor 0, so it yields
         * TLVideoMirrorLeftRightSwap and never null.
         */
        public static TLVideoMirrorMode fromValue(int value) {
            for (TLVideoMirrorMode e : TLVideoMirrorMode.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return TLVideoMirrorLeftRightSwap;
        }

        public int getTypeValue() {
            return value;
        }
    }

    /**
     * 美颜效果级别
     */
    public enum TLBeautifyMode {
        /**
         * 无美颜效果
         */
        TLBeautifyNone(0),

        /**
         * 中等美颜效果
         */
        TLBeautifyMedium(3);

        private int value = 0;

        TLBeautifyMode(int value) {
            this.value = value;
        }

        /**
         * Calling values() through a constant still returns every TLBeautifyMode constant. Any int
         * other than 0 or 3 falls back to TLBeautifyNone.
         */
        public static TLBeautifyMode fromValue(int value) {
            for (TLBeautifyMode e : TLBeautifyNone.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return TLBeautifyNone;
        }

        public int getTypeValue() {
            return value;
        }
    }
}
