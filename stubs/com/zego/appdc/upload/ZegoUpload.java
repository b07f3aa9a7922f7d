/*
 * Stand-in for the closed platform SDK (com.zego.appdc.upload): ZegoUpload, the log upload
 * service. There is no log server behind the stand-in: an upload is accepted, logged and answered
 * with error 0 on the main thread; setUploadInfo keeps the info for the next checkUpload.
 */
package com.zego.appdc.upload;

import android.util.Log;

import com.zego.appdc.StandIn;

public class ZegoUpload {

    private static final String TAG = "ZegoUpload";
    private static final ZegoUpload INSTANCE = new ZegoUpload();

    private IZegoUploadCallback callback;
    private String pendingInfo;

    private ZegoUpload() {
    }

    public static ZegoUpload getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoUploadCallback callback) {
        this.callback = callback;
    }

    public int uploadLog() {
        int seq = StandIn.nextSeq();
        Log.i(TAG, "uploadLog seq " + seq + ": accepted, no log server behind the stand-in");
        answer(seq);
        return seq;
    }

    public void setUploadInfo(String uploadInfo) {
        pendingInfo = uploadInfo;
    }

    /**
     * Uploads the pending info set by setUploadInfo, if any.
     */
    public void checkUpload() {
        if (pendingInfo == null) {
            return;
        }
        Log.i(TAG, "checkUpload: " + pendingInfo + " accepted, no log server behind the stand-in");
        pendingInfo = null;
        answer(StandIn.nextSeq());
    }

    private void answer(int seq) {
        StandIn.post(() -> {
            IZegoUploadCallback current = callback;
            if (current != null) {
                current.onUploadLog(seq, 0);
            }
        });
    }
}
