/*
 * Each intent is handed to the shared WxUtils.wxApi, whether it starts the screen or reaches a
 * running one. The API turns it into an onReq or onResp call on this handler, and the screen
 * finishes straight after, so it never stays open.
 */
package com.zego.galtalin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.zegosdk.Logger.Logger;

/**
 * Called back by WeChat (through the open SDK) with the result of WxUtils.wxLogin: the auth
 * result goes to the callback set on ZegoEntryManager, then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxUtils.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one the screen was
        // created with.
        setIntent(intent);
        WxUtils.wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.printLog(TAG, "onResp() called with: errCode = [" + baseResp.errCode + "]");
        // Only a SendAuth response carries an auth code; any other response is just logged. With
        // no callback set on ZegoEntryManager the result is dropped.
        if (baseResp instanceof SendAuth.Resp) {
            WeChatAuthResultCallback callback = ZegoEntryManager.getInstance().getWeChatAuthResultCallback();
            if (callback != null) {
                callback.onAuthResult(baseResp.errCode, ((SendAuth.Resp) baseResp).code);
            }
        }
    }
}
