package com.zego.videoconference.model.stream;

/**
 * Told when a played stream's network becomes weak or recovers.
 */
public interface IRemoteNetworkListener {

    void onQualityChange(String streamId, boolean isWeakNetwork);
}
