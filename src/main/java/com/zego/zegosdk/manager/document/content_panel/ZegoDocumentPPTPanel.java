/*
 * Shows a courseware document in a WebView loaded from the wrapper's document URL, and changes
 * pages by running the page's gotoPage JavaScript function. Page changes arrive as transferred
 * values through sdkFlipPage, from the local user through localFlipPage, or on activation. Each
 * loads a gotoPage call and posts the page index through ZegoMsgSender, and local flips also write
 * the page to the module's reserved value. A failed .png load makes refreshWebView schedule a
 * reload of the page with a growing delay, and each flip resets the retry count. After each page
 * load finishes, the reserved page is re-applied after 300 ms and the listener is told loading has
 * finished.
 */
package com.zego.zegosdk.manager.document.content_panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoMsgSender;
import com.zego.zegosdk.manager.cmodule.ZegoCustomModuleManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareWrapper;
import com.zego.zegosdk.manager.document.doc_interface.IContentPanelOperate;
import com.zego.zegosdk.manager.document.doc_interface.IParentView;
import com.zego.zegosdk.manager.document.doc_interface.ISyncContentPanelOperate;

/**
 * 切换PPT需要显示的布局
 */
public class ZegoDocumentPPTPanel implements IContentPanelOperate {
    private static final String TAG = "ZegoDocumentPPTPanel";
    private WebView webView;
    private ZegoCoursewareWrapper mZegoCoursewareWrapper;
    private OnPPTListener pptListener;
    /**
     * The last page sent to gotoPage, starting at 0; activeContent compares it with the wrapper's
     * page to decide whether a jump is needed.
     */
    private int currentPage;
    /**
     * The index into delayTimes for the next retry; every flip resets it to 0, so a new page
     * starts again from the shortest delay.
     */
    private int reloadCount = 0;
    /**
     * Retry delays in milliseconds: 500, 1000, 3000, 10 s, 30 s, 1 min, 3 min, 5 min and 10 min.
     */
    private static final long[] delayTimes = new long[]{
            1000 / 2, 1000, 1000 * 3, 1000 * 10, 1000 * 30, 1000 * 60, 1000 * 60 * 3, 1000 * 60 * 5, 1000 * 60 * 10};
    /**
     * One shared runnable, so scheduling a retry first removes the pending one and only the latest
     * scheduled page reloads.
     */
    private ReLoadRunnable reLoadRunnable = new ReLoadRunnable();
    private ISyncContentPanelOperate mListenerOperate;

    public ZegoDocumentPPTPanel(Context context, ZegoCoursewareWrapper wrapper, OnPPTListener listener) {
        Logger.printLog(TAG, "ZegoDocumentPPTPanel() called with: context = [" + context + "], mZegoCoursewareWrapper currentPage = [" + wrapper.getCurrentPage() + "]");
        pptListener = listener;
        mZegoCoursewareWrapper = wrapper;
        webView = new WebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new ZegoWebViewClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.printLog(TAG, "onProgressChanged() called with: view = [" + view + "], newProgress = [" + newProgress + "]");
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, or the gotoPage calls passed to loadWebUrl would not run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, this lets http resources load inside an https page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // This first load ends in onPageFinished, which then moves to the page held in the
        // reserved value.
        loadWebUrl(mZegoCoursewareWrapper.getDocUrl());
    }

    @Override
    public void activeContent(String newFile) {
        Logger.printLog(TAG, "activeContent() called with: url = [" + newFile + "]");
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_PAGE_COUNT_CHANGE, mZegoCoursewareWrapper.getPageCount());
        // If the wrapper's page differs, jump to it. Otherwise no load is started here, so the
        // listener is told directly that loading has finished.
        if (currentPage != mZegoCoursewareWrapper.getCurrentPage()) {
            currentPage = (int) (mZegoCoursewareWrapper.getCurrentPage());
            resetReload();
            loadWebUrl("javascript:gotoPage(" + currentPage + ")");
            ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, currentPage);
        } else {
            if (pptListener != null) {
                pptListener.loadFinished(true);
            }
            ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, currentPage);
        }
    }


    @Override
    public void sdkFlipPage(int targetPage) {
        Logger.printLog(TAG, "sdkFlipPage() called with: reserved = [" + targetPage + "]");
        // Unlike the blank panel, the converted value is used as the page number itself and is not
        // multiplied by the page count.
        currentPage = (int) (mZegoCoursewareWrapper.convertTransferToLocal(targetPage));
        resetReload();
        loadWebUrl("javascript:gotoPage(" + currentPage + ")");
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, currentPage);
        ViewParent parent = webView.getParent();
        if (parent instanceof IParentView) {
            ((IParentView) parent).resetToOriginalSizeAndPosition();
        }
    }

    @Override
    public void localFlipPage(int targetPage) {
        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + targetPage + "]");
        // targetPage is used as the page number unchanged, and the same number goes to the
        // listener and, after conversion, to the reserved value.
        currentPage = targetPage;
        resetReload();
        loadWebUrl("javascript:gotoPage(" + targetPage + ")");
        // The listener is optional here, unlike in the blank panel.
        if (mListenerOperate != null) {
            mListenerOperate.localFlipPage(targetPage);
        }
        ZegoCustomModuleManager.getInstance().setReserved(mZegoCoursewareWrapper.getModuleId(), mZegoCoursewareWrapper.convertLocalToTransfer(targetPage));
        ViewParent parent = webView.getParent();
        if (parent instanceof IParentView) {
            ((IParentView) parent).resetToOriginalSizeAndPosition();
        }
    }

    private void loadWebUrl(String url) {
        Logger.printLog(TAG, "loadWebUrl() called with: url = [" + url + "]");
        // A javascript: URL runs script in the current page instead of navigating away from it.
        webView.loadUrl(url);
    }

    private void resetReload() {
        reloadCount = 0;
    }

    @Override
    public float getContentHeight() {
        // Height and width come from the wrapper's course size, not from the WebView's measured
        // size.
        return mZegoCoursewareWrapper.getCourseHeight();
    }

    @Override
    public int getContentWidth() {
        return mZegoCoursewareWrapper.getCourseWidth();
    }

    @Override
    public void updatePageIndex() {
        // The wrapper's current page is cast to int and posted as the index without scaling.
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_CURRENT_PAGE_INDEX_CHANGE, (int) (mZegoCoursewareWrapper.getCurrentPage()));
        ZegoMsgSender.getInstance().send(ZegoMsgSender.DOCUMENT_PAGE_COUNT_CHANGE, mZegoCoursewareWrapper.getPageCount());
    }

    @Override
    public View asView() {
        return webView;
    }

    @Override
    public void addListenerOperate(ISyncContentPanelOperate panelOperate) {
        mListenerOperate = panelOperate;
    }

    private class ZegoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.printLog(TAG, "shouldOverrideUrlLoading() called with: url = [" + url + "]");
            // Every link is loaded in this same WebView, and returning true keeps the system from
            // handling it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.printLog(TAG, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
            super.onPageFinished(view, url);
            // After 300 ms the page held in the reserved value is applied again. sdkFlipPage
            // resets reloadCount, so the count is saved and restored around the call. That keeps a
            // reload started by refreshWebView from restarting the delay sequence.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int count = reloadCount;
                    sdkFlipPage(mZegoCoursewareWrapper.getReserved());
                    reloadCount = count;
                    if (pptListener != null) {
                        pptListener.loadFinished(true);
                    }
                }
            }, 300);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.printLog(TAG, "onLoadResource: url = " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Logger.printLog(TAG, "onReceivedSslError() called with: view = [" + view + "], handler = [" + handler + "], error = [" + error + "]");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.printLog(TAG, "onPageStarted() called with: view = [" + view + "], url = [" + url + "], favicon = [" + favicon + "]");
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            Logger.printLog(TAG, "onRenderProcessGone() called with: view = [" + view + "], detail = [" + detail + "]");
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.printLog(TAG, "errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
            // Only failures whose URL ends in .png schedule a retry; every other error is just
            // logged.
            if (!failingUrl.endsWith(".png")) {
                return;
            }
            refreshWebView();
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and above, main-frame errors and non-.png resources are ignored; below
            // that, the request is not inspected and any error schedules a retry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.printLog(TAG, "onReceivedError() called with: view = [" + view + "], request = [" + request + "], error = [" + error.getErrorCode() + error.getDescription() + "]");
                if (request.isForMainFrame()) {
                    return;
                }
                if (!request.getUrl().toString().endsWith(".png")) {
                    return;
                }
            }
            refreshWebView();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            // Main-frame requests are not excluded here. On API 21 and above only .png responses
            // retry; below that, every HTTP error does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.printLog(TAG, "onReceivedHttpError: type = " + response.getMimeType() + ", statusCode = " + response.getStatusCode() + ", reasonPhrase = " + response.getReasonPhrase() + ", data = " + response.getData() + ", request.url = " + request.getUrl().toString());
                if (!request.getUrl().toString().endsWith(".png")) {
                    return;
                }
            }
            refreshWebView();
        }


    }

    public void refreshWebView() {
        Logger.printLog(TAG, "refreshWebView,reloadCount: " + reloadCount + ",loadPageDelay:" + (reloadCount >= delayTimes.length - 1));
        // Retries stop once reloadCount reaches delayTimes.length - 1, which is 8. That allows at
        // most eight per page, using delayTimes[0] through delayTimes[7].
        if (reloadCount >= delayTimes.length - 1) {
            return;
        }
        // The page is fixed when the retry is scheduled, not when it runs.
        int page = currentPage;
        // The current index is read and then advanced: the first failure waits 500 ms and leaves
        // the count at 1.
        long time = delayTimes[reloadCount++];
        loadPageDelay(page, time);
    }

    private void loadPageDelay(int page, long time) {
        Logger.printLog(TAG, "loadPageDelay() called with: page = [" + page + "], delay = [" + time + "]");
        // Removing the pending runnable merges a burst of image failures into one reload using the
        // latest delay, though each failure still advances reloadCount.
        webView.removeCallbacks(reLoadRunnable);
        reLoadRunnable.setReloadPage(page);
        webView.postDelayed(reLoadRunnable, time);
    }

    private class ReLoadRunnable implements Runnable {
        private int page;

        public void setReloadPage(int reloadPage) {
            page = reloadPage;
        }

        @Override
        public void run() {
            String url = "javascript:gotoPage(" + page + ")";
            Logger.printLog(TAG, "webView.run loadWebUrl: " + url);
            // The reload's own onPageFinished also re-applies the reserved page after 300 ms.
            webView.reload();
            loadWebUrl(url);
        }
    }

    /**
     * loadFinished is called with true after each load's 300 ms page sync, and again when
     * activeContent finds the page already current.
     */
    public interface OnPPTListener {
        void loadFinished(boolean isPPT);

        void onUpdateProgress(Integer... params);
    }

}
