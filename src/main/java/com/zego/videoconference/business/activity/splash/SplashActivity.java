package com.zego.videoconference.business.activity.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.entry.EntryActivity;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.zegosdk.Logger.Logger;

/**
 * The launcher. Waits until the AppDC init started by the application has answered, then opens
 * the meeting when the user is still in a room, the meeting list when signed in, and the entry
 * screen otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoConferenceApplication.getAppApplication().waitAppDcInit(errorCode -> {
            Logger.printLog(TAG, "onAppDcInit() called with: errorCode = [" + errorCode + "]");
            if (!isFinishing() && !isDestroyed()) {
                route();
            }
        });
    }

    private void route() {
        Class<?> next;
        if (ZegoRoomManager.getInstance().getRoomState() != ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            next = MeetingActivity.class;
        } else if (ZegoEntryManager.getInstance().isLogin()) {
            next = MainActivity.class;
        } else {
            next = EntryActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
