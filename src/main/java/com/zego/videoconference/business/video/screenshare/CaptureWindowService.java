/*
 * Service that owns a floating control bar used during screen capture. Its back button returns to
 * the app through SplashActivity, and its stop button ends capture through the room manager.
 * onCreate builds the 155x44dp bar once and wraps it in ShareFloatWindow. Each start command shows
 * it when the SHOW extra is true and dismisses it otherwise. Binding isn't supported.
 */
package com.zego.videoconference.business.video.screenshare;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.splash.SplashActivity;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

public class CaptureWindowService extends Service {
    private static final String TAG = "CaptureWindowService";
    private ShareFloatWindow shareFloatWindow;
    private boolean firstShow = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params are set by hand below.
        ViewGroup screenShareFloat = (ViewGroup) inflater.inflate(R.layout.screen_share_float,null,false);
        View screenShareBack = screenShareFloat.findViewById(R.id.screen_share_float_back);
        View screenShareStop = screenShareFloat.findViewById(R.id.screen_share_float_stop);
        TextView screenShareBackText = screenShareFloat.findViewById(R.id.screen_share_float_back_textview);
        // The back label is formatted with the app name.
        screenShareBackText.setText(getString(R.string.share_screen_back_placeholder,getString(R.string.app_name)));
        screenShareBack.setOnClickListener(view -> {
            ZegoAndroidUtils.backToApp(this, SplashActivity.class);
        });

        screenShareStop.setOnClickListener(view -> {
           ZegoRoomManager.getInstance().stopCaptureBySelf();
        });

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ZegoAndroidUtils.dp2px(this, 155), ZegoAndroidUtils.dp2px(this, 44));
        screenShareFloat.setLayoutParams(param);


        shareFloatWindow = new ShareFloatWindow(this, screenShareFloat);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, is treated as a request to hide.
        boolean show = intent != null && intent.getBooleanExtra("SHOW", false);
        if (show) {
            // Only the first show places the window, so later shows keep its position. On a
            // 1080x2340 screen it lands at (432, 1872).
            if (firstShow) {
                Point currentSize = ZegoAndroidUtils.getDeviceCurrentSize(getApplicationContext());
                shareFloatWindow.setPosition(currentSize.x * 2/5, currentSize.y * 4/5);
                firstShow = false;
            }
            shareFloatWindow.show();
        }else {
            shareFloatWindow.dismiss();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed before the reference is dropped so the window doesn't outlive the service.
        shareFloatWindow.dismiss();
        shareFloatWindow = null;
    }
}
