/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard): the board callback the app
 * implements (whiteboardplugin/ZegoWhiteboardManager.WhiteboardCallback). Methods with a seq answer
 * the local user's requests; the others report what other participants did.
 */
package com.zego.whiteboard;

public interface IZegoWhiteboardCallback {

    void onCreate(int seq, int errorCode, ZegoWhiteboardModel whiteboard);

    void onDestroy(int seq, int errorCode, long whiteboardId);

    void onGetList(int seq, int errorCode, ZegoWhiteboardModel[] whiteboardList);

    void onSetAspectRatio(int seq, int errorCode, long whiteboardId, int width, int height);

    void onAddOperator(int seq, int errorCode, long whiteboardId, String userId, int permissions);

    void onRemoveOperator(int seq, int errorCode, long whiteboardId, String userId);

    void onSetPermissions(int seq, int errorCode, long whiteboardId, String userId, int permissions);

    /** Answer to ZegoWhiteboard.scrollCanvas: direction 1 horizontal, 2 vertical; percent 0..1. */
    void onScrollCanvas(int seq, int errorCode, long whiteboardId, int direction, float percent);

    void onAdded(ZegoWhiteboardModel whiteboard);

    void onRemoved(long whiteboardId);

    void onAspectRatioChanged(long whiteboardId, int width, int height);

    void onOperatorAdded(long whiteboardId, String userId, int permissions);

    void onOperatorRemoved(long whiteboardId, String userId);

    void onPermissionsChanged(long whiteboardId, String userId, int permissions);

    void onCanvasScrolled(long whiteboardId, float horizontalPercent, float verticalPercent);
}
