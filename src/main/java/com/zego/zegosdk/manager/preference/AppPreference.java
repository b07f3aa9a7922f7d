/*
 * Holds the keys of backend-delivered configuration entries and the bit masks of the build-control
 * flags, plus helpers that read an entry through the ZegoPreference singleton. The numeric helpers
 * turn a missing, empty or unparsable value into 0, so callers in ZegoPreferenceManager treat 0 as
 * "not configured".
 */
package com.zego.zegosdk.manager.preference;

import com.zego.appdc.preference.ZegoPreference;
import com.zego.zegosdk.utils.ZegoJavaUtil;

public class AppPreference {

    final static String PRIVACY_POLICY_LINK = "privacy_policy_link";
    final static String SERVICE_PROTOCOL_LINK = "service_protocol_link";
    final static String GALTALIN_PRICE_LINK = "pricing_link";
    final static String PURCHASE_QUESTION_LINK = "purchase_question_link";
    final static String APPLY_ENTERPRISE_TRAIL_VERSION_LINK = "apply_enterprise_trial_version_link";
    final static String COPYRIGHT_CH_STRING = "copyright_ch_string";
    final static String COPYRIGHT_EN_STRING = "copyright_en_string";

    final static String OPEN_REGISTRY = "open_registry";
    final static String ADVERTISING = "advertising";
    final static String LIMITED_WHITEBOARD_SIZE = "limited_whiteboard_count";
    final static String LIMITED_COURSEWARE_COUNT = "limited_courseware_count";
    final static String LIMITED_COURSEWARE_FILESIZE = "limited_courseware_filesize";
    /**
     * The value under this key is read by ZegoPreferenceManager as semicolon-separated
     * "device:count" pairs, and each count must lie between 10 and 50 to be applied.
     */
    final static String DEVICE_MAX_CHANNELS_MAP_ANDROID = "device_max_channels_map_android_v1";

    /**
     * 客户端崩溃日志上传的自定义参数
     */
    final static String CRASH_REPORT_KEYS_ANDROID = "crash_report_keys_android";
    /**
     * 只有当前应用的版本大于等于该 Key 对应 Value 值，才会上传崩溃日志
     */
    final static String CRASH_REPORT_MIN_VERSION_CODE_ANDROID = "crash_report_min_version_code_android";


    final static int MASK_PREVIEW_MIRROR = 1;

    /**
     * Each mask is a distinct power of two, so one integer can carry every flag and each one is
     * tested on its own through ZegoAPPDCSDK.testBuildControl.
     */
    public static final class SDKBuildBits {
        /**
         * 后台控制是否显示注册按钮
         */
        public static final int REGISTER_MASK = 1;
        /**
         * 后台控制登录页是否使用验证码登陆 H5
         */
        public static final int VERIFY_CODE_MASK = 2;
        /**
         * 后台控制登录页面是否使用微信登录的按钮
         */
        public static final int WECHAT_MASK = 4;
        /**
         * 后台控制主页是否显示账号信息
         */
        public static final int ACCOUNT_MASK = 8;
        /**
         * 后台控制主页是否显示开通企业版选项
         */
        public static final int PERSONAL_VERSION_AVAILABLE_MASK = 16;

        /**
         * 后台控制我的页是否显示反馈入口
         */
        public static final int SHOW_FEEDBACK = 32;
        /**
         * 后台控制登录页是否显示"使用中区/国外手机号注册"
         */
        public static final int SHOW_REGION_SELECT = 64;
        /**
         * 后台控制是否支持广告Banner
         */
        public static final int SUPPORT_AD_BANNER = 128;

    }

    private static final String TAG = "AppPreference";

    /**
     * Parsing runs only when ZegoJavaUtil.strHasContent accepts the value. For example, "42" gives
     * 42, while "4.2" or "abc" throws NumberFormatException, which is printed and falls through to
     * 0. A configured "0" therefore looks the same as a missing key.
     */
    static int getIntValueOfConfig(String configKey) {
        String value = getConfig(configKey);
        if (ZegoJavaUtil.strHasContent(value)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Same rules as the int variant, but the value is parsed as a long so version codes beyond int
     * range still convert; the result is 0 on any failure.
     */
    static long getLongValueOfConfig(String configKey) {
        String value = getConfig(configKey);
        if (ZegoJavaUtil.strHasContent(value)) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * May return null for an absent key, which is why the callers in ZegoPreferenceManager check
     * for null before using the value.
     */
    public static String getConfig(String key) {
        return ZegoPreference.getInstance().getConfig(key);
    }
}
