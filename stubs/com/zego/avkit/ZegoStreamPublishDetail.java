/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): details of a publish state change,
 * passed through IZegoStreamPublishCallback.onStateUpdate (the app does not read it).
 */
package com.zego.avkit;

public class ZegoStreamPublishDetail {
    ZegoStreamPublishDetail() {
    }
}
