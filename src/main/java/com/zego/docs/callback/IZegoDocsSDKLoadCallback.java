package com.zego.docs.callback;

import com.zego.docs.model.ZegoDocsSubFile;

public interface IZegoDocsSDKLoadCallback {

    /**
     * Load subfile result callback
     * @param seq           serial number
     * @param result        error code
     * @param index         page index
     * @param files         subfile information
     */
    void onLoad(int seq, int result, int index, ZegoDocsSubFile[] files);
}
