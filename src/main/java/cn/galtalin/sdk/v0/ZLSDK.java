package cn.galtalin.sdk.v0;

import android.content.Context;

import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.zegosdk.Logger.Logger;

/**
 * Entry of the layer under the meeting API: starts with the app's SDK stack and holds the account
 * and meeting managers.
 */
public final class ZLSDK {

    private static final String TAG = "ZLSDK";

    private static final ZLAccountManager sAccountManager = new ZLAccountManager();
    private static final ZLMeetingManager sMeetingManager = new ZLMeetingManager();

    private ZLSDK() {
    }

    /**
     * The app's process starts the SDK stack itself: VideoConferenceApplication.onCreate runs the
     * start chain (ZegoApiManager.initSdk, then initAppDcSdk). init waits for that chain and tells
     * the callback the AppDC init's code (at once when it has already answered). The chain keeps
     * its own app key and folders; the config is only logged.
     */
    public static void init(Context context, ZLInitConfig config, ZLInitCallback callback) {
        Logger.printLog(TAG, "init() called with: appID = [" + config.appID + "], appName = [" + config.appName
                + "], domain = [" + config.domain + "], dataFolder = [" + config.dataFolder + "], logFolder = [" + config.logFolder + "]");
        ((VideoConferenceApplication) context.getApplicationContext()).waitAppDcInit(callback::onInit);
    }

    public static ZLAccountManager getAccountManager() {
        return sAccountManager;
    }

    public static ZLMeetingManager getMeetingManager() {
        return sMeetingManager;
    }

    public interface ZLInitCallback {
        void onInit(int errorCode);
    }
}
