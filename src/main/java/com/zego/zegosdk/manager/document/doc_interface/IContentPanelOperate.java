package com.zego.zegosdk.manager.document.doc_interface;

import android.view.View;

/**
 * Width is an int but height is a float, so callers combining them must convert. The flip methods
 * here take an int page index.
 */
public interface IContentPanelOperate {

    /**
     * 此内容面板的宽度
     */
    int getContentWidth();

    /**
     * 此内容面板的高度
     */
    float getContentHeight();

    /**
     * 更新该页面对应view里的页码
     */
    void updatePageIndex();

    /**
     * 激活内容面板
     * @param title
     */
    void activeContent(String title);

    /**
     * 翻到指定页码
     * @param index
     */
    void sdkFlipPage(int index);

    /**
     * 本地翻页操作
     * @param index
     */
    void localFlipPage(int index);

    /**
     * 添加监听翻页操作的接口
     * @param l
     */
    void addListenerOperate(ISyncContentPanelOperate l);

    /**
     * return the specific view.
     */
    View asView();
}
