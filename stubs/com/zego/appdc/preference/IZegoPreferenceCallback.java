/*
 * Stand-in for the closed platform SDK (com.zego.appdc.preference): the listener told when a
 * preference update has finished.
 */
package com.zego.appdc.preference;

public interface IZegoPreferenceCallback {

    void onUpdate(int seq, int errorCode);
}
