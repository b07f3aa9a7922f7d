/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): the publish callback the app
 * implements (model/stream/ZegoStreamManager.ZegoStreamPublishCallback).
 */
package com.zego.avkit;

public interface IZegoStreamPublishCallback {

    /** The publish state of streamId changed; 0 means it is being published. */
    void onStateUpdate(int stateCode, String streamId, ZegoStreamPublishDetail detail);

    /** Side information carried in a stream (nothing sends it here). */
    void onMediaSide(String streamId, byte[] data);

    void onQualityUpdate(String streamId, ZegoPublishQuality quality);
}
