/*
 * Shows the local user's camera, microphone and speaker toggles plus a camera-switch button, and
 * turns taps on them into calls on the user, room and device managers. Camera and microphone taps
 * go through a 500 ms debounce, then the room's operate check, then a runtime permission check.
 * They ask the user manager to change state, and the icons follow only when that manager reports
 * back through onCameraChanged or onMicChanged for the self user. The speaker changes its icon and
 * room audio directly. init() must run after construction to seed the icons and register for user
 * events, and unRegisterCallback() undoes that registration.
 */
package com.zego.videoconference.business.toolbar.avdevicewindow;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zego.videoconference.R;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ToastUtils;

public class AvDevicesWindow extends LinearLayout implements View.OnClickListener, IUserCallback {
    private static final String TAG = "AvDevicesWindow";

    private LinearLayout mCameraLayout;
    private ImageView mCameraImg;
    private TextView mCameraTv;
    private LinearLayout mMicLayout;
    private ImageView mMicImg;
    private TextView mMicTv;
    private LinearLayout mSpeakerLayout;
    private ImageView mSpeakerImg;
    private TextView mSpeakerTv;
    private LinearLayout mCameraSelectorLayout;
    /**
     * Both colours are read once in the constructor, and every set*Selected method picks one of
     * them, so selected and unselected text always use these two values.
     */
    private int mSelectedTvColor;
    private int mUnSelectedTvColor;
    private AvDeviceListener mAvDeviceListener;

    /**
     * Each button has its own last-accepted click time, in milliseconds. The fields start at 0, so
     * the first click on each button always passes the 500 ms check.
     */
    private long mLastMicClickedTime;
    private long mLastCameraClickedTime;
    private long mLastSpeakerClickedTime;
    private long mLastSwitchTime;

    public void setAvDeviceListener(AvDeviceListener listener) {
        mAvDeviceListener = listener;
    }

    /**
     * These public setters let a caller that learns the new state elsewhere update the icon. They
     * only change the visuals and call no manager.
     */
    public void setCameraEnable(boolean enable) {
        setCameraSelected(enable);
    }

    public void setMicEnable(boolean enable) {
        setMicSelected(enable);
    }

    /**
     * The window only asks for the permission and keeps no pending request. After a grant, the
     * user has to tap the button again to turn the device on.
     */
    public interface AvDeviceListener {
        void requestVideoPermission();

        void requestAudioPermission();
    }

    public AvDevicesWindow(Context context) {
        this(context, null);
    }

    public AvDevicesWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvDevicesWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.av_devices_window, this);
        mCameraLayout = findViewById(R.id.av_devices_camera_layout);
        mCameraImg = findViewById(R.id.av_devices_camera_img);
        mCameraTv = findViewById(R.id.av_devices_camera_tv);
        mMicLayout = findViewById(R.id.av_devices_mic_layout);
        mMicImg = findViewById(R.id.av_devices_mic_img);
        mMicTv = findViewById(R.id.av_devices_mic_tv);
        mSpeakerLayout = findViewById(R.id.av_devices_speaker_layout);
        mSpeakerImg = findViewById(R.id.av_devices_speaker_img);
        mSpeakerTv = findViewById(R.id.av_devices_speaker_tv);
        mCameraSelectorLayout = findViewById(R.id.av_devices_switch_camera_layout);

        mCameraLayout.setOnClickListener(this);
        mMicLayout.setOnClickListener(this);
        mSpeakerLayout.setOnClickListener(this);
        mCameraSelectorLayout.setOnClickListener(this);

        mSelectedTvColor = getResources().getColor(R.color.av_devices_text_color_selected);
        mUnSelectedTvColor = getResources().getColor(R.color.av_devices_text_color_unselected);
    }

    /**
     * Copies the current self-user and room state into the icons and the dimming, then registers
     * for user events. Later changes arrive through the callbacks.
     */
    public void init() {
        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        setCameraSelected(userModel.isCameraEnable());
        setMicSelected(userModel.isMicEnable());
        // A selected speaker means room audio is not muted, so the mute flag is inverted here and
        // in the speaker click handler.
        setSpeakerSelected(!ZegoRoomManager.getInstance().isMute());
        onRoomLockStateChanged(ZegoRoomManager.getInstance().isDeviceLock());
        registerCallback();
    }

    public void registerCallback() {
        ZegoUserManager.getInstance().registerUserCallback(this);
    }

    /**
     * Pairs with registerCallback, which init calls. Without it the user manager keeps a reference
     * to this view.
     */
    public void unRegisterCallback() {
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
    }

    private void setCameraSelected(boolean selected) {
        mCameraImg.setSelected(selected);
        mCameraTv.setTextColor(selected ? mSelectedTvColor : mUnSelectedTvColor);
    }

    private void setMicSelected(boolean selected) {
        mMicImg.setSelected(selected);
        mMicTv.setTextColor(selected ? mSelectedTvColor : mUnSelectedTvColor);
    }

    private void setSpeakerSelected(boolean selected) {
        mSpeakerImg.setSelected(selected);
        mSpeakerTv.setTextColor(selected ? mSelectedTvColor : mUnSelectedTvColor);
    }

    /**
     * The dimming comes from the room manager's alpha queries for the self user model: a true
     * result draws the button at 0.4 alpha and false at full 1.0.
     */
    public void onRoomLockStateChanged(boolean locked) {
        UserModel userModel = ZegoUserManager.getInstance().getUserModel();
        mCameraLayout.setAlpha(ZegoRoomManager.getInstance().changeAlphaOfCamera(userModel) ? 0.4f : 1.0f);
        mMicLayout.setAlpha(ZegoRoomManager.getInstance().changeAlphaOfMic(userModel) ? 0.4f : 1.0f);
    }

    @Override
    public void onCameraChanged(String userId, boolean enable, boolean isOperator) {
        // The user manager reports changes for every user, so only events whose userId is the self
        // user update this window.
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            setCameraSelected(enable);
        }
    }

    @Override
    public void onMicChanged(String userId, boolean enable, boolean isOperator) {
        if (ZegoUserManager.getInstance().isSelf(userId)) {
            setMicSelected(enable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.av_devices_camera_layout:
                // If one tap is accepted at t=1000, a tap at 1300 is ignored (300 < 500) and the
                // timestamp stays 1000. A tap at 1550 is then accepted (550 ≥ 500).
                long currentTimeMill = System.currentTimeMillis();
                if (currentTimeMill - mLastCameraClickedTime < 500) {
                    return;
                }
                mLastCameraClickedTime = currentTimeMill;
                UserModel userModel = ZegoUserManager.getInstance().getUserModel();
                // When the room does not allow the operation, the click is dropped. The toast
                // appears only if the button is currently drawn dimmed, so a non-dimmed blocked
                // button gives no feedback.
                if (!ZegoRoomManager.getInstance().canCameraOperate(userModel)) {
                    if (ZegoRoomManager.getInstance().changeAlphaOfCamera(userModel)) {
                        ToastUtils.showTopToast(R.string.room_lock_btn_toast);
                    }
                    return;
                }
                // The wanted state is the inverse of the icon's current state. The icon itself is
                // not changed here.
                boolean selected = !mCameraImg.isSelected();
                // Permission is checked only when turning the camera on, and only on Android M and
                // later where runtime permissions exist. Turning it off never needs the
                // permission.
                if (selected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (mAvDeviceListener != null) {
                        mAvDeviceListener.requestVideoPermission();
                    }
                    return;
                }
                // The icon is not touched here; it flips when the user manager calls
                // onCameraChanged for the self user.
                ZegoUserManager.getInstance().enableCamera(ZegoUserManager.getInstance().getUserModel().getUserId(), selected);
                break;
            case R.id.av_devices_mic_layout:
                long micClickTime = System.currentTimeMillis();
                if (micClickTime - mLastMicClickedTime < 500) {
                    return;
                }
                mLastMicClickedTime = micClickTime;
                UserModel selfModel = ZegoUserManager.getInstance().getUserModel();
                if (!ZegoRoomManager.getInstance().canMicphoneOperate(selfModel)) {
                    if (ZegoRoomManager.getInstance().changeAlphaOfMic(selfModel)) {
                        ToastUtils.showTopToast(R.string.room_lock_btn_toast);
                    }
                    return;
                }

                // Follows the same sequence as the camera branch: debounce, room check, and a
                // RECORD_AUDIO permission check only when turning the microphone on.
                boolean micSelected = !mMicImg.isSelected();
                // 音频权限检测
                if (micSelected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (mAvDeviceListener != null) {
                        mAvDeviceListener.requestAudioPermission();
                    }
                    return;
                }

                ZegoUserManager.getInstance().enableMic(ZegoUserManager.getInstance().getUserModel().getUserId(), micSelected);
                break;
            case R.id.av_devices_speaker_layout:
                long speakerClickTime = System.currentTimeMillis();
                if (speakerClickTime - mLastSpeakerClickedTime < 500) {
                    return;
                }
                mLastSpeakerClickedTime = speakerClickTime;
                // Unlike the camera and microphone branches, the speaker icon updates immediately,
                // and closeRoomVoice receives the inverse because selected means sound on.
                boolean speakerSelected = !mSpeakerImg.isSelected();
                setSpeakerSelected(speakerSelected);
                ZegoRoomManager.getInstance().closeRoomVoice(!speakerSelected);
                ToastUtils.showTopToast(getContext(), speakerSelected ? R.string.speaker_on : R.string.speaker_off);
                break;
            case R.id.av_devices_switch_camera_layout:
                long switchClickTime = System.currentTimeMillis();
                if (switchClickTime - mLastSwitchTime < 500) {
                    return;
                }
                mLastSwitchTime = switchClickTime;
                // A return of -1 means the switch failed and nothing is shown. Any other value is
                // mapped to a camera side below.
                int cameraState = ZegoDeviceManager.getInstance().switchCamera();
                if (cameraState == -1) { // 切换失败
                    return;
                }
                // Only 1 counts as front, so any other value besides -1 produces the back-camera
                // toast.
                boolean isFront = cameraState == 1;
                ToastUtils.showTopToast(getContext(), isFront ? R.string.current_front_camera : R.string.current_back_camera);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserEnterRoom(UserModel user, boolean isUpdate) {

    }

    @Override
    public void onUserExitRoom(String userId, String userName) {

    }

    @Override
    public void onPermissionChanged(String userId, long permission) {

    }

    @Override
    public void onSpeakerChanged(String userId, boolean enable) {

    }
}
