/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): publish quality figures, passed
 * through IZegoStreamPublishCallback.onQualityUpdate (never sent here; the app does not read it).
 */
package com.zego.avkit;

public class ZegoPublishQuality {
    ZegoPublishQuality() {
    }
}
