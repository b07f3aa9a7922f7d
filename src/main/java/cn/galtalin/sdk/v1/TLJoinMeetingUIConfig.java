/*
 * Holds the options that shape the built-in meeting screen and mirrors them into one
 * ZLJoinMeetingUIConfig owned by the instance. The bar mode and the boolean fields are copied into
 * that object twice: once in the constructor with their defaults, and again by
 * toZLJoinMeetingUIConfig when a meeting is joined, so changes made to the fields after
 * construction still take effect. The language and icon setters write straight into the same
 * wrapped object, and because toZLJoinMeetingUIConfig returns that object rather than a new one,
 * those settings travel with it.
 */
package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLJoinMeetingUIConfig;

import java.util.Locale;

/**
 * 会中 UI 配置信息
 *
 */
public final class TLJoinMeetingUIConfig{
    /**
     * 工具栏是否隐藏
     *
     * 默认值为 TLMeetingBarAuto, 自动隐藏
     */
    public TLMeetingBarHiddenMode bottomBarHiddenMode = TLMeetingBarHiddenMode.TLMeetingBarAuto;


    /**
     * 是否隐藏聊天入口
     *
     * 默认值为 false
     */
    public boolean isChatHidden = false;

    /**
     * 是否隐藏参会人栏
     *
     * 默认值为 false
     */
    public boolean isAttendeesHidden = false;

    /**
     * 是否隐藏共享入口
     *
     * 默认值为 false
     */
    public boolean isShareHidden = false;

    /**
     * 是否隐藏摄像头开关入口
     *
     * 默认值为 false
     */
    public boolean isCameraHidden = false;

    /**
     * 是否隐藏麦克风开关入口
     *
     * 默认值为 false
     */
    public boolean isMicrophoneHidden = false;

    /**
     * 是否隐藏更多入口
     *
     * 默认值为 false
     */
    public boolean isMoreHidden = false;

    /**
     * 是否隐藏邀请入口
     *
     * 默认值为 false
     */
    boolean isInviteHidden = false;

    public String customizedTitle;

    /**
     * Created in the constructor and reused for the life of this config; the setters and the
     * conversion all work on this single instance.
     */
    private ZLJoinMeetingUIConfig mZLJointMeetingUIConfig;


    public enum TLMeetingBarHiddenMode{
        /**
         * 工具栏自动隐藏
         */
        TLMeetingBarAuto(0),
        /**
         * 工具栏始终隐藏
         */
        TLMeetingBarAlwaysHidden(1),
        /**
         * 工具栏始终显示
         */
        TLMeetingBarAlwaysDisplayed(2);
        private int mIntValue;
        TLMeetingBarHiddenMode(int mIntValue) {
            this.mIntValue = mIntValue;
        }
        public int getTypeValue() {
            return mIntValue;
        }
        /**
         * Linear search over the three modes; an unmatched value such as 5 falls back to
         * TLMeetingBarAuto rather than failing.
         */
        public static TLMeetingBarHiddenMode fromValue(int value) {
            for (TLMeetingBarHiddenMode enumValue : TLMeetingBarHiddenMode.values()) {
                if (enumValue.getTypeValue() == value) {
                    return enumValue;
                }
            }
            return TLMeetingBarAuto;
        }
    }

    public enum TLMeetingUILanguage{
        // 简体中文
        TLMeetingUILanguageSimplifiedChinese(Locale.SIMPLIFIED_CHINESE),

        // 繁体中文
        TLMeetingUILanguageTraditionalChinese(Locale.TRADITIONAL_CHINESE),

        // 英语
        TLMeetingUILanguageEnglish(Locale.ENGLISH),

        // 日语
        TLMeetingUILanguageJapanese(Locale.JAPANESE),

        // 韩语
        TLMeetingUILanguageKorean(Locale.KOREAN);

        private Locale mLocaleValue;

        TLMeetingUILanguage(Locale localeValue){
            mLocaleValue = localeValue;
        }

        public Locale getTypeValue(){
            return mLocaleValue;
        }

        /**
         * An exact Locale match wins first; otherwise any non-Chinese language becomes English,
         * Chinese with region MO, HK or TW becomes Traditional, and any other Chinese region
         * becomes Simplified. For example fr_FR gives English, zh_HK Traditional and zh_SG
         * Simplified; a null locale fails at getLanguage.
         */
        public static TLMeetingUILanguage fromValue(Locale locale){
            for (TLMeetingUILanguage enumValue : TLMeetingUILanguage.values()) {
                // Locale.equals compares the whole locale, so ja_JP does not equal the bare
                // Japanese constant and is handled by the rules below.
                if (enumValue.getTypeValue().equals(locale)) {
                    return enumValue;
                }
            }

            if (!locale.getLanguage().equalsIgnoreCase("zh")) {
                return TLMeetingUILanguageEnglish;
            }

            if (locale.getCountry().equalsIgnoreCase("MO") || locale.getCountry().equalsIgnoreCase("HK") || locale.getCountry().equalsIgnoreCase("TW")) {
                //繁体
                return TLMeetingUILanguageTraditionalChinese;
            } else {
                return TLMeetingUILanguageSimplifiedChinese;
            }
        }
    }

    public TLJoinMeetingUIConfig(){
        mZLJointMeetingUIConfig = new ZLJoinMeetingUIConfig();
        // Java runs every field initializer, including isUploadFileHidden declared further down,
        // before this body, so the copy sees the defaults.
        mZLJointMeetingUIConfig.bottomBarHiddenMode =ZLJoinMeetingUIConfig.ZLMeetingBarHiddenMode.fromValue(bottomBarHiddenMode.getTypeValue());
        mZLJointMeetingUIConfig.isChatHidden =isChatHidden;
        mZLJointMeetingUIConfig.isAttendeesHidden =isAttendeesHidden;
        mZLJointMeetingUIConfig.isShareHidden =isShareHidden;
        mZLJointMeetingUIConfig.isCameraHidden =isCameraHidden;
        mZLJointMeetingUIConfig.isMicrophoneHidden =isMicrophoneHidden;
        mZLJointMeetingUIConfig.isMoreHidden =isMoreHidden;
        mZLJointMeetingUIConfig.isInviteHidden =isInviteHidden;
        mZLJointMeetingUIConfig.isUploadFileHidden =isUploadFileHidden;

    }

    /**
     * 获取ZLJoinMeetingUIConfig
     *
     * @return ZLJoinMeetingUIConfig 会议 UI 配置信息
     * @see cn.galtalin.sdk.v0.ZLJoinMeetingUIConfig
     */
    ZLJoinMeetingUIConfig toZLJoinMeetingUIConfig(){
        // Recopied on each call so the wrapped object reflects the fields as they stand now;
        // customizedTitle is set only here, not in the constructor.
        mZLJointMeetingUIConfig.bottomBarHiddenMode =ZLJoinMeetingUIConfig.ZLMeetingBarHiddenMode.fromValue(bottomBarHiddenMode.getTypeValue());
        mZLJointMeetingUIConfig.isChatHidden =isChatHidden;
        mZLJointMeetingUIConfig.isAttendeesHidden =isAttendeesHidden;
        mZLJointMeetingUIConfig.isShareHidden =isShareHidden;
        mZLJointMeetingUIConfig.isCameraHidden =isCameraHidden;
        mZLJointMeetingUIConfig.isMicrophoneHidden =isMicrophoneHidden;
        mZLJointMeetingUIConfig.isMoreHidden =isMoreHidden;
        mZLJointMeetingUIConfig.isInviteHidden =isInviteHidden;
        mZLJointMeetingUIConfig.isUploadFileHidden =isUploadFileHidden;
        mZLJointMeetingUIConfig.customizedTitle = customizedTitle;

        return mZLJointMeetingUIConfig;
    }
    /**
     * 会议界面语言设置
     */
    public void setLanguage(TLJoinMeetingUIConfig.TLMeetingUILanguage language) {
        // Goes straight to the wrapped object, which toZLJoinMeetingUIConfig later returns without
        // touching the language.
        mZLJointMeetingUIConfig.setLanguage(language.getTypeValue());
    }

    /**
     * 是否隐藏上传文件的按钮
     *
     * 默认值为 false
     */
    public boolean isUploadFileHidden = false;


    /**
     * 设置共享屏幕中返回应用的图标资源 ID
     *
     * @param backIconID 图标 ID
     */
    public void setScreenShareBackIcon(int backIconID) {
        // Like the two notification icon setters below, this writes only to the wrapped object,
        // and toZLJoinMeetingUIConfig does not overwrite it.
        mZLJointMeetingUIConfig.setScreenShareBackIcon(backIconID);
    }

    /**
     * 设置共享屏幕中后台服务通知大图标资源 ID
     *
     * @param notificationLargeIconID 图标 ID
     */
    public void setNotificationLargeIcon(int notificationLargeIconID) {
        mZLJointMeetingUIConfig.setNotificationLargeIcon(notificationLargeIconID);
    }

    /**
     * 设置共享屏幕中后台服务通知小图标资源 ID
     *
     * @param notificationSmallIconID 图标 ID
     */
    public void setNotificationSmallIcon(int notificationSmallIconID) {
        mZLJointMeetingUIConfig.setNotificationSmallIcon(notificationSmallIconID);
    }
}
