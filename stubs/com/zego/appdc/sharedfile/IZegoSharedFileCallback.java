/*
 * Stand-in for the closed platform SDK (com.zego.appdc.sharedfile): the listener that receives a
 * shared folder's listing.
 */
package com.zego.appdc.sharedfile;

public interface IZegoSharedFileCallback {

    void onGetList(int seq, int errorCode, String listJson);
}
