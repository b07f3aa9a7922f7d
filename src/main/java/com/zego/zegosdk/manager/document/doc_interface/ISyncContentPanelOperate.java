/*
 * Declares a listener that takes float flip and scroll offsets and reports its view's width and
 * height as ints.
 */
package com.zego.zegosdk.manager.document.doc_interface;

public interface ISyncContentPanelOperate {

    int getViewWidth();

    int getViewHeight();

    void localFlipPage(float offset);

    void scrollDone(float scrollOffset);

    void scrollToOffset(float offset);
}
