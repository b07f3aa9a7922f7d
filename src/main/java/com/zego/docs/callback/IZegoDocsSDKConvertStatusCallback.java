package com.zego.docs.callback;

import com.zego.docs.model.ZegoDocsConvertInfo;

public interface IZegoDocsSDKConvertStatusCallback {

    /**
     * The file conversion status will be returned at this callback.
     * @param seq               serial number
     * @param result            error code
     * @param fileInfo          file information
     */
    void onConvertStatus(int seq,int result, ZegoDocsConvertInfo fileInfo);
}
