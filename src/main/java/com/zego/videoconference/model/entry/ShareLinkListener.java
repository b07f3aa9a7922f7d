package com.zego.videoconference.model.entry;

public interface ShareLinkListener {

    /**
     * generateShareLink的回调。
     *
     * @param errorCode 返回错误码(非零即为错误)。
     * @param shareLink 分享链接。
     */
    void onShareLinkGenerated(int errorCode, String shareLink);
}
