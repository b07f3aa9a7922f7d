package com.zego.zegosdk.manager.upload

import com.zego.appdc.upload.IZegoUploadCallback
import com.zego.appdc.upload.ZegoUpload
import com.zego.zegosdk.Logger.BuglyProxy
import com.zego.zegosdk.Logger.Logger
import com.zego.videoconference.model.room.ZegoRoomManager

object ZegoUploadLogManager {

    private var TAG = "ZegoUploadLogManager"

    /**
     * the key words need to be reported
     */
    private val mReportKeys = HashSet<String>()

    /**
     * 上传日志
     */
    @JvmStatic
    fun uploadLog(callback: IZegoUploadCallback) {
        // The callback is registered before uploading so that it receives the result.
        ZegoUpload.getInstance().registerCallback(callback)
        val code = ZegoUpload.getInstance().uploadLog()
        // A code of 0 or less counts as not started. The callback is told at once, with -1 as its
        // second argument.
        if (code <= 0) {
            callback.onUploadLog(code, -1)
        }
    }

    /**
     * 解析所需要上传 log 的key words
     * @param keysStr：会议启动的时候由业务层传入的参数，形如: "CRASH_KEY1; CRASH_KEY2"
     */
    @JvmStatic
    fun setCrashReportKeys(keysStr: String) {
        // Blank input keeps the previous keys instead of clearing them.
        if (keysStr.isBlank()) return
        // clear the previous keys
        mReportKeys.clear()
        // parse the words by ';'
        val keyArray: List<String> = keysStr.split(';')
        // Items are trimmed. "CRASH_KEY1; CRASH_KEY2" stores "CRASH_KEY1" and "CRASH_KEY2".
        keyArray.forEach { item ->
            // skip blank items
            if (!item.isBlank()) {
                mReportKeys.add(item.trim())
            }
        }
        Logger.i(TAG, "setCrashReportKeys: $mReportKeys")
    }

    /**
     * get and report the crash log(add upload info) if find the key words
     * @param crashDesc: the crash info
     * @param uploadImmediately: if true, check upload immediately
     */
    @JvmStatic
    fun reportCrashLogIfNeeds(crashDesc: String?, uploadImmediately: Boolean): Boolean {
        if (null == crashDesc || crashDesc.isEmpty()) return false

        // An empty findKey means no key matched.
        var findKey = ""
        // if find the needed keywords, the loop will break(and then, result is true)
        for (key in mReportKeys) {
            if (crashDesc.contains(key, true)) {
                findKey = key
                break
            }
        }

        // 找到了 key
        if (findKey.isNotEmpty()) {
            // 将空格、括号和下划线换为 "-"
            val addToName = findKey.replace(' ', '-')
                .replace('(', '-')
                .replace(')', '-')
                .replace('_', '-')
            val userId = BuglyProxy.getUserId()
            val conferenceTokenId = ZegoRoomManager.getInstance().conferenceTokenId
            // For example, "CRASH_KEY2" becomes "CRASH-KEY2". Values are concatenated into the
            // JSON without escaping.
            val uploadInfo = "{\"type\":2,\"add_to_name\":\"" +
                addToName +
                "\",\"user_id\":\"" +
                userId +
                "\",\"con_token_id\":\"" +
                (if (conferenceTokenId.isBlank()) "0" else conferenceTokenId) +
                "\"}"
            ZegoUpload.getInstance().setUploadInfo(uploadInfo)
            if (uploadImmediately) {
                ZegoUpload.getInstance().checkUpload()
            }
        } else {
            Logger.i(TAG, "reportCrashLogIfNeeds: not found key")
        }
        if (findKey.isNotEmpty()) {
            Logger.i(TAG, "reportCrashLogIfNeeds: found key:$findKey, uploadImmediately:$uploadImmediately")
        }
        return findKey.isNotEmpty()
    }
}
