/*
 * Supplies a blank full-size view used as a content panel whose pages sit side by side, one view
 * width each. The wrapper keeps the current page as a fraction of the page count. Flips convert
 * between that fraction, a page index and a horizontal pixel offset. They hand the offset to the
 * listener and post the 1-based page index and the count through ZegoMsgSender. addListenerOperate
 * must be called before activeContent, the flip methods or moveWbView, because those use the
 * listener without a null check.
 */
package com.zego.zegosdk.manager.document.content_panel;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoMsgSender;
import com.zego.zegosdk.manager.cmodule.ZegoCustomModuleManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareWrapper;
import com.zego.zegosdk.manager.document.doc_interface.IContentPanelOperate;
import com.zego.zegosdk.manager.document.doc_interface.IParentView;
import com.zego.zegosdk.manager.document.doc_interface.ISyncContentPanelOperate;

/**
 * 切换白板需要显示的内容
 */
public class ZegoDocumentBlankPanel implements IContentPanelOperate {

    private static final String TAG = "ZegoDocumentBlankPanel";
    private View mView;
    /**
     * Supplies the page count, the module id and a current-page value that this class treats as a
     * fraction of the page count.
     */
    ZegoCoursewareWrapper mCoursewareWrapper;
    /**
     * The pinch start point as a fraction of the content width, set in onScaleBegin and read in
     * moveWbView.
     */
    private float startXPercent;
    /**
     * Captured only when a scale begins at factor 1, and 0 until that first happens.
     */
    private int originalWidth;
    private ISyncContentPanelOperate mListenerOperate;

    public ZegoDocumentBlankPanel(Context context, ZegoCoursewareWrapper wrapper) {
        Logger.printLog(TAG, "ZegoDocumentBlankPanel() called with: pageCount = [" + context + "]");
        mCoursewareWrapper = wrapper;
        mView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);
    }

    @Override
    public void activeContent(String newFile) {
        Logger.printLog(TAG, "activeContent() called with: pageCount = [" + mCoursewareWrapper.getPageCount());
        // 由当前页进度换算出页序号
        int convertPageCount = (int) (mCoursewareWrapper.getCurrentPage() * mCoursewareWrapper.getPageCount());
        int viewWidth = mListenerOperate.getViewWidth();

        mListenerOperate.localFlipPage(viewWidth * convertPageCount);

        // The index is 0-based, so 1 is added before posting.
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, convertPageCount + 1);
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_PAGE_COUNT_CHANGE, mCoursewareWrapper.getPageCount());
    }

    @Override
    public void sdkFlipPage(int targetPage) {
        Logger.printLog(TAG, "sdkFlipPage() called with: targetPage = [" + targetPage + "]");
        // The wrapper maps the transferred value back to a local fraction, which is then scaled to
        // a 0-based index the same way as in activeContent.
        int localPage = (int) (mCoursewareWrapper.convertTransferToLocal(targetPage) * mCoursewareWrapper.getPageCount());
        int viewWidth = mListenerOperate.getViewWidth();

        mListenerOperate.localFlipPage(viewWidth * localPage);
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, localPage + 1);

        // Only a parent implementing IParentView is reset to its original size and position after
        // the flip; other parents are left as they are.
        ViewParent parent = mView.getParent();
        if (parent instanceof IParentView) {
            ((IParentView) parent).resetToOriginalSizeAndPosition();
        }
    }

    @Override
    public void localFlipPage(int targetPage) {
        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + targetPage + "]");
        // 利用页数计算出来一个xPercent
        int i = targetPage - 1;
        mListenerOperate.localFlipPage(mListenerOperate.getViewWidth() * i);
        // accuracy is a float so that i / accuracy divides as floats; integer division would give
        // 0 for every i below the page count.
        float accuracy = 1.0f * mCoursewareWrapper.getPageCount();
        // Stores the page fraction on the module as its reserved value, after converting it with
        // the wrapper's convertLocalToTransfer.
        ZegoCustomModuleManager.getInstance().setReserved(mCoursewareWrapper.getModuleId(), mCoursewareWrapper.convertLocalToTransfer(i / accuracy));

        ViewParent parent = mView.getParent();
        if (parent instanceof IParentView) {
            ((IParentView) parent).resetToOriginalSizeAndPosition();
        }
    }

    @Override
    public View asView() {
        return mView;
    }

    @Override
    public void addListenerOperate(ISyncContentPanelOperate panelOperate) {
        mListenerOperate = panelOperate;
    }

    @Override
    public float getContentHeight() {
        // This is the view's own height, so it is 0 until the view has been laid out.
        return mView.getHeight();
    }

    @Override
    public int getContentWidth() {
        // The total strip width is the view width times the page count, for example 800 × 5 =
        // 4000; it is 0 before layout.
        return mView.getWidth() * mCoursewareWrapper.getPageCount();
    }

    @Override
    public void updatePageIndex() {
        // Uses the same fraction-to-index conversion as activeContent, but posts without
        // scrolling.
        int convertPageCount = (int) (mCoursewareWrapper.getCurrentPage() * mCoursewareWrapper.getPageCount());
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, convertPageCount + 1);
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_PAGE_COUNT_CHANGE, mCoursewareWrapper.getPageCount());
    }

    /**
     * The start fraction is posXPercent divided by the current content width. originalWidth is
     * refreshed only when factor is exactly 1, so a scale that starts at another factor keeps the
     * width from the last unscaled start.
     */
    public void onScaleBegin(float posXPercent, float factor) {
        if (factor == 1) {
            originalWidth = getContentWidth();
        }
        startXPercent = (posXPercent / getContentWidth());
    }

    public void onScaleEnd(float factor) {

        // The work is delegated to moveWbView with the final factor.
        moveWbView(factor);
    }

    public void moveWbView(float factor) {
        // The offset is the start fraction times the width captured at factor 1 times the factor;
        // for example 0.5 × 1000 × 2 scrolls to 1000.
        mListenerOperate.scrollToOffset(startXPercent * originalWidth * factor);
    }

}
