/*
 * Defines a screen-capture component: it asks the system for capture permission through a
 * fragment, takes the activity result, reports its capture state, and stops or clears capture.
 */
package com.zego.videoconference.model.screenshare;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface IScreenCapture {

    /**
     * These are the states getCaptureStatus returns. Their numeric order lets a check such as
     * state >= STATE_CAPTURE_START cover both started and paused.
     */
    int STATE_CAPTURE_STOP = 0;
    int STATE_PENDING_START = 1;
    int STATE_CAPTURE_START = 2;
    int STATE_CAPTURE_PAUSE = 3;

    /**
     * 获取捕获状态
     */
    int getCaptureStatus();

    /**
     * 停止捕获
     */
    void stopCapture();

    void clear();

    /**
     * 向系统申请捕获权限
     */
    void requestScreenCapturePermission(Fragment fragment);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
