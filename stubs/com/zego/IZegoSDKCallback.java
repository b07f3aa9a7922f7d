/*
 * Stand-in for the closed platform SDK (com.zego): IZegoSDKCallback, the SDK core's init and
 * exception listener.
 */
package com.zego;

public interface IZegoSDKCallback {

    void onInit(int errorCode);

    void onInvokeException(Exception e);
}
