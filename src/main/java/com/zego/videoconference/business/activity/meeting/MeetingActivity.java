/*
 * Full-screen meeting screen that hosts MeetingFragment and builds a MeetingPresenter around it.
 * In onCreate it restarts the app if AppDc is not initialised, and finishes if the user is outside
 * the room; otherwise it posts an in-meeting notification and re-posts it on screen-off. Immersive
 * mode is reapplied through HideHandler 300 ms after the window gains focus or after a layout
 * change, except while the keyboard takes more than 15% of the screen. Lifecycle hooks pause and
 * resume the camera and show the share float window while stopped. Organisation changes fetch
 * fresh account data, may force the user out of the room, and update the cached account and
 * analytics properties.
 */
package com.zego.videoconference.business.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zego.videoconference.R;
import com.zego.videoconference.application.AppSetting;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.utils.ActivityUtil;
import com.zego.videoconference.utils.NotificationUtils;
import com.zego.videoconference.widget.dialog.ZegoAlertDialog;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.analytics.ZegoAnalytics;
import com.zego.zegosdk.bean.AccountInfo;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.person.ZegoPersonManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

import java.lang.ref.WeakReference;

public class MeetingActivity extends BaseActivity {

    public static final String SRC_ACTIVITY = "src_activity";
    private static final int REQUEST_CODE_FOR_CHOOSE_FILE = 10002;
    private static final int REQUEST_CODE_FOR_CHOOSE_PICTURE = 10004;

    private static final String TAG = "MeetingActivity";
    private MeetingFragment mMeetingFragment;
    private MeetingPresenter mPresenter;

    /**
     * Written by onWindowFocusChanged and read by the layout listener, so immersive mode is only
     * reapplied while the window has focus.
     */
    boolean mHasFocus = false;
    private FrameLayout fragment_content;
    private HideHandler mHideHandler;
    private MyOnGlobalLayoutListener myOnGlobalLayoutListener;

    /**
     * Ensures registerReceiver and unregisterReceiver are each called at most once per activity
     * instance.
     */
    private boolean isRegisterScreenLocker = false;
    private ScreenLockReceiver mScreenLockReceiver = new ScreenLockReceiver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //If AppDC failed to init, reboot everything from scratch
        if (!ZegoApiManager.getInstance().isAppDcInit()) {
            Logger.e(TAG, "onCreate()  AppDc not init ");
            // The return skips all remaining setup, leaving the fragment, presenter and handlers
            // unset.
            ZegoAndroidUtils.killSelfAndRestart(this, SplashActivity.class);
            return;
        }
        mHideHandler = new HideHandler(this);
        // Removes the window background so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.conference_activity);
        fragment_content = findViewById(R.id.fragment_content);
        // Assigns the tips field used by BaseActivity, which enables the top banner on this
        // screen.
        tips = findViewById(R.id.room_top_toast);
        initFragment();
        myOnGlobalLayoutListener = new MyOnGlobalLayoutListener();
        addGlobalListener();
        ZegoPersonManager.getInstance().setORgChangeCallback(this);
        Logger.i(TAG, "onCreate， show notification");
        // The screen only stays open while the room state is something other than OUTSIDE_ROOM;
        // otherwise the notification is cancelled and the activity finishes.
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            Logger.w(TAG, "user is in the meeting");
            NotificationUtils.addInMeetingNotification(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            if (!isRegisterScreenLocker) {
                isRegisterScreenLocker = true;
                registerReceiver(mScreenLockReceiver, filter);
            }
        } else {
            NotificationUtils.cancelInMeetingNotification(this);
            finish();
        }
    }

    /**
     * Leaves the room on both the presenter and the fragment; the activity itself is not finished
     * here.
     */
    public void setAccountMultiLogin() {
        mPresenter.leaveRoom();
        mMeetingFragment.leaveRoom();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "onNewIntent() called with: intent = [" + intent + "]");
        // The activity can be brought back after the meeting has ended, in which case it closes
        // instead of showing a stale room.
        if (ZegoRoomManager.getInstance().getRoomState() == ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            Logger.w(TAG, "user is not in the meeting");
            NotificationUtils.cancelInMeetingNotification(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the fragment's leave dialog decides.
        if (mMeetingFragment != null) {
            mMeetingFragment.showLeaveRoomDialog();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Removing the pending message first keeps at most one hide request queued; the 300 ms
        // delay applies the flags after focus has settled.
        if (hasFocus) {
            mHasFocus = true;
            mHideHandler.removeMessages(0);
            mHideHandler.sendEmptyMessageDelayed(0, 300);
        } else {
            mHasFocus = false;
            mHideHandler.removeMessages(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        //当SDK还没初始化时调用resume接口需要注意
        ZegoDeviceManager.getInstance().resumeCamera();
        // Set again on every resume so this activity receives org-change callbacks after another
        // screen has set itself as the target.
        ZegoPersonManager.getInstance().setORgChangeCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is paused on every pause unless the capture status is exactly 1.
        if (ZegoRoomManager.getInstance().getCaptureStatus() != 1) {
            ZegoDeviceManager.getInstance().pauseCamera();
        }
        // Only on a real exit is the presenter unregistered and nulled; onOrgChangeResult checks
        // for that null before using it.
        if (isFinishing() || isDestroyed()) {
            mPresenter.unRegisterCallback();
            mPresenter = null;
            mMeetingFragment.disMissShareFloatWindow();
        }
        Logger.i(TAG, "onPause,isFinishing() || isDestroyed(): " + (isFinishing() || isDestroyed()));
    }

    @Override
    protected void onStop() {
        // With a capture status of 2 or more, the share float window stays visible while this
        // screen is in the background; onStart removes it again.
        if (ZegoRoomManager.getInstance().getCaptureStatus() >= 2) {
            mMeetingFragment.showShareFloatWindow();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        mMeetingFragment.disMissShareFloatWindow();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeGlobalListener();
        // Clears the shared ConferenceData singleton so its contents do not carry over once this
        // screen is destroyed.
        ConferenceData.INSTANCE.clear();
        Logger.i(TAG, "onDestroy， cancel notification");
        NotificationUtils.cancelInMeetingNotification(this);
        if (isRegisterScreenLocker) {
            isRegisterScreenLocker = false;
            // Guarded by the flag because unregistering a receiver that was never registered
            // throws IllegalArgumentException.
            unregisterReceiver(mScreenLockReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(TAG, "onActivityResult()  : requestCode = " + requestCode +
                ", resultCode = " + resultCode + ", data = " + data);
    }

    /**
     * After a configuration change the fragment manager restores MeetingFragment under its tag, so
     * the existing fragment is reused rather than added twice. A new presenter is always built
     * around it.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 初始化会议界面
        String tag = MeetingFragment.class.getSimpleName();
        mMeetingFragment = (MeetingFragment) fragmentManager.findFragmentByTag(tag);
        if (mMeetingFragment == null) {
            // 创建fragment
            mMeetingFragment = MeetingFragment.newInstance();
            // 将fragment加载上Activity中
            ActivityUtil.addFragmentToActivity(
                    fragmentManager, mMeetingFragment, R.id.fragment_content, tag);
        }
        mPresenter = new MeetingPresenter(mMeetingFragment);
    }


    public void onTimeRunOut() {
        if (mMeetingFragment != null) {
            mMeetingFragment.showTimeEndDialog();
        }
    }

    /**
     * Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe reveal them briefly, and
     * the system may show them again, hence the repeated calls from HideHandler.
     */
    private void hideBottomUIMenu() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep a destroyed activity
     * alive; any message, whatever its what value, reapplies the flags if the activity still
     * exists.
     */
    private static class HideHandler extends Handler {

        private final WeakReference<MeetingActivity> mActivity;


        HideHandler(MeetingActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingActivity activity = mActivity.get();
            if (activity != null) {
                activity.hideBottomUIMenu();
            }
        }
    }

    private void addGlobalListener() {
        fragment_content.getViewTreeObserver().addOnGlobalLayoutListener(myOnGlobalLayoutListener);
    }

    private void removeGlobalListener() {
        fragment_content.getViewTreeObserver().removeOnGlobalLayoutListener(myOnGlobalLayoutListener);
    }

    /**
     * Reapplies immersive mode after layout changes unless the soft keyboard appears to be open.
     */
    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            fragment_content.getWindowVisibleDisplayFrame(r);
            int screenHeight = fragment_content.getRootView().getHeight();
            // Example: a root height of 2000 and a visible frame bottom of 1200 give a difference
            // of 800. That exceeds 300 (15%), so it counts as the keyboard and any pending hide is
            // cancelled, leaving the bars alone while typing.
            int heightDiff = screenHeight - r.bottom;
            // 高度差超过屏幕高度的15%时视为键盘弹出
            if (heightDiff > screenHeight * 0.15) {
                mHideHandler.removeMessages(0);
            } else {
                if (mHasFocus) {
                    mHideHandler.removeMessages(0);
                    mHideHandler.sendEmptyMessageDelayed(0, 300);
                }
            }
        }
    }

    @Override
    public void showTopTips(String tip) {
        super.showTopTips(tip);
        // The same view also shows warnings, which add an icon, so plain tips clear it.
        tips.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void showTopWarning(String tip) {
        super.showTopWarning(tip);
        Drawable drawable = getResources().getDrawable(R.drawable.room_top_toast_warning);
        // setCompoundDrawables draws using the drawable's bounds, which must be set explicitly,
        // here to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tips.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's language setting so resources load in the chosen
        // language.
        super.attachBaseContext(AppSetting.INSTANCE.createLanguageContext(newBase));
    }

    @Override
    public void onOrgChanged(int orgStatus) {
        ZegoPersonManager.getInstance().getSelfInformation((msgId, errorCode, accountInfo) -> {
            if (errorCode == 0) {
                String tenantName;
                if (orgStatus == 1) {
                    AccountInfo currentAccountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
                    tenantName = currentAccountInfo.getCompanyName();
                } else {
                    tenantName = accountInfo.companyName();
                }
                onOrgChangeResult(orgStatus, tenantName);
                ZegoEntryManager.getInstance().getCurrentAccountInfo().update(accountInfo);
            } else if (orgStatus == 8 ||
                    orgStatus == 1) {
                AccountInfo currentAccountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
                currentAccountInfo.setOrgStatus(orgStatus);
                currentAccountInfo.setCompanyId(0L);
                currentAccountInfo.setCompanyName("");

            }
            AccountInfo currentAccountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
            String version = currentAccountInfo.getAnalyticsVersionName();
            ZegoAnalytics.registerSuperProperties("version", version);
            ZegoAnalytics.profileSet("version", version);
            String companyId = String.valueOf(currentAccountInfo.getCompanyId());
            ZegoAnalytics.profileSet("company_id", companyId);

        });
    }

    private void onOrgChangeResult(int orgStatus, String tenantName) {

        // Kick-out leaves the room on both presenter and fragment. It then shows the kick-off
        // dialog 500 ms later on whatever activity the application reports as current. Other
        // statuses only inform the fragment.
        if (needKickOut(orgStatus)) {
            //leave room
            if (mPresenter != null) {
                mPresenter.leaveRoom();
            }
            mMeetingFragment.leaveRoom();

            new Handler(Looper.getMainLooper()).postDelayed(() -> ZegoAlertDialog.showKickOffDialog((AppCompatActivity) VideoConferenceApplication.getAppApplication().getCurrentActivity(), tenantName), 500);

        } else {
            mMeetingFragment.setOrgHasChange(true, orgStatus, tenantName);
        }

        // Statuses 8 and 1 detach the cached account from its company by setting id 0 and an empty
        // name.
        if (orgStatus == 8 ||
                orgStatus == 1) {
            //clear accountinfo of company
            AccountInfo currentAccountInfo = ZegoEntryManager.getInstance().getCurrentAccountInfo();
            currentAccountInfo.setOrgStatus(orgStatus);
            currentAccountInfo.setCompanyId(0L);
            currentAccountInfo.setCompanyName("");

        }

    }

    /**
     * True only for status 1 when the personal version is unavailable, so the user has nowhere to
     * stay in the meeting.
     */
    public boolean needKickOut(int orgStatus) {
        return orgStatus == 1 &&
                !ZegoPreferenceManager.getInstance().isPersonalVersionAvailable();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mMeetingFragment != null) {
            // Forwarded so the fragment can react to memory pressure; it is skipped if the
            // fragment was never created.
            mMeetingFragment.onActivityTrimMemory(level);
        }
    }

    /**
     * Registered only while in a room; on screen-off it posts the in-meeting notification again.
     */
    private class ScreenLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger.i(TAG, "on screen off");
                NotificationUtils.addInMeetingNotification(MeetingActivity.this);
            }
        }
    }


}
