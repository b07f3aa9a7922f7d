package com.zego.videoconference.business.activity.roomlist;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.conference.ZegoConferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.zegosdk.Logger.Logger;

/**
 * Joins a meeting by its number, signed in or as a guest: the meeting server hands out the room
 * token (ZegoConferenceManager.Attend), the room is entered with it and the meeting screen opens.
 */
public final class MeetingJoiner {

    private static final String TAG = "MeetingJoiner";

    public interface JoinFailedListener {
        /**
         * The meeting server refused the join; errorCode is its code (-1 when the request was not
         * sent).
         */
        void onJoinFailed(String roomId, int errorCode);
    }

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    private MeetingJoiner() {
    }

    /**
     * An audience join enters with camera and mic off; otherwise both are on.
     */
    public static void join(Activity activity, String roomId, String password, boolean isAudienceJoin,
                            JoinFailedListener listener) {
        ZegoConferenceManager.getInstance().Attend(roomId, password, isAudienceJoin, (seq, error, info, extraInfo) -> {
            Logger.printLog(TAG, "onAttend() called with: seq = [" + seq + "], error = [" + error + "], info = [" + info + "]");
            if (error != 0 || info == null) {
                listener.onJoinFailed(roomId, error);
                return;
            }
            int enterAction = isAudienceJoin ? 0 : ZegoRoomManager.MICPHONE | ZegoRoomManager.CAMERA;
            ZegoRoomManager.getInstance().init();
            ZegoRoomManager.getInstance().saveEnterRoomInfo(info.token(), enterAction);
            ZegoApiManager.getInstance().initRoomRelative();
            ZegoRoomManager.getInstance().enterRoom(false);
            activity.startActivity(new Intent(activity, MeetingActivity.class));
        });
    }

    /**
     * Asks for the password of a meeting that needs one; an empty entry is not passed on.
     */
    public static void showEnterPasswordDialog(Activity activity, PasswordListener listener) {
        EditText passwordEt = new EditText(activity);
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEt.setHint(R.string.dialog_enter_pwd_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.meetings_password_title)
                .setView(passwordEt)
                .setPositiveButton(R.string.meetings_join, (dialog, which) -> {
                    String password = passwordEt.getText().toString().trim();
                    if (!password.isEmpty()) {
                        listener.onPasswordEntered(password);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
