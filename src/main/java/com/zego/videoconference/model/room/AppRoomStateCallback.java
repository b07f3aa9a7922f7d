package com.zego.videoconference.model.room;

/**
 * des:应用层房间状态回调接口
 */
public interface AppRoomStateCallback extends SDKRoomStateCallback {

    /**
     * 数据基本准备成功
     */
    void onDataPrepareSuccessed();

    /**
     * 数据基本准备失败
     */
    void onDataPrepareFailed();
}
