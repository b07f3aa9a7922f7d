package com.zego.videoconference.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zego.appdc.IZegoAPPDCSDKCallback;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's process: starts the SDK stack (ZegoApiManager.initSdk, then initAppDcSdk) and keeps
 * the screen in front for the managers that show dialogs or tips on it.
 */
public class VideoConferenceApplication extends Application {

    private static final String TAG = "VideoConferenceApplication";

    private static VideoConferenceApplication sApplication;

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    private boolean appDcInitDone;
    private int appDcInitError;
    private final List<AppDcInitListener> appDcInitWaiters = new ArrayList<>();

    /**
     * Told once the AppDC init has answered, with its error code (0 on success).
     */
    public interface AppDcInitListener {
        void onAppDcInit(int errorCode);
    }

    public static VideoConferenceApplication getAppApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());

        ZegoApiManager.getInstance().initSdk(this);
        ZegoApiManager.getInstance().initAppDcSdk(new IZegoAPPDCSDKCallback() {
            @Override
            public void onInit(int errorCode) {
                Logger.printLog(TAG, "onInit() called with: errorCode = [" + errorCode + "]");
                appDcInitDone = true;
                appDcInitError = errorCode;
                List<AppDcInitListener> waiters = new ArrayList<>(appDcInitWaiters);
                appDcInitWaiters.clear();
                for (AppDcInitListener waiter : waiters) {
                    waiter.onAppDcInit(errorCode);
                }
            }

            @Override
            public void onAppError(int errorCode, String errorMessage) {
            }

            @Override
            public void onSynchronizeHierarchy() {
            }

            @Override
            public void onSynchronizeMember() {
            }

            @Override
            public void onSynchronizeShareFile() {
            }
        });
    }

    /**
     * Tells the listener once the AppDC init has answered: at once if it already has.
     */
    public void waitAppDcInit(AppDcInitListener listener) {
        if (appDcInitDone) {
            listener.onAppDcInit(appDcInitError);
        } else {
            appDcInitWaiters.add(listener);
        }
    }

    /**
     * The screen in front (the last one created or resumed that is not yet destroyed), or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Rooms are entered with the token the account service hands out when a meeting is
     * attended (ZegoRoomManager.saveEnterRoomInfo(token, action)), not with a LoginInfo.
     */
    public boolean loginWithWebView() {
        return true;
    }

    /**
     * Closes every screen, then logs out and releases the SDKs and ends the process.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        ZegoApiManager.getInstance().exitApp();
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (currentActivity == activity) {
                currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            }
        }
    }
}
