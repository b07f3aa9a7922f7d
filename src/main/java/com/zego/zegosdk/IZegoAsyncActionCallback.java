package com.zego.zegosdk;

/**
 * Answer of an asynchronous manager request: the SDK error code (0 = success) and the request's
 * own result values, if any.
 */
public interface IZegoAsyncActionCallback {

    void onComplete(int errCode, Object... args);
}
