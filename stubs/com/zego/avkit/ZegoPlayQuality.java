/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): play quality figures, passed through
 * IZegoStreamPlayCallback.onQualityUpdate (never sent here; the app does not read it).
 */
package com.zego.avkit;

public class ZegoPlayQuality {
    ZegoPlayQuality() {
    }
}
