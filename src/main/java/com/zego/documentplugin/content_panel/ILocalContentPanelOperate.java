package com.zego.documentplugin.content_panel;

import android.view.MotionEvent;
import android.view.View;

/**
 * What the document view and the whiteboard ask of a content panel on this device.
 */
public interface ILocalContentPanelOperate {

    void activeContent(String docPath);

    void localFlipPage(int page);

    void scrollTo(float offset);

    void scrollDone(float offset);

    int getContentLength();

    int getViewWidth();

    boolean onDocumentViewTouch(MotionEvent event);

    View asView();
}
