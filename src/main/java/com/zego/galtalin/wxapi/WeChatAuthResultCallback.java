package com.zego.galtalin.wxapi;

/**
 * A single callback for one WeChat login attempt. Success and every failure arrive here and are
 * told apart by errCode.
 */
public interface WeChatAuthResultCallback {

    /**
     *
     * @param errCode 鉴权回调信息
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_AUTH_DENIED}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_BAN}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_COMM}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_OK}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_SENT_FAILED}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_UNSUPPORT}
     *                {@link com.tencent.mm.opensdk.modelbase.BaseResp#ERR_USER_CANCEL}
     * @param resultCode 微信登录返回的 code 值
     */
    void onAuthResult(int errCode , String resultCode);
}
