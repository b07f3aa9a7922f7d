/*
 * Builds a fixed-style dialog whose video, mic, audience and close buttons all report to this one
 * click handler, which forwards each join choice to a callback supplied by the caller.
 * reSizeDialog decides whether the password field is visible and sizes the window to match.
 * onClick reads that same visibility to decide whether an empty password blocks a join, so
 * reSizeDialog should run before the user can click. Only the close button dismisses the dialog;
 * the three join buttons leave it open.
 */
package com.zego.videoconference.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zego.videoconference.R;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.ZegoAndroidUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;

/**
 * Offers three ways to join a room. When the password field is shown, each one needs a non-empty
 * password before the callback fires.
 */
@Deprecated
public class JoinRoomDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as a field because reSizeDialog toggles its visibility and onClick checks both its
     * visibility and its text.
     */
    private EditText passwordEt;

    public JoinRoomDialog(@NonNull Context context) {
        super(context, R.style.MiguDialogStyle);
        initDialog();
    }

    private void initDialog() {
        // Inflated with a null parent, so the root's own layout params are dropped and the window
        // size comes from setLayout in reSizeDialog.
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_join_room, null, false);

        setContentView(view);


        View btnVideo = view.findViewById(R.id.enter_btn_video);
        View btnMic = view.findViewById(R.id.enter_btn_mic);
        View btnAudience = view.findViewById(R.id.enter_btn_audience);

        btnVideo.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnAudience.setOnClickListener(this);
        view.findViewById(R.id.enter_btn_close).setOnClickListener(this);
        passwordEt = view.findViewById(R.id.enter_et_password);


        // Touches outside the window do not dismiss it; the close button is the one control here
        // that calls dismiss.
        setCanceledOnTouchOutside(false);
    }

    /**
     * With needPwd true the field is shown and the window is 340dp by 250dp; otherwise the field
     * is GONE and the window is 340dp by 190dp, so the extra 60dp is room for the field. The 0.15
     * dim is reapplied on every call.
     */
    public void reSizeDialog(boolean needPwd) {
        int height = ZegoAndroidUtils.dp2px(getContext(), 190);
        if (needPwd) {
            passwordEt.setVisibility(View.VISIBLE);
            height = ZegoAndroidUtils.dp2px(getContext(), 250);
        } else {
            passwordEt.setVisibility(View.GONE);
        }

        getWindow().setDimAmount(0.15f);
        getWindow().setLayout(ZegoAndroidUtils.dp2px(getContext(), 340), height);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_btn_close:
                dismiss();
                break;
            case R.id.enter_btn_video:
                // When the password field is shown, an empty password shows a hint and returns.
                // The dialog stays open and the callback is not called.
                if (passwordEt.getVisibility() == View.VISIBLE && ZegoJavaUtil.isStringEmpty(passwordEt.getText().toString())) {
                    ToastUtils.showCenterToast(getContext(), R.string.dialog_enter_pwd_hint);
                    return;
                }
                // A null callback makes a valid click do nothing, and the dialog stays open either
                // way.
                if (joinDialogCallback != null) {
                    joinDialogCallback.onVideoClicked();
                }
                break;
            case R.id.enter_btn_mic:
                // Same empty-password gate as the video button, then the mic callback.
                if (passwordEt.getVisibility() == View.VISIBLE && ZegoJavaUtil.isStringEmpty(passwordEt.getText().toString())) {
                    ToastUtils.showCenterToast(getContext(), R.string.dialog_enter_pwd_hint);
                    return;
                }
                if (joinDialogCallback != null) {
                    joinDialogCallback.onMicClicked();
                }
                break;
            case R.id.enter_btn_audience:
                if (passwordEt.getVisibility() == View.VISIBLE && ZegoJavaUtil.isStringEmpty(passwordEt.getText().toString())) {
                    ToastUtils.showCenterToast(getContext(), R.string.dialog_enter_pwd_hint);
                    return;
                }
                if (joinDialogCallback != null) {
                    joinDialogCallback.onAudienceClicked();
                }
                break;
        }
    }

    public interface JoinDialogCallback {

        void onAudienceClicked();

        void onMicClicked();

        void onVideoClicked();
    }

    /**
     * Null until setJoinDialogCallback runs; onClick checks for null before each use.
     */
    private JoinDialogCallback joinDialogCallback;

    public void setJoinDialogCallback(JoinDialogCallback joinDialogCallback) {
        this.joinDialogCallback = joinDialogCallback;
    }
}
