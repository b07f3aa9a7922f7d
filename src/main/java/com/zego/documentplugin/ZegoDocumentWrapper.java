/*
 * Wraps a ZegoDocumentModel so it can be stored as content and driven by sync commands, and builds
 * at most one display panel per wrapper, chosen by the model's type code. getDocumentContentPanel
 * creates the panel on its first call and attaches the listener operate from setListenerOperate on
 * every call, so that setter must run before the panel is fetched for its value to reach the
 * panel. sdkFlipPage forwards to the panel and is dropped until the panel exists. Progress, load
 * and draw events from a PDF panel are relayed to whichever OnUpdateProgressListener is set at the
 * moment each event fires.
 */
package com.zego.documentplugin;

import android.content.Context;

import com.zego.document.ZegoDocumentModel;
import com.zego.documentplugin.content_panel.IFullContentPanelOperate;
import com.zego.documentplugin.content_panel.ILocalContentPanelOperate;
import com.zego.documentplugin.content_panel.ISyncContentPanelOperate;
import com.zego.documentplugin.content_panel.ZegoDocumentBlankPanel;
import com.zego.documentplugin.content_panel.ZegoDocumentPPTPanel;
import com.zego.documentplugin.content_panel.ZegoDocumentPdfPanel;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoContentMap;

/**
 * 包装文档的数据实体，并按文档类型提供对应的显示面板
 */
public class ZegoDocumentWrapper implements ZegoContentMap.IZegoContent<ZegoDocumentWrapper>,
        ISyncContentPanelOperate {
    private static final String TAG = "ZegoDocumentWrapper";

    /** 当前文档对应的所有页数 */
    private int pageCount;

    private ZegoDocumentModel documentModel;
    /**
     * Null until the first getDocumentContentPanel call, then kept and reused for the wrapper's
     * lifetime.
     */
    private IFullContentPanelOperate mContentPanel;
    /**
     * Stored only here; it reaches the panel on the next getDocumentContentPanel call, not when it
     * is set.
     */
    private IFullContentPanelOperate mListenerOperate;
    private OnUpdateProgressListener mOnUpdateProgressListener;


    public ZegoDocumentWrapper(ZegoDocumentModel model) {
        Logger.printLog(TAG, "ZegoDocumentWrapper() called with: documentModel.Type = [" + model.type() + "],documentModel.id = " + model.id());
        this.documentModel = model;
    }

    /**
     * 获取文档的url
     *
     * @return url
     */
    public String getUrl() {
        return documentModel.url();
    }

    /**
     * 获取文档的Id
     *
     * @return id
     */
    public String getId() {
        return documentModel.id();
    }

    /**
     * 获取文档的名字
     *
     * @return 文件名
     */
    public String getTitle() {
        return documentModel.title();
    }


    public ZegoDocumentModel getDocumentModel() {
        return documentModel;
    }

    /**
     * sdk驱动翻页，控制一个View并显示特定的页码
     *
     * @param page 页码
     */
    @Override
    public void sdkFlipPage(final int page) {
        if (mContentPanel != null) {
            mContentPanel.sdkFlipPage(page);
        }
    }


    /**
     * 获取当前的面板
     *
     * @return 返回面板
     */
    public ILocalContentPanelOperate getDocumentContentPanel(Context context) {
        // The type decides the panel only on the first call; later calls return the same panel
        // object.
        if (mContentPanel == null) {
            switch (documentModel.type()) {
                // 空白文档
                case 0:
                    // The blank panel copies the page count now, so a setPageCount made after this
                    // point does not reach it.
                    mContentPanel = new ZegoDocumentBlankPanel(getPageCount(),documentModel);
                    break;
                // PDF 类文档
                case 2:
                case 4:
                case 8:
                case 16:
                    // Each callback reads mOnUpdateProgressListener when it fires, so a listener
                    // set after the panel is built still receives events, and events arriving
                    // while none is set are dropped.
                    mContentPanel = new ZegoDocumentPdfPanel(context, documentModel, new ZegoDocumentPdfPanel.OnUpdateProgressListener() {
                        @Override
                        public void onUpdateProgress(Integer[] progress) {
                            if (mOnUpdateProgressListener != null) {
                                mOnUpdateProgressListener.onUpdateProgress(progress);
                            }
                        }

                        @Override
                        public void loadFinished(boolean finish) {
                            Logger.printLog(TAG, "document wrapper loadFinished = " + finish + ", mOnUpdateProgressListener = " + mOnUpdateProgressListener);
                            if (mOnUpdateProgressListener != null) {
                                mOnUpdateProgressListener.loadFinished(finish);
                            }
                        }

                        @Override
                        public void onDrawCurrentPage() {
                            if (mOnUpdateProgressListener != null) {
                                mOnUpdateProgressListener.onDrawCurrentPage();
                            }
                        }
                    });
                    break;
                // Any other type code, including 1 (the code isPPT checks), gets the PPT panel.
                default:
                    mContentPanel = new ZegoDocumentPPTPanel(context,documentModel);
            }
        }

        // With no earlier setListenerOperate call this attaches null.
        mContentPanel.addListenerOperate(mListenerOperate);
        return mContentPanel;
    }

    @Override
    public void update(ZegoDocumentWrapper data) {

    }

    @Override
    public String toString() {
        return "ZegoDocumentWrapper{" +
                "id =" + documentModel.id() +
                ",title =" + documentModel.title() +
                ",url =" + documentModel.url() +
                "}" +
                ", pageCount = " + getPageCount();
    }


    public void setListenerOperate(IFullContentPanelOperate listenerOperate) {
        this.mListenerOperate = listenerOperate;
    }

    public int getType() {
        return documentModel.type();
    }

    /**
     * The count set on this wrapper (the blank board's), else the document's own.
     */
    public int getPageCount() {
        return pageCount > 0 ? pageCount : documentModel.pageCount();
    }

    public float getWidthHeightRate() {
        return 2.0846906F;
    }

    public boolean isPPT() {
        return getType() == 1;
    }

    public boolean isBlank() {
        return getType() == 0;
    }

    public boolean isPdf() {
        // Lists the same codes as the PDF case in getDocumentContentPanel; if the two differ,
        // isPdf and the panel actually built disagree.
        return getType() == 2 || getType() == 4
                || getType() == 8 || getType() == 16;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCurrentPage(int currentPage) {
        Logger.printLog(TAG, "setCurrentPage: currentPage.currentPage = " + documentModel.currentPage());
        Logger.printLog(TAG, "setCurrentPage() called with: currentPage = [" + currentPage + "]");
        // Writes into the shared model, which the blank panel reads in activeContent to choose its
        // starting page.
        documentModel.setCurrentPage(currentPage);
    }

    public void setOnUpdateProgressListener(OnUpdateProgressListener onUpdateProgressListener) {
        this.mOnUpdateProgressListener = onUpdateProgressListener;
    }

    /**
     * Receives the PDF panel's events as relayed by the wrapper; the blank and PPT panels built
     * here are given no such listener.
     */
    public interface OnUpdateProgressListener {
        void onUpdateProgress(Integer[] progress);

        void loadFinished(boolean finish);

        void onDrawCurrentPage();
    }


}
