/*
 * Stand-in for the closed platform SDK (com.zego.appdc.update): the listener that receives the
 * answer of a version check.
 */
package com.zego.appdc.update;

public interface IZegoUpdateCallback {

    void onCheckUpdate(int seq, int errorCode, String updateInfoJson);
}
