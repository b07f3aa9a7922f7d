package com.zego.videoconference.model.videomodule;

/**
 * Video modules (stage blocks) of the room: added or removed, moved, resized, restacked, switched
 * in window state or reserved value, a finished pull, and new content of a media module. Sizes and
 * positions arrive in local units.
 */
public interface IVideoModuleCallback {

    void onVideoModuleAdd(VideoModuleModel videoModuleModel);

    /**
     * @param autoDestroy true when the removal answers this client's own destroy request
     */
    void onVideoModuleRemove(VideoModuleModel videoModuleModel, boolean autoDestroy);

    void onModuleZOrderChanged(long moduleId, int zOrder);

    void onModuleSizeChanged(long moduleId, int width, int height);

    void onModulePositionChanged(long moduleId, int left, int top);

    void onModuleWindowStateChanged(long moduleId, int windowState);

    void onReservedChanged(long moduleId, int reserved);

    void onPullFinished();

    default void onModuleContentUpdate(long moduleId, String content) {
    }
}
