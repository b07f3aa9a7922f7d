/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): the play callback the app implements
 * (model/stream/ZegoStreamManager.ZegoStreamPlayCallback).
 */
package com.zego.avkit;

import android.graphics.Bitmap;

public interface IZegoStreamPlayCallback {

    /** The play state of streamId changed; 0 means it is being played. */
    void onStateUpdate(int stateCode, String streamId);

    void onVideoResolutionChange(String streamId, int width, int height);

    void onSnapshot(String streamId, Bitmap bitmap);

    void onQualityUpdate(String streamId, ZegoPlayQuality quality);
}
