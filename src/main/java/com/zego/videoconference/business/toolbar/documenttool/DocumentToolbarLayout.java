/*
 * Shows a "current/total" page label for a document, either as a plain read-only label or inside a
 * layout with previous and next arrows. Managers and users with whiteboard permission see the
 * arrows; everyone else sees the plain label. The page count and the 1-based current page change
 * on arrow clicks or swipes, which also notify IDocumentToolbarCallback. They also change on
 * messages from ZegoDocumentMsgSender, which the constructor registers for and unRegisterReceiver
 * removes. Both labels are rewritten on every change, so switching which one is visible never
 * shows stale text.
 */
package com.zego.videoconference.business.toolbar.documenttool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zego.documentplugin.ZegoDocumentMsgSender;
import com.zego.videoconference.R;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoMsgReceiver;
import com.zego.videoconference.utils.DimenUtil;
import com.zego.videoconference.utils.ZegoUtils;

/**
 * 文档工具布局
 */
public class DocumentToolbarLayout extends LinearLayout implements View.OnClickListener, ZegoMsgReceiver {
    private static final String TAG = "DocumentToolbarLayout";

    private IDocumentToolbarCallback mDocumentToolbarCallback;

    private TextView mWithinPageIndexView;
    private ImageView mPrePage;
    private ImageView mNextPage;

    private TextView mPurePageIndexView;

    private LinearLayout mPageIndexWithFileFolderLayout;

    /**
     * These defaults are used in the label until setDocumentPageCount and setDocumentCurrentPage
     * supply real values; the current page is 1-based.
     */
    private int mPageCount = 5;
    private int mCurrentPageIndex = 1;

    /**
     * Remembered so that setPermission cannot hide the arrows from a manager.
     */
    private boolean mIsManager;

    public DocumentToolbarLayout(Context context) {
        this(context, null);
    }

    public DocumentToolbarLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentToolbarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.printLog(TAG, "DocumentToolbarLayout() called with: context = [" + context + "], attrs = [" + attrs + "], defStyleAttr = [" + defStyleAttr + "]");
        LayoutInflater.from(context).inflate(R.layout.course_tool_bar_layout, this);
        initView();
        initListeners();
    }

    public void setDocumentToolBarCallback(IDocumentToolbarCallback callback) {
        mDocumentToolbarCallback = callback;
    }

    private void initView() {
        mPurePageIndexView = findViewById(R.id.pure_page_index);
        mPageIndexWithFileFolderLayout = findViewById(R.id.page_index_with_file);

        mWithinPageIndexView = findViewById(R.id.within_page_index);
        mPrePage = findViewById(R.id.page_index_left);
        mNextPage = findViewById(R.id.page_index_right);
    }

    private void initListeners() {
        mPrePage.setOnClickListener(this);
        mNextPage.setOnClickListener(this);

        ZegoDocumentMsgSender.getInstance().registerReceiver(this);
    }

    public void unRegisterReceiver() {
        ZegoDocumentMsgSender.getInstance().unRegister(this);
    }

    /**
     * Sizes both labels by the digit count of the total. Counts 0–9 get 31 dp, up to 99 get 41, up
     * to 999 get 51, and larger counts get 61. A negative count fails the first test and gets 41.
     */
    public void setDocumentPageCount(int pageCount) {
        Logger.printLog(TAG, "setDocumentPageCount() called with: size = [" + pageCount + "]");
        int width;
        mPageCount = pageCount;
        if (mPageCount >= 0 && mPageCount < 10) {
            width = 31;
        } else if (mPageCount < 100) {
            width = 41;
        } else if (mPageCount < 1000) {
            width = 51;
        } else {
            width = 61;
        }
        ViewGroup.LayoutParams layoutParams = mPurePageIndexView.getLayoutParams();
        // The plain label is 6 dp wider than the arrow label. For 120 pages the arrow label gets
        // 51 dp and the plain label 57 dp.
        layoutParams.width = DimenUtil.dp2px(getContext(), 6 + width);
        mPurePageIndexView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams withinLayoutParams = mWithinPageIndexView.getLayoutParams();
        withinLayoutParams.width = DimenUtil.dp2px(getContext(), width);
        mWithinPageIndexView.setLayoutParams(withinLayoutParams);

        updatePageIndexTextView();
    }

    /**
     * The value is stored as given, with no clamp against the page count.
     */
    public void setDocumentCurrentPage(int currentPage) {
        mCurrentPageIndex = currentPage;
        updatePageIndexTextView();
    }

    /**
     * 当前用户是否ppt管理
     *
     * @param isManager true：当前用户是ppt管理 false:普通成员
     */
    public void setIsManager(boolean isManager) {
        mIsManager = isManager;
        if (isManager) {
            mPurePageIndexView.setVisibility(View.GONE);
            mPageIndexWithFileFolderLayout.setVisibility(View.VISIBLE);
        } else {
            mPurePageIndexView.setVisibility(View.VISIBLE);
            mPageIndexWithFileFolderLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 白板权限变化
     */
    public void setPermission(boolean enable) {
        // A manager always keeps the arrow layout, so permission changes apply only to ordinary
        // members.
        if(mIsManager) return;
        if (enable) { // 有操作权限
            mPurePageIndexView.setVisibility(View.GONE);
            mPageIndexWithFileFolderLayout.setVisibility(View.VISIBLE);
        } else {
            mPurePageIndexView.setVisibility(View.VISIBLE);
            mPageIndexWithFileFolderLayout.setVisibility(View.GONE);
        }
    }

    private boolean preventClick;

    @Override
    public void onClick(View view) {
        if (preventClick) {
            return;
        }
        switch (view.getId()) {
            case R.id.page_index_left:
                // The arrows keep the page within 1..mPageCount. A click at either end does
                // nothing and sends no callback.
                if (mCurrentPageIndex > 1) {
                    mCurrentPageIndex--;
                    updatePageIndexTextView();
                    // The callback is called without a null check, so setDocumentToolBarCallback
                    // must run before any arrow click or swipe can change the page.
                    mDocumentToolbarCallback.onPageChange(mCurrentPageIndex);
                }
                break;
            case R.id.page_index_right:
                if (mCurrentPageIndex < mPageCount) {
                    mCurrentPageIndex++;
                    updatePageIndexTextView();
                    mDocumentToolbarCallback.onPageChange(mCurrentPageIndex);
                }
                break;
        }
    }

    /**
     * 滑动翻页
     */
    public void swipeLeft() {
        // Swipes reuse the arrow click path only while the arrow layout is visible, so users who
        // see the plain label cannot change pages by swiping.
        if (mPrePage != null && mPageIndexWithFileFolderLayout.getVisibility() == View.VISIBLE) {
            onClick(mPrePage);
        }
    }

    /**
     * 滑动翻页
     */
    public void swipeRight() {
        if (mNextPage != null && mPageIndexWithFileFolderLayout.getVisibility() == View.VISIBLE) {
            onClick(mNextPage);
        }
    }

    @Override
    public void handZegoMsg(int msg, Object... extras) {
        Logger.printLog(TAG, "handZegoMsg() msg = " + msg);
        switch (msg) {
            // Each case takes the first extra of the needed type from the varargs via
            // ZegoUtils.findExtraByType.
            case 1004:
                int pageSize = ZegoUtils.findExtraByType(Integer.class, extras);
                setDocumentPageCount(pageSize);
                break;
            case 1005:
                int currentPage = ZegoUtils.findExtraByType(Integer.class, extras);
                // The incoming page is zero-based; adding 1 converts it to the 1-based index used
                // here, so 0 is shown as 1/N.
                setDocumentCurrentPage(currentPage + 1);
                break;
            case 1006:
                String fileId = ZegoUtils.findExtraByType(String.class, extras);
                int curPage = ZegoUtils.findExtraByType(Integer.class, extras);
                // Forwards the file id and the page exactly as received, without the +1 used in
                // case 1005.
                ZegoCoursewareManager.getInstance().onLocalDocumentFlipPage(fileId, curPage);
                break;
            default:
                break;
        }

    }

    private void updatePageIndexTextView() {
        // Both labels are set whichever one is visible. For example, page 3 of 12 puts "3/12" in
        // both.
        String pageIndex = mCurrentPageIndex + "/" + mPageCount;
        if (mWithinPageIndexView != null) {
            mWithinPageIndexView.setText(pageIndex);
        }
        if (mPurePageIndexView != null) {
            mPurePageIndexView.setText(pageIndex);
        }
    }
}
