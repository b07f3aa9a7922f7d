package com.zego.videoconference.model.person;

import com.zego.appdc.user.ZegoUserInfo;

/**
 * 个人信息修改回调监听
 */
public interface ModifyInfoResult {
    /**
     * 个人信息修改回调
     *
     * @param seq       回调序列
     * @param errorCode 错误码
     * @param userInfo  用户信息
     */
    void onModifyInfoResult(int seq, int errorCode, ZegoUserInfo userInfo);
}
