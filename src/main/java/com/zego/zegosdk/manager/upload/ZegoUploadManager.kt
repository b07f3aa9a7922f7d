/*
 * Starts a log upload on the ZegoUpload singleton after registering the caller's callback on it.
 */
package com.zego.zegosdk.manager.upload

import com.zego.appdc.upload.IZegoUploadCallback
import com.zego.appdc.upload.ZegoUpload

object ZegoUploadManager {

    /**
     * upload log
     */
    @JvmStatic
    fun uploadLog(callback: IZegoUploadCallback) {
        ZegoUpload.getInstance().registerCallback(callback)
        //上报日志
        val ret = ZegoUpload.getInstance().uploadLog()
        // A non-positive result is reported to the callback right away as onUploadLog(ret, -1).
        if (ret <= 0) {
            callback.onUploadLog(ret, -1)
        }
    }
}
