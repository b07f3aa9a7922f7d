package com.zego.documentplugin.content_panel;

/**
 * A content panel that flips both locally and from the SDK, and passes its flips and scrolls on to
 * a listener panel (the whiteboard view over it).
 */
public interface IFullContentPanelOperate extends ILocalContentPanelOperate, ISyncContentPanelOperate {

    void addListenerOperate(IFullContentPanelOperate operate);
}
