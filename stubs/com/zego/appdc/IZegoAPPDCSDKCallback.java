/*
 * Stand-in for the closed platform SDK (com.zego.appdc): IZegoAPPDCSDKCallback, the AppDC
 * service's init result and app-level notifications.
 */
package com.zego.appdc;

public interface IZegoAPPDCSDKCallback {

    void onInit(int errorCode);

    void onAppError(int errorCode, String errorMessage);

    void onSynchronizeHierarchy();

    void onSynchronizeMember();

    void onSynchronizeShareFile();
}
