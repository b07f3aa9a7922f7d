package com.zego.zegosdk.manager.preference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.ZegoSDK;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.appdc.preference.ZegoPreference;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.config.AppDcSdkConfig;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.zegosdk.manager.ZegoAPPDCSdkManager;
import com.zego.zegosdk.manager.ZegoSdkManager;
import com.zego.zegosdk.manager.upload.ZegoUploadLogManager;
import com.zego.zegosdk.utils.SharedPreferencesUtil;
import com.zego.zegosdk.utils.ZegoUtils;

import java.util.Locale;

/**
 * 更新后台控制的Preference信息
 * 使用时，先调用ZegoPreferenceManager.getInstance().setAppVersionCode,
 * 然后调用ZegoPreferenceManager.getInstance().update(); 更新PreferenceManager信息
 * 然后调用需要的接口
 */
public final class ZegoPreferenceManager extends RoomBaseManager {
    private static final String TAG = "ZegoPreferenceManager";

    /**
     * Parsed on the first banner request and then kept for the life of the singleton, because
     * nothing here clears it. A failed parse leaves it null, so the next request tries again.
     */
    private JsonObject advertiseJsonObject;

    /**
     * Class initialization creates the single instance on the first getInstance call, without
     * explicit locking.
     */
    private static final class Holder {
        private static final ZegoPreferenceManager INSTANCE = new ZegoPreferenceManager();
    }

    public static ZegoPreferenceManager getInstance() {
        return Holder.INSTANCE;
    }

    private ZegoPreferenceManager() {
    }

    /**
     * Stays 0 until setAppVersionCode runs. With 0, the crash-report check fails for any positive
     * configured minimum.
     */
    private long mAppVersionCode = 0;

    @Override
    public void init() {
        // The callback ignores errorCode for its decisions and acts on whatever getConfig returns
        // at the moment it runs.
        ZegoPreference.getInstance().registerCallback((seq, errorCode) -> {
            Logger.i(TAG, "ZegoPreference.onUpdate() " + "seq = " + seq + ", " + "" + "errorCode = " + errorCode);
            // 当前版本号达到后台配置的最低版本时，设置崩溃日志上传的自定义参数
            long crash_report_min_version_code_android = AppPreference.getLongValueOfConfig(AppPreference.CRASH_REPORT_MIN_VERSION_CODE_ANDROID);
            Logger.i(TAG, "onUpdate(), " + "crash_report_min_version_code_android = " + crash_report_min_version_code_android);
            // Example: with a minimum of 120, version 118 logs "too old" and version 125 sets the
            // crash keys. A minimum of 0, meaning missing or unparsable, always skips, whatever
            // the app version.
            if (crash_report_min_version_code_android != 0 && mAppVersionCode >= crash_report_min_version_code_android) {
                String crash_report_keys_android = AppPreference.getConfig(AppPreference.CRASH_REPORT_KEYS_ANDROID);
                if (crash_report_keys_android != null) {
                    ZegoUploadLogManager.setCrashReportKeys(crash_report_keys_android);
                } else {
                    Logger.i(TAG, "onUpdate(), can't get CRASH_REPORT_KEYS_ANDROID");
                }
            } else {
                Logger.i(TAG, "onUpdate(), version too old, can't upload crash log");
            }
            // Runs whatever the outcome of the crash-report branch, so the device channel setting
            // is applied on every update that carries the key.
            String device_max_channels_map_android = AppPreference.getConfig(AppPreference.DEVICE_MAX_CHANNELS_MAP_ANDROID);
            if (device_max_channels_map_android != null) {
                specialDeviceMaxChannels(device_max_channels_map_android);
            } else {
                Logger.i(TAG, "onUpdate(), can't get DEVICE_MAX_CHANNELS_MAP_ANDROID");
            }
        });

    }

    @Override
    public void clearData() {
        clearRoomData();
    }

    @Override
    public void clearCallbacks() {
        // Registering null drops the callback that init installed, so later updates no longer set
        // crash keys or max_channels.
        ZegoPreference.getInstance().registerCallback(null);
    }

    public void clearRoomData() {
        // Once this is null, the room getters fall back to "", -1, 0 and 0.
        roomPreference = null;
    }

    public void setAppVersionCode(long appVersionCode) {
        mAppVersionCode = appVersionCode;
    }

    public static final int LOG_UPLOAD = 1;
    public static final int LOG_SHARE = 2;

    /**
     * 角色信息
     */

    private RoomPreference roomPreference;

    public void setRoomPreference(RoomPreference preference) {
        this.roomPreference = preference;
    }

    private RoomPreference getRoomPreference() {
        return roomPreference;
    }

    /**
     * BUILD BITS
     */

    //是否显示注册按钮
    public boolean isRegisterAvailable() {
        // These checks pass literal masks that equal the SDKBuildBits values, so changing a
        // constant there does not change them.
        return ZegoAPPDCSDK.getInstance().testBuildControl(1);
    }

    //是否显示微信登录按钮
    public boolean isWeChatAvailable() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(4);
    }

    //是否在主页显示账号信息
    public boolean isAccountInfoDisplay() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(8);
    }

    //是否在主页显示开通企业版本按钮
    public boolean isPersonalVersionAvailable() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(16);
    }

    //是否在我的页面显示反馈入口
    public boolean isFeedBackVisible() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(32);
    }

    //是否在登录页是否开启 国家选择
    public boolean isRegionSelectVisible() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(64);
    }

    //是否支持广告
    public boolean isAdBannerSupported() {
        return ZegoAPPDCSDK.getInstance().testBuildControl(128);
    }
    
    //读取后台是否开放注册
    public int getOpenRegistry() {
        // Returns 0 both when the key is configured as 0 and when it is missing or unparsable.
        return AppPreference.getIntValueOfConfig(AppPreference.OPEN_REGISTRY);
    }


    /**
     * 房间信息
     */

    public String getRoomName() {
        // Each room getter guards against both an unset RoomPreference and a null boxed field
        // before unboxing, so none of them throws NullPointerException.
        if (getRoomPreference() == null || getRoomPreference().getRoomName() == null)
            return "";
        else {
            return getRoomPreference().getRoomName();
        }
    }

    public int getRole() {
        if (getRoomPreference() == null || getRoomPreference().getRole() == null) {
            // -1 marks "no role known". It differs from the 0 default used for company id and
            // group code.
            return -1;
        } else {
            return getRoomPreference().getRole();
        }
    }

    public int getCompanyId() {
        if (getRoomPreference() == null || getRoomPreference().getCompanyId() == null)
            return 0;
        else
            return getRoomPreference().getCompanyId();
    }

    public int getGroupCode() {
        if (getRoomPreference() == null || getRoomPreference().getGroupCode() == null) {
            return 0;
        }
        return getRoomPreference().getGroupCode();
    }

    //判断当前版本是否支持验证码登录
    public boolean isCodeLoginEnabled() {
        // Uses the named mask VERIFY_CODE_MASK (2), unlike the literal masks above.
        return ZegoAPPDCSDK.getInstance()
                .testBuildControl(AppPreference.SDKBuildBits.VERIFY_CODE_MASK);
    }

    public String getCopyrightStringEn() {
        return AppPreference.getConfig(AppPreference.COPYRIGHT_EN_STRING);
    }

    public String getCopyrightStringCh() {
        return AppPreference.getConfig(AppPreference.COPYRIGHT_CH_STRING);
    }

    public String getServiceProtocolLink() {
        return AppPreference.getConfig(AppPreference.SERVICE_PROTOCOL_LINK);
    }

    public String getPrvacyPolicyLink() {
        return AppPreference.getConfig(AppPreference.PRIVACY_POLICY_LINK);
    }

    public String getPriceLink() {
        return AppPreference.getConfig(AppPreference.GALTALIN_PRICE_LINK);
    }

    public String getPurchaseQuestionLink() {
        return AppPreference.getConfig(AppPreference.PURCHASE_QUESTION_LINK);
    }

    public String getApplyEnterPriseTrialVersionLink() {
        return AppPreference.getConfig(AppPreference.APPLY_ENTERPRISE_TRAIL_VERSION_LINK);
    }

    /**
     * 手动更新接口
     */
    public void update() {
        Logger.i(TAG, "update called: ");
        ZegoPreference.getInstance().update();
    }

    /**
     * 展示模式, true为充满（可能有上下视频被裁减），false为全屏（可能有黑边）
     */
    public void setVideoFillMode(boolean fullScreen) {
        SharedPreferencesUtil.setVideoFill(fullScreen);
    }

    public boolean isVideoFillMode() {
        return SharedPreferencesUtil.isVideoFill();
    }

    public int getVideoFillMode() {
        // Integer form of the stored flag: 1 for fill mode, 0 for full-screen mode.
        return isVideoFillMode() ? 1 : 0;
    }

    public boolean isPhoneSearchSupport() {
        AppDcSdkConfig sdkAppDcSdkConfig = ZegoAPPDCSdkManager.getInstance().getAppDcSdkConfig();
        // Defaults to showing phone search when no APPDC config has been loaded. Otherwise it
        // shows only when show_company_cell_phone is nonzero.
        return sdkAppDcSdkConfig == null || sdkAppDcSdkConfig.getShow_company_cell_phone() != 0;
    }


    /**
     * 获取头部广告栏
     */
    public AdBannerBean getHeadBanner() {
        // Any failure in reading, parsing or converting is caught and returns null. If the JSON
        // lacks "head_banner", Gson converts the null element to a null result.
        try {
            if (advertiseJsonObject == null) {
                String advertise = AppPreference.getConfig(AppPreference.ADVERTISING);
                Logger.i(TAG, "getHeadBanner,advertise: " + advertise);
                JsonObject jsonObject = JsonParser.parseString(advertise).getAsJsonObject();
                advertiseJsonObject = jsonObject;
            }
            JsonElement head_banner = advertiseJsonObject.get("head_banner");
            return ZegoSdkManager.gson.fromJson(head_banner, AdBannerBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 个人账户的广告栏
     */
    public AdBannerBean getAccountBanner() {
        try {
            if (advertiseJsonObject == null) {
                String advertise = AppPreference.getConfig(AppPreference.ADVERTISING);
                Logger.i(TAG, "getHeadBanner,advertise: " + advertise);
                JsonObject jsonObject = JsonParser.parseString(advertise).getAsJsonObject();
                advertiseJsonObject = jsonObject;
            }
            // Reads the same cached advertising object as getHeadBanner, under the
            // "account_banner" key.
            JsonElement head_banner = advertiseJsonObject.get("account_banner");
            return ZegoSdkManager.gson.fromJson(head_banner, AdBannerBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: "ABC:20;XYZ:60" splits into two entries. "XYZ:60" is skipped because 60 is out of
     * range. If the current device tag equals "abc" ignoring case, the SDK gets "max_channels=20".
     * The loop stops at the first matching valid entry, so a later duplicate for the same device
     * is ignored.
     */
    private void specialDeviceMaxChannels(String deviceMaxChannelsMapString) {
        Logger.i(TAG, "specialDeviceMaxChannels map string: " + deviceMaxChannelsMapString);
        String currentDeviceTag = ZegoUtils.getCurrentDeviceTag();
        Logger.i(TAG, "specialDeviceMaxChannels currentDeviceTag: " + currentDeviceTag);
        String[] configStrings = deviceMaxChannelsMapString.split(";");
        // A string made only of separators, such as ";;", splits into an empty array and ends
        // here.
        if (configStrings == null || configStrings.length == 0) {
            Logger.i(TAG, "specialDeviceMaxChannels split map string fail");
            return;
        }
        for (String configString : configStrings) {
            // Leading or doubled separators produce empty entries; for example, ";A:20" yields ""
            // first.
            if (configString.length() == 0) {
                continue;
            }
            // Limit 2 keeps further colons in the count part, so "A:2:0" gives count "2:0", which
            // fails to parse and is skipped. An entry with no colon yields one element and is
            // skipped.
            String[] splitElements = configString.split(":", 2);
            if (splitElements == null || splitElements.length != 2) {
                continue;
            }
            String device = splitElements[0];
            int maxChannels;
            try {
                maxChannels = Integer.parseInt(splitElements[1]);
                // Only counts from 10 to 50 inclusive are accepted. Out-of-range values are logged
                // and skipped like unparsable ones.
                if (maxChannels < 10 || maxChannels > 50) {
                    Logger.i(TAG, "specialDeviceMaxChannels config invalid, configString: " + configString);
                    continue;
                }
            } catch (NumberFormatException e) {
                Logger.i(TAG, "specialDeviceMaxChannels config invalid, configString: " + configString);
                continue;
            }
            // 找到当前配置，设置当前max_channels
            if (device.equalsIgnoreCase(currentDeviceTag)) {
                // Locale.ROOT keeps the number in ASCII digits whatever the device locale is.
                ZegoSDK.getInstance().setConfig(String.format(Locale.ROOT, "max_channels=%d", maxChannels));
                Logger.i(TAG, String.format(Locale.getDefault(), "specialDeviceMaxChannels config apply, " +
                        "device:%s maxChannels:%d", currentDeviceTag, maxChannels));
                break;
            }
        }
    }

    /**
     * Picks the first tier whose pixel threshold the frame area reaches. Only the product counts,
     * so orientation does not matter. Examples: 1280x720 = 921600 gives 1536000, and 1000x700 =
     * 700000, which lies between 720x720 and 1024x768, gives 1024000. Anything below 320x180 =
     * 57600 pixels gets 153600.
     */
    public static int calcVideoPublishBitrate(int width, int height) {
        int pixels = width * height;
        if (pixels >= (1920 * 1080)) {
            return 2560000;
        } else if (pixels >= (1280 * 720)) {
            return 1536000;
        } else if (pixels >= (1024 * 768)) {
            return 1228800;
        } else if (pixels >= (720 * 720)) {
            return 1024000;
        } else if (pixels >= (480 * 480)) {
            return 614400;
        } else if (pixels >= (480 * 320)) {
            return 460800;
        } else if (pixels >= (320 * 180)) {
            return 307200;
        } else {
            return 153600;
        }
    }
}
