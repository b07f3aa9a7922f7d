/*
 * Stand-in for the maker's closed custom-module SDK (com.zego.custommodule): the callback the app
 * implements (ZegoVideoModuleManager.ZegoVideoModuleCallback, ZegoCoursewareManager
 * .ZegoCoursewareCallback). The methods with a seq answer the local user's requests; the others
 * report changes made by someone else.
 */
package com.zego.custommodule;

import android.graphics.Point;

public interface IZegoCustomModuleCallback {

    void onGetList(int seq, int errorCode, ZegoCustomModuleModel[] moduleList);

    void onCreate(int seq, int errorCode, ZegoCustomModuleModel module);

    void onDestroy(int seq, int errorCode, long moduleId);

    void onSetTitle(int seq, int errorCode, long moduleId, String title);

    void onSetContent(int seq, int errorCode, long moduleId, String content);

    void onSetExtraInfo(int seq, int errorCode, long moduleId, String extraInfo);

    void onSetReserved(int seq, int errorCode, long moduleId, int reserved);

    void onResize(int seq, int errorCode, long moduleId, int width, int height);

    void onMove(int seq, int errorCode, long moduleId, Point position);

    void onSetWindowState(int seq, int errorCode, long moduleId, int windowState);

    void onSetZOrder(int seq, int errorCode, long moduleId, int zOrder);

    void onSetEnabled(int seq, int errorCode, long moduleId, boolean enabled);

    void onSetVisible(int seq, int errorCode, long moduleId, boolean visible);

    void onAddOperator(int seq, int errorCode, long moduleId, String userId, int permissions);

    void onRemoveOperator(int seq, int errorCode, long moduleId, String userId);

    void onSetPermissions(int seq, int errorCode, long moduleId, String userId, int permissions);

    void onAdded(ZegoCustomModuleModel module);

    void onRemoved(long moduleId);

    void onTitleChanged(long moduleId, String title);

    void onContentChanged(long moduleId, String content);

    void onReservedChanged(long moduleId, int reserved);

    void onExtraInfoChanged(long moduleId, String extraInfo);

    void onSizeChanged(long moduleId, int width, int height);

    void onWindowStateChanged(long moduleId, int windowState);

    void onPositionChanged(long moduleId, Point position);

    void onZOrderChanged(long moduleId, int zOrder);

    void onEnabledChanged(long moduleId, boolean enabled);

    void onVisibleChanged(long moduleId, boolean visible);

    void onOperatorAdded(long moduleId, String userId, int permissions);

    void onOperatorRemoved(long moduleId, String userId);

    void onPermissionsChanged(long moduleId, String userId, int permissions);
}
