/*
 * Stand-in for the closed platform SDK (com.zego.appdc.upload): the listener told when a log
 * upload has finished.
 */
package com.zego.appdc.upload;

public interface IZegoUploadCallback {

    void onUploadLog(int seq, int errorCode);
}
