/*
 * Turns page numbers into scroll offsets for a blank board made of equal-width pages and keeps
 * peers in step through ZegoDocumentMsgSender. The panel has no view of its own: the listener
 * operate attached by addListenerOperate supplies the width and performs each scroll, so it must
 * be set before activeContent or any flip or scroll call. Remote flips arrive in units of 20000
 * per page and local flips as 1-based page numbers; both update currentPage and send it as a
 * 0-based page. Horizontal swipes longer than 200 pixels are reported to an optional swipe
 * listener.
 */
package com.zego.documentplugin.content_panel;

import android.view.MotionEvent;
import android.view.View;

import com.zego.document.ZegoDocumentModel;
import com.zego.documentplugin.ZegoDocumentMsgSender;
import com.zego.zegosdk.Logger.Logger;

public class ZegoDocumentBlankPanel implements IFullContentPanelOperate {

    private static final String TAG = "ZegoDocumentBlankPanel";
    private static final int SWIPE_DISTANCE_THRESHOLD = 200;
    private int pageCount;
    /**
     * 1-based page index; every message sent carries it as currentPage - 1.
     */
    private int currentPage = 1;
    private ZegoDocumentModel documentModel;
    private IFullContentPanelOperate mListenerOperate;
    private OnBlankPanelSwipeListener mOnBlankPanelSwipeListener;
    private float beginX;

    public ZegoDocumentBlankPanel(int pageCount, ZegoDocumentModel model) {
        Logger.printLog(TAG, "ZegoDocumentBlankPanel() called with: pageCount = [" + pageCount + "]");
        this.pageCount = pageCount;
        this.documentModel = model;
    }

    @Override
    public View asView() {
        // The attached listener operate holds the real view and its width, so this panel reports
        // none.
        return null;
    }

    @Override
    public int getViewWidth() {
        return 0;
    }

    @Override
    public void activeContent(String path) {
        Logger.printLog(TAG, "activeContent() called with: pageCount = [" + pageCount + "], currentPage = [" + currentPage + "]");
        // 总页数
        ZegoDocumentMsgSender.getInstance().send(1004, pageCount);
        // The model's value is passed to sdkFlipPage, which treats it in the same 20000-per-page
        // units.
        sdkFlipPage(documentModel.currentPage());
    }

    @Override
    public void sdkFlipPage(int targetPage) {
        Logger.printLog(TAG, "sdkFlipPage() called with: targetPage = [" + targetPage + "]");
        // 每页对应 20000 个翻页单位
        currentPage = targetPage / 20000 + 1;
        int contestLength = mListenerOperate.getViewWidth();
        int flipPageVale = (targetPage / 20000) * contestLength;
        mListenerOperate.sdkFlipPage(flipPageVale);

        // 当前页
        ZegoDocumentMsgSender.getInstance().send(1005, currentPage - 1);
    }

    @Override
    public void localFlipPage(int targetPage) {
        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + targetPage + "]");
        currentPage = targetPage;
        // Goes back to 0-based, so page 3 becomes a local offset of 2 * width and 40000 in the
        // sync message.
        int flipUintPage = targetPage - 1;
        int contestLength = mListenerOperate.getViewWidth();
        int flipPageVale = flipUintPage * contestLength;
        mListenerOperate.localFlipPage(flipPageVale);

        // 翻页同步，随后同步当前页
        ZegoDocumentMsgSender.getInstance().send(1006, "", flipUintPage * 20000);
        ZegoDocumentMsgSender.getInstance().send(1005, currentPage - 1);
    }

    @Override
    public void scrollTo(float x) {
        Logger.printLog(TAG, "scrollTo() called with: offset = [" + x + "]");
        mListenerOperate.scrollTo(x);
    }

    @Override
    public void scrollDone(float x) {
        Logger.printLog(TAG, "scrollDone() called with: offset = [" + x + "]");
        mListenerOperate.scrollDone(x);
    }

    @Override
    public int getContentLength() {
        return mListenerOperate.getContentLength();
    }

    @Override
    public void addListenerOperate(IFullContentPanelOperate operate) {
        this.mListenerOperate = operate;
    }

    @Override
    public boolean onDocumentViewTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only pointer id 0 is tracked, so extra fingers neither start nor end a swipe.
                if (e.getPointerId(e.getActionIndex()) == 0) beginX = e.getX();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (e.getPointerId(e.getActionIndex()) == 0) {
                    int pointerIndex = e.findPointerIndex(0);
                    // A finger moving right by more than 200 pixels reports onBlankPanelSwipeLeft,
                    // and moving left by more than 200 reports onBlankPanelSwipeRight.
                    if (e.getX(pointerIndex) - beginX > SWIPE_DISTANCE_THRESHOLD) {
                        if (mOnBlankPanelSwipeListener != null) {
                            mOnBlankPanelSwipeListener.onBlankPanelSwipeLeft();
                        }
                        return true;
                    }
                    if (e.getX(pointerIndex) - beginX < -SWIPE_DISTANCE_THRESHOLD) {
                        if (mOnBlankPanelSwipeListener != null) {
                            mOnBlankPanelSwipeListener.onBlankPanelSwipeRight();
                        }
                        return true;
                    }
                }
            }
            // Up and cancel events that are not swipes fall through to here, so every event is
            // consumed.
            default: {
                return true;
            }
        }
    }

    public void setOnBlankPanelSwipeListener(OnBlankPanelSwipeListener listener) {
        this.mOnBlankPanelSwipeListener = listener;
    }

    public interface OnBlankPanelSwipeListener {
        void onBlankPanelSwipeLeft();

        void onBlankPanelSwipeRight();
    }

}
