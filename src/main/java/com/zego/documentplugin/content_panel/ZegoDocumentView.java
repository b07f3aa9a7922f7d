/*
 * Hosts one document's content panel inside a FrameLayout, sizes itself to fit its parent at the
 * document's aspect ratio, and routes touch input to that panel. setZegoDocumentWrapper stores the
 * wrapper and sets the layout size, and activeContent asks the wrapper for a panel, swaps it in as
 * child 0, forwards PPT or blank-page swipes to the OnDocumentSwipeListener, then loads the
 * wrapper's URL. Touch routing depends on the static panelEnable and scrollMode flags, which every
 * instance shares, plus the per-instance reloadFileMode. Page flips, scrolling and length queries
 * pass to the current panel and do nothing, or return 0, while there is none.
 */
package com.zego.documentplugin.content_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.zegosdk.Logger.Logger;

public class ZegoDocumentView extends FrameLayout implements ILocalContentPanelOperate {

    private static final String TAG = "ZegoDocumentView";

    private ZegoDocumentWrapper mZegoDocumentWrapper;
    private ILocalContentPanelOperate mContentPanel;
    /**
     * Static, so setPanelEnable on any instance changes touch forwarding for every instance; while
     * false, onTouchEvent forwards nothing to the panel.
     */
    private static boolean panelEnable;
    /**
     * Static and true by default; while true, onInterceptTouchEvent takes every gesture from the
     * children, and while false, dispatchTouchEvent also feeds ACTION_DOWN straight to
     * onTouchEvent.
     */
    private static boolean scrollMode = true;

    private OnDocumentSwipeListener mOnDocumentSwipeListener;
    private OnDocTouchListener onDocTouchListener;
    /**
     * While true, onInterceptTouchEvent returns false at once so children receive every event.
     */
    private boolean reloadFileMode = false;
    private String mDocumentId;

    public interface OnDocumentSwipeListener {
        void onPanelSwipeLeft();

        void onPanelSwipeRight();
    }
    public ZegoDocumentView(Context context) {
        this(context,null);
    }

    public ZegoDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the parent's size and the existing layout params, so the view must already be attached
     * to a laid-out parent. Activation here passes keepPage false.
     */
    public void setZegoDocumentWrapper(ZegoDocumentWrapper zegoDocumentWrapper, boolean isActiveContent) {
        Logger.printLog(TAG, "setZegoDocumentWrapper() called with: zegoDocumentWrapper = [" + zegoDocumentWrapper + "], activeContent = [" + isActiveContent + "]");
        mZegoDocumentWrapper = zegoDocumentWrapper;
        if (isActiveContent) {
            activeContent(false);
        }

       // Fits the rate inside the parent. Example: parent 1000x500 (2.0) and rate 1.5 takes the
       // first branch, giving 750x500; parent 600x800 (0.75) takes the second, giving 600x400.
       float widthHeightRate =  zegoDocumentWrapper.getWidthHeightRate();

        float currentWidth = ((View)getParent()).getWidth();
        float currentHeight = ((View)getParent()).getHeight();

        float targetWidth;
        float targetHeight;
        if (currentWidth/currentHeight> widthHeightRate) {
             targetHeight = currentHeight;
             targetWidth = currentHeight * widthHeightRate;
        } else {
            targetWidth = currentWidth;
            targetHeight = currentWidth/widthHeightRate;
        }

        //PPT
        //当PPT page size 与目标宽高比不一致时，目标宽高需要校正，否则会放入空白。
        if (zegoDocumentWrapper.isPPT()) {
            // Shrinks one side to the model's own aspect. Example: target 750x500, rate 1.5 and a
            // 16:9 model (1.78 > 1.5) keep width 750 and set height to 9/16 * 750 = 421.875.
            if (zegoDocumentWrapper.getDocumentModel().aspectRatioWidth() / zegoDocumentWrapper.getDocumentModel().aspectRatioHeight() > widthHeightRate) {
                targetHeight = (float) (1.0 * zegoDocumentWrapper.getDocumentModel().aspectRatioHeight() / (double) zegoDocumentWrapper.getDocumentModel().aspectRatioWidth() *  targetWidth);
            } else {
                targetWidth = (float) (1.0 * zegoDocumentWrapper.getDocumentModel().aspectRatioWidth() / (double) zegoDocumentWrapper.getDocumentModel().aspectRatioHeight() * targetHeight);
            }
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The int casts truncate, so 421.875 becomes 421.
        layoutParams.width = (int) targetWidth;
        layoutParams.height = (int) targetHeight;

        setLayoutParams(layoutParams);

    }

    /**
     * Does nothing until a wrapper is set. panelNull is read before refreshContentPanel replaces
     * the panel, so it records whether this view had no panel yet.
     */
    public void activeContent(boolean keepPage) {
        if (mZegoDocumentWrapper != null) {
            boolean panelNull = mContentPanel == null;
            refreshContentPanel(mZegoDocumentWrapper.getDocumentContentPanel(getContext()));
            // The casts rely on the wrapper handing back a ZegoDocumentPPTPanel for PPT and a
            // ZegoDocumentBlankPanel for blank documents. The callbacks read
            // mOnDocumentSwipeListener at swipe time, so a listener set later still gets swipes.
            if (mZegoDocumentWrapper.isPPT()) {
                ((ZegoDocumentPPTPanel)mContentPanel).setOnPPTPanelSwipeListener(new ZegoDocumentPPTPanel.OnPPTPanelSwipeListener() {
                    @Override public void onPPTPanelSwipeLeft() {
                        if (mOnDocumentSwipeListener != null) {
                            mOnDocumentSwipeListener.onPanelSwipeLeft();
                        }
                    }

                    @Override public void onPPTPanelSwipeRight() {
                        if (mOnDocumentSwipeListener != null) {
                            mOnDocumentSwipeListener.onPanelSwipeRight();
                        }
                    }
                });
            } else if (mZegoDocumentWrapper.isBlank()) {
                ((ZegoDocumentBlankPanel)mContentPanel).setOnBlankPanelSwipeListener(new ZegoDocumentBlankPanel.OnBlankPanelSwipeListener() {
                    @Override public void onBlankPanelSwipeLeft() {
                        if (mOnDocumentSwipeListener != null) {
                            mOnDocumentSwipeListener.onPanelSwipeLeft();
                        }
                    }

                    @Override public void onBlankPanelSwipeRight() {
                        if (mOnDocumentSwipeListener != null) {
                            mOnDocumentSwipeListener.onPanelSwipeRight();
                        }
                    }
                });
            }
            mContentPanel.activeContent(mZegoDocumentWrapper.getUrl());
            if (mZegoDocumentWrapper.isPPT()) {
                ZegoDocumentPPTPanel zegoDocumentPPTPanel = (ZegoDocumentPPTPanel) mContentPanel;
                // The PPT web view is refreshed on the first activation or when keepPage is
                // requested.
                if (keepPage || panelNull) {
                    zegoDocumentPPTPanel.refreshWebView();
                }
            }
        }

    }

    /**
     * Removing the old view first keeps one panel child at a time; index 0 places the panel
     * beneath any other children. A view that already has a parent is logged and not added.
     */
    private void refreshContentPanel(ILocalContentPanelOperate contentPanel) {
        if (mContentPanel != null) {
            removeView(mContentPanel.asView());
        }
        mContentPanel = contentPanel;
        if (mContentPanel.asView() != null) {
            if (mContentPanel.asView().getParent() == null) {
                addView(mContentPanel.asView(), 0);
            } else {
                Logger.printLog(TAG, "mContentPanel.asView() has Parent");
            }
        }
    }

    /**
     * 获取view的宽度
     */
    @Override public int getViewWidth() {
        // Unlike the other delegates there is no null check, so this needs a panel from
        // activeContent first.
        return mContentPanel.getViewWidth();
    }

    public void setPanelEnable(boolean enable) {
        panelEnable = enable;
    }

    public static void setScrollMode(boolean enable) {
        scrollMode = enable;
    }

    public void setReloadFileMode(boolean reloadFileMode) {
        this.reloadFileMode = reloadFileMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrollMode off, the down event reaches this view's own handler before the children,
        // so the panel sees the start of a gesture even when a child consumes it.
        if (!scrollMode) {
            if (ev.getActionMasked()== MotionEvent.ACTION_DOWN) {
                onTouchEvent(ev);
            }
        }
        boolean result = super.dispatchTouchEvent(ev);
        // Listener calls follow normal dispatch: startTouch on down, endTouch on up or cancel.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN :
                if (onDocTouchListener != null) {
                    onDocTouchListener.startTouch();
                }
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                if (onDocTouchListener != null) {
                    onDocTouchListener.endTouch();
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // MOVE events are not logged, since they arrive once per frame.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            Logger.printLog(TAG, "onInterceptTouchEvent() called with: ev = [" + ev + "]");
        }
        //重新加载document时不拦截触摸事件
        if (reloadFileMode) {
            return false;
        }
        // Two or more pointers are always intercepted; the intercepting event is also forwarded
        // here directly. With one pointer, children keep events only when scrollMode is off and
        // the panel is enabled.
        if (ev.getPointerCount() >= 2) {
            if (panelEnable) {
                onDocumentViewTouch(ev);
            }
            return true;
        } else {
            return scrollMode || !panelEnable;
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true even when nothing is forwarded, so every gesture stays with this view.
        if (panelEnable && mZegoDocumentWrapper != null) {
            //pdf 文档内容长度为 0 时不执行操作
            if (!mZegoDocumentWrapper.isPdf() || getContentLength()!= 0) {
                onDocumentViewTouch(ev);
            }
        }
        return true;
    }

    @Override
    public boolean onDocumentViewTouch(MotionEvent event) {
        // Returns false when there is no panel.
        return mContentPanel != null && mContentPanel.onDocumentViewTouch(event);
    }

    @Override
    public void localFlipPage(int page) {
        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + page + "]");
        if (mContentPanel != null) {
            mContentPanel.localFlipPage(page);
        }
    }

    /**
     * @param nScrollY 当前文档离顶部的偏移量
     */
    @Override
    public void scrollTo(float nScrollY) {
        Logger.printLog(TAG, "scrollTo() called with: offset = [" + nScrollY + "]");
        if (mContentPanel != null) {
            mContentPanel.scrollTo(nScrollY);
        }
    }

    @Override
    public void scrollDone(float top) {
        if (mContentPanel != null) {
            mContentPanel.scrollDone(top);
        }
    }

    /**
     * 获取文档长度，滑动的高度
     */
    @Override public int getContentLength() {
        if (mContentPanel == null) {
            return 0;
        } else {
            return mContentPanel.getContentLength();
        }
    }

    public String getDocumentId() {
        return mDocumentId;
    }

    public void setDocumentId(String documentId) {
        mDocumentId = documentId;
    }

    /**
     * Empty: content for this view is loaded through activeContent(boolean), which forwards the
     * URL to the panel.
     */
    @Override
    public void activeContent(String docPath) {

    }

    @Override
    public View asView() {
        return this;
    }

    public void setOnDocumentSwipeListener(OnDocumentSwipeListener onDocumentSwipeListener) {
        mOnDocumentSwipeListener = onDocumentSwipeListener;
    }

    public void setOnDocTouchListener(OnDocTouchListener onDocTouchListener) {
        this.onDocTouchListener = onDocTouchListener;
    }

    public interface OnDocTouchListener{
        void startTouch();
        void endTouch();
    }
}
