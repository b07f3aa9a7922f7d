/*
 * Stand-in for the maker's closed stream-list SDK (com.zego.streaminfo): the notification the app
 * implements (model/stream/ZegoStreamManager.ZegoStreamInfoNotify).
 */
package com.zego.streaminfo;

public interface IZegoStreamInfoNotify {

    /** Streams of other users were added (type 2001) to or removed (2002) from the room. */
    void onUpdate(String roomId, int type, ZegoStreamInfoModel[] streams);

    void onExtraInfoChanged(String roomId, ZegoStreamInfoModel[] streams);
}
