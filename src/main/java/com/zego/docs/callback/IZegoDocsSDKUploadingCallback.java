package com.zego.docs.callback;

import com.zego.docs.model.ZegoPdfProgress;

public interface IZegoDocsSDKUploadingCallback {

    /**
     * Trigger the uploading callback during the uploading process
     *
     * @param seq               serial number
     * @param result            error code
     * @param filename          file name
     * @param info          file upload progress
     */
    void onUploading(int seq, int result, String filename, ZegoPdfProgress info);
}
