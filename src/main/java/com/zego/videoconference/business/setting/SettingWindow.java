/*
 * Drawer panel for the local user's devices: camera, microphone, speaker output and camera
 * switching. Camera and microphone clicks are debounced. They request the opposite of the row's
 * current selected state through ZegoUserManager, after checking the runtime permission. The rows'
 * selected state is not set on click; it is set only when ZegoUserManager reports a change for the
 * local user. That requires registerCallback, paired with unRegisterCallback. The speaker row
 * updates immediately through ZegoRoomManager. updateViews re-syncs the speaker and, for
 * attendees, shows or hides the camera and microphone rows.
 */
package com.zego.videoconference.business.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;

public class SettingWindow extends LinearLayout implements View.OnClickListener, IUserCallback {

    private static final String TAG = "SettingWindow";

    private TextView tvMicroPhone;

    private TextView tvCamera;

    private TextView tvSpeaker;

    private TextView tvSwitchCamera;

    private SettingWindowListener mSettingWindowListener;
    /**
     * These debounce timestamps start at 0, so the first click always passes the elapsed-time
     * check.
     */
    long lastMicClickedTime;
    long lastCameraClickedTime;
    long lastSwitchTime;

    public void setLogoutListener(SettingWindowListener logoutListener) {
        this.mSettingWindowListener = logoutListener;
    }

    public SettingWindow(Context context) {
        this(context, null);
    }

    public SettingWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.drawer_setting_content, this);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.setting_close_imageview)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llDrawerSetting)).setOnClickListener(this);

        tvCamera = (TextView) findViewById(R.id.tvCamera);
        tvCamera.setOnClickListener(this); //摄像头开关


        tvMicroPhone = (TextView) findViewById(R.id.tvMicroPhone);
        tvMicroPhone.setOnClickListener(this);

        tvSpeaker = (TextView) findViewById(R.id.tvSpeaker);
        tvSpeaker.setOnClickListener(this);
        // For the speaker row, selected means sound is on. That is the assumed starting state
        // until updateViews or setRoomMute changes it.
        tvSpeaker.setSelected(true);


        tvSwitchCamera = (TextView) findViewById(R.id.tvSwitchCamera);
        tvSwitchCamera.setOnClickListener(this);
    }

    /**
     * @param v 仅允许在主线程中调用
     */
    @Override
    public void onClick(View v) {
        boolean isFrontCamera = false;
        switch (v.getId()) {
            case R.id.tvCamera:// 摄像头
                long cameraClickTime = System.currentTimeMillis();
                // Clicks within 500 ms of the last accepted click are ignored. For example, a
                // click at t+300 after one at t is dropped, and one at t+600 goes through. Only
                // accepted clicks move the timestamp.
                if (cameraClickTime - lastCameraClickedTime > 500) {
                    // The boolean result is ignored here. When permission is missing, the listener
                    // has already been asked to request it.
                    setCameraEnable(ZegoUserManager.getInstance().getUserModel().getUserId(), !v.isSelected());
                    lastCameraClickedTime = cameraClickTime;
                }
                break;

            case R.id.llDrawerSetting:
            case R.id.setting_close_imageview:
                onClosed();
                break;

            case R.id.tvMicroPhone:// 麦克风
                long micClickTime = System.currentTimeMillis();
                if (micClickTime - lastMicClickedTime > 500) {
                    setMicEnable(ZegoUserManager.getInstance().getUserModel().getUserId(), !v.isSelected());
                    lastMicClickedTime = micClickTime;
                }
                break;

            case R.id.tvSpeaker:
                // Because selected means on, clicking while on passes true and mutes. setRoomMute
                // then clears the selection, so the toast below reads the new state and shows
                // speaker_off.
                setRoomMute(v.isSelected());
                ToastUtils.showTopToast(getContext(), v.isSelected() ? R.string.speaker_on : R.string.speaker_off);
                break;
            case R.id.tvSwitchCamera:
                long switchClickTime = System.currentTimeMillis();
                // Camera switching uses a longer 800 ms window than the camera and microphone
                // toggles.
                if (switchClickTime - lastSwitchTime > 800) {
                    int ret = ZegoDeviceManager.getInstance().switchCamera();
                    // A result of -1 skips the toast and leaves lastSwitchTime unchanged, so the
                    // user can retry at once. A result of 1 means front camera, and any other
                    // value is reported as back.
                    if (ret == -1) {
                        break;
                    }
                    if (ret == 1) {
                        isFrontCamera = true;
                    }
                    ToastUtils.showTopToast(getContext(), isFrontCamera ? R.string.current_front_camera : R.string.current_back_camera);
                    lastSwitchTime = switchClickTime;
                }

                break;

            default:
                break;
        }
    }

    public void onClosed() {
        if (mSettingWindowListener != null) {
            mSettingWindowListener.onHideClicked();
        }
    }

    /**
     * 设置麦克风开关
     *
     * @return false->有权限问题需要处理，true->无权限问题
     */
    public boolean setMicEnable(String userId, boolean enabled) {
        // Permission is checked only when turning the microphone on, so turning it off always
        // proceeds. Below Android M, permissions are granted at install time and no runtime check
        // is made.
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = PermissionChecker.checkSelfPermission(VideoConferenceApplication.getAppContext(),
                        Manifest.permission.RECORD_AUDIO);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (mSettingWindowListener != null) {
                        mSettingWindowListener.requestAudioPermission();
                    }
                    // The microphone is not enabled in this case. The caller must try again after
                    // the permission is granted.
                    return false;
                }
            }
        }
        ZegoUserManager.getInstance().enableMic(userId, enabled);
        return true;
    }

    /**
     * 设置摄像头开关
     *
     * @return false->有权限问题需要处理，true->无权限问题
     */
    public boolean setCameraEnable(String userId, boolean enabled) {
        // Mirrors setMicEnable, using the CAMERA permission and requestVideoPermission.
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int pres = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA);
                if (pres != PackageManager.PERMISSION_GRANTED) {
                    if (mSettingWindowListener != null) {
                        mSettingWindowListener.requestVideoPermission();
                    }
                    return false;
                }
            }
        }
        ZegoUserManager.getInstance().enableCamera(userId, enabled);
        return true;
    }

    /**
     * 注册回调
     */
    public void registerCallback() {
        // Without this registration, onMicChanged and onCameraChanged never run, and the camera
        // and microphone rows never change their selected state.
        ZegoUserManager.getInstance().registerUserCallback(this);
    }

    /**
     * 取消注册回调
     */
    public void unRegisterCallback() {
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
    }

    /**
     * 设置静音
     *
     * @param mute 静音
     */
    public void setRoomMute(boolean mute) {
        // For example, mute=true closes room audio and clears the speaker selection, so the row
        // shows off.
        ZegoRoomManager.getInstance().closeRoomVoice(mute);
        tvSpeaker.setSelected(!mute);
    }

    /**
     * 更新view
     */
    public void updateViews() {
        // The speaker state is read back from ZegoRoomManager. Row visibility is changed only for
        // the attendee role; for other roles the camera and microphone rows keep whatever
        // visibility they already have.
        Logger.printLog(TAG, "updateViews,ZegoPreferenceManager.getInstance().isCameraControlEnabled(): " + ZegoPreferenceManager.getInstance().isCameraControlEnabled());
        // The speaker may have been muted elsewhere (the device popup); selected means on.
        tvSpeaker.setSelected(!ZegoRoomManager.getInstance().isMute());
        //更新管理权限
        if (ZegoUserManager.getInstance().getUserModel().getRole() == UserModel.ROLE_ATTENDEE) {
            //更新摄像头开关是否展示
            if (ZegoPreferenceManager.getInstance().isCameraControlEnabled()) {
                tvCamera.setVisibility(View.VISIBLE);
            } else {
                tvCamera.setVisibility(View.GONE);
            }
            //更新麦克风开关是否显示
            if (ZegoPreferenceManager.getInstance().isMicControlEnabled()) {
                tvMicroPhone.setVisibility(View.VISIBLE);
            } else {
                tvMicroPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only microphone and camera events for the local user affect this panel, so this callback and
     * the other empty ones do nothing.
     */
    @Override
    public void onUserEnterRoom(UserModel user, boolean isUpdate) {

    }

    @Override
    public void onUserExitRoom(String userId, String userName) {

    }

    @Override
    public void onMicChanged(String userId, boolean enabled, boolean flag) {
        Logger.printLog(TAG, "onMicChanged() userId = " + userId);
        // Events for other users are ignored. The selected state then mirrors the confirmed device
        // state, not the click.
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            tvMicroPhone.setSelected(enabled);
        }
    }

    @Override
    public void onCameraChanged(String userId, boolean enabled, boolean flag) {
        Logger.printLog(TAG, "enable:" + enabled);
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            tvCamera.setSelected(enabled);
        }
    }

    @Override
    public void onSpeakerChanged(String userId, boolean enabled) {
    }

    @Override
    public void onPermissionChanged(String userId, long permission) {

    }

    /**
     * Implemented by the host to close the drawer and to run permission requests when enabling the
     * camera or microphone is blocked.
     */
    public interface SettingWindowListener {
        public void onHideClicked();

        void requestAudioPermission();

        void requestVideoPermission();
    }

}
