package com.zego.documentplugin.content_panel;

/**
 * A flip that comes from the SDK (another member's page or scroll).
 */
public interface ISyncContentPanelOperate {

    void sdkFlipPage(int page);
}
