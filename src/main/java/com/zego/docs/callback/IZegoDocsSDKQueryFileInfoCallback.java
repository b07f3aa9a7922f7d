package com.zego.docs.callback;

import com.zego.docs.model.ZegoDocsFileInfo;

public interface IZegoDocsSDKQueryFileInfoCallback {

    /**
     * QueryFileInfo result callback
     * @param seq           serial number
     * @param result        error code
     * @param info          file information
     */
    void onQueryFileInfo(int seq,int result,ZegoDocsFileInfo info);
}
