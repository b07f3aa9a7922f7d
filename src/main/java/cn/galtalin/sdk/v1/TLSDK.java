package cn.galtalin.sdk.v1;

import android.content.Context;

import cn.galtalin.sdk.v0.ZLSDK;

/**
 * Entry of the meeting API: init with a TLInitConfig, then use the three services and the
 * meeting settings. The services' constructors are package-private, so they are handed out here,
 * one of each.
 */
public final class TLSDK {

    private static TLAuthenticationService sAuthenticationService;
    private static TLPreMeetingService sPreMeetingService;
    private static TLInMeetingService sInMeetingService;
    private static TLMeetingSettings sMeetingSettings;

    private TLSDK() {
    }

    /**
     * Starts the SDK; the callback gets a TLError code once it is ready for the services.
     */
    public static void init(Context context, TLInitConfig initConfig, ITLInitCallback callback) {
        ZLSDK.init(context, initConfig.toZLInitConfig(), errorCode -> callback.onInit(TLError.getErrorMap(errorCode)));
    }

    public static synchronized TLAuthenticationService getAuthenticationService() {
        if (sAuthenticationService == null) {
            sAuthenticationService = new TLAuthenticationService();
        }
        return sAuthenticationService;
    }

    public static synchronized TLPreMeetingService getPreMeetingService() {
        if (sPreMeetingService == null) {
            sPreMeetingService = new TLPreMeetingService();
        }
        return sPreMeetingService;
    }

    public static synchronized TLInMeetingService getInMeetingService() {
        if (sInMeetingService == null) {
            sInMeetingService = new TLInMeetingService();
        }
        return sInMeetingService;
    }

    public static synchronized TLMeetingSettings getMeetingSettings() {
        if (sMeetingSettings == null) {
            sMeetingSettings = new TLMeetingSettings();
        }
        return sMeetingSettings;
    }

    /**
     * SDK 初始化结果回调
     */
    public interface ITLInitCallback {
        /**
         * @param errorCode 错误码 {@link TLError}
         */
        void onInit(int errorCode);
    }
}
