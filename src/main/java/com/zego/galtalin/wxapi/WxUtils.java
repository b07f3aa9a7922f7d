package com.zego.galtalin.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zego.videoconference.application.VideoConferenceApplication;

/**
 * The WeChat open SDK entry: WeChat answers an auth request through WXEntryActivity.
 */
public class WxUtils {

    /**
     * Replace with the app id registered on the WeChat open platform.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI wxApi = createApi();

    private static IWXAPI createApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(VideoConferenceApplication.getAppContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    /**
     * Asks WeChat for an auth code for the user's basic profile.
     */
    public static void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "zego_login";
        wxApi.sendReq(req);
    }
}
