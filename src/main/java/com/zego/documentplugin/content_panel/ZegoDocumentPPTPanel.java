/*
 * Shows one document in a WebView and moves between slides by running the page's JavaScript
 * gotoPage function through javascript: URLs. Flips come from the SDK through sdkFlipPage, which
 * sends message 1005 with a zero-based index, or from the user through localFlipPage, which tells
 * an optional operate listener and sends 1006. Both flip paths write the model's page and the
 * currentPage field and clear the retry counter. When a .png resource fails, refreshWebView
 * schedules a reload of the current page, and the waits grow with each retry. Single-finger
 * horizontal swipes are reported to a swipe listener.
 */
package com.zego.documentplugin.content_panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.zego.document.ZegoDocumentModel;
import com.zego.documentplugin.ZegoDocumentMsgSender;
import com.zego.zegodocumentplugin.R;
import com.zego.zegosdk.Logger.Logger;

/**
 * WebView showing a PPT page, flipped by the SDK or locally.
 */
public class ZegoDocumentPPTPanel implements IFullContentPanelOperate {
    private static final String TAG = "ZegoDocumentPPTPanel";
    /**
     * Waits in milliseconds before a retry, picked by reloadCount: the first retry waits 500 ms,
     * the second 1000 ms, and so on.
     */
    private static final long[] delayTimes = {
            500,
            1000,
            3 * 1000,
            10 * 1000,
            30 * 1000,
            60 * 1000,
            3 * 60 * 1000,
            5 * 60 * 1000,
            10 * 60 * 1000
    };
    /**
     * Horizontal distance in pixels that pointer id 0 must travel between down and up to count as
     * a swipe.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 200;
    /**
     * X position of pointer id 0 at its most recent down event.
     */
    private float beginX;
    /**
     * Index into delayTimes for the next retry; every flip sets it back to 0.
     */
    private int reloadCount = 0;
    private ZegoDocumentModel model;
    private WebView webView;
    private IFullContentPanelOperate mListenerOperate;
    /**
     * A single runnable is reused, so loadPageDelay can cancel the pending retry before posting a
     * new one and at most one retry waits at a time.
     */
    private ReLoadRunnable reLoadRunnable = new ReLoadRunnable();
    /**
     * Page last applied by a flip; it starts at 0, so the first activeContent flips unless a flip
     * has already stored the model's page.
     */
    private int currentPage;
    private OnPPTPanelSwipeListener mOnPPTPanelSwipeListener;

    public ZegoDocumentPPTPanel(Context context, ZegoDocumentModel model) {
        Logger.printLog(TAG, "ZegoDocumentPPTPanel() called with: context = [" + context + "], model currentPage = [" + model.currentPage() + "]");
        this.model = model;
        webView = (WebView) LayoutInflater.from(context).inflate(R.layout.layout_zego_web_view, null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new ZegoWebViewClient());
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.printLog(TAG, "onProgressChanged() called with: view = [" + view + "], newProgress = [" + newProgress + "]");
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript:gotoPage calls that every flip and retry relies
        // on.
        webSettings.setJavaScriptEnabled(true);// 开启JS功能
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page still load some plain-http subresources, such
            // as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        loadWebUrl(model.url());
        // Pages are one-based, as the 1005 messages send page minus one, so an unset page 0
        // becomes 1.
        if (model.currentPage() == 0) {
            model.setCurrentPage(1);
        }
    }

    /**
     * 重新激活content
     *
     * @param DocParams 重新设置文档的参数
     */
    @Override
    public void activeContent(String DocParams) {
        Logger.printLog(TAG, "activeContent() called with: url = [" + DocParams + "]");
        // activeContent sends the page count (1004) and then either flips, which sends 1005 from
        // sdkFlipPage, or resends 1005 itself; either way both messages go out. DocParams is only
        // logged.
        ZegoDocumentMsgSender.getInstance().send(1004, model.pageCount());
        if (currentPage != model.currentPage()) {
            sdkFlipPage(model.currentPage());
        } else {
            ZegoDocumentMsgSender.getInstance().send(1005, model.currentPage() - 1);
        }
    }

    @Override
    public void sdkFlipPage(int targetPage) {
        Logger.printLog(TAG, "sdkFlipPage() called with: targetPage = [" + targetPage + "]");
        // An SDK flip sends only 1005 and neither notifies mListenerOperate nor sends 1006; for
        // example, targetPage 3 sends 1005 with 2.
        model.setCurrentPage(targetPage);
        currentPage = targetPage;
        resetReload();
        // If the document is still loading, this call may have no effect, but onPageFinished
        // applies the model's page again 300 ms after the load ends.
        loadWebUrl("javascript:gotoPage(" + targetPage + ")");
        ZegoDocumentMsgSender.getInstance().send(1005, targetPage - 1);
    }

    @Override
    public void localFlipPage(int targetPage) {
        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + targetPage + "]");
        model.setCurrentPage(targetPage);
        currentPage = targetPage;
        resetReload();
        loadWebUrl("javascript:gotoPage(" + targetPage + ")");
        // The listener and the 1006 message both get the one-based page; page 3 sends the model id
        // and 3.
        if (mListenerOperate != null)
            mListenerOperate.localFlipPage(targetPage);
        ZegoDocumentMsgSender.getInstance().send(1006, model.id(), targetPage);
    }

    @Override
    public void scrollTo(float offset) {
        Logger.printLog(TAG, "scrollTo() called with: offset = [" + offset + "]");
    }

    @Override
    public void scrollDone(float offset) {
        Logger.printLog(TAG, "scrollDone() called with: offset = [" + offset + "]");
    }

    @Override
    public int getContentLength() {
        // No scrollable length is reported for a PPT panel.
        return 0;
    }

    @Override
    public View asView() {
        return webView;
    }

    private void loadWebUrl(String url) {
        Logger.printLog(TAG, "loadWebUrl() called with: url = [" + url + "]");
        webView.loadUrl(url);
    }


    private class ZegoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.printLog(TAG, "shouldOverrideUrlLoading() called with: url = [" + url + "]");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.printLog(TAG, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
            super.onPageFinished(view, url);
            // After every finished load, including retries, the model's page is applied again 300
            // ms later. Because this goes through sdkFlipPage, it also sends 1005, while
            // reloadCount is kept as it was.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count is saved and restored around the flip because sdkFlipPage resets
                    // it, and a load finished by a retry would otherwise restart the back-off at
                    // 500 ms.
                    int count = reloadCount;
                    sdkFlipPage(model.currentPage());
                    reloadCount = count;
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
            // The base implementation cancels the load on an SSL error; this override only adds
            // logging.
            super.onReceivedSslError(view, handler, error);
            Logger.printLog(TAG, "onReceivedSslError() called with: view = [" + view + "], handler = [" + handler + "], error = [" + error + "]");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.printLog(TAG, "onPageStarted() called with: view = [" + view + "], url = [" + url + "], favicon = [" + favicon + "]");
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            Logger.printLog(TAG, "onRenderProcessGone() called with: view = [" + view + "], detail = [" + detail + "]");
            // Returning the base result keeps the default handling of a lost render process.
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.printLog(TAG, "errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
            // Only failures of .png resources lead to a retry; all other errors are just logged.
            if (!failingUrl.endsWith(".png")) {
                return;
            }
            refreshWebView();
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // From API 23 on, main-frame failures and non-.png resources are ignored; below that,
            // the checks are skipped and every error reaches refreshWebView.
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
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error responses follow the same rule: only .png URLs schedule a retry.
            if (Build.VERSION.SDK_INT >= 21) {
                Logger.printLog(TAG, "onReceivedHttpError: type = "
                        + errorResponse.getMimeType()
                        + ", statusCode = "
                        + errorResponse.getStatusCode() + ", reasonPhrase = " + errorResponse.getReasonPhrase() + ", data = " + errorResponse.getData() + ", request.url = " + request.getUrl().toString());
                if (!request.getUrl().toString().endsWith(".png")) {
                    return;
                }
            }
            refreshWebView();
        }
    }

    private void resetReload() {
        reloadCount = 0;
    }

    public void refreshWebView() {
        Logger.printLog(TAG, "refreshWebView,reloadCount: " + reloadCount + ",loadPageDelay:" + (reloadCount >= delayTimes.length - 1));
        // Once eight retries have been scheduled, further image errors are ignored until a flip
        // resets reloadCount.
        if (reloadCount >= delayTimes.length - 1) {
            return;
        }
        // The retry targets the page that is current when it is scheduled. Trace: reloadCount 0
        // gives a 500 ms wait and becomes 1; at 7 it waits 300000 ms and becomes 8; after that,
        // calls return early.
        int finalCurrentPage = currentPage;
        loadPageDelay(finalCurrentPage, delayTimes[reloadCount++]);
    }

    private void loadPageDelay(int page, long delay) {
        Logger.printLog(TAG, "loadPageDelay() called with: page = [" + page + "], delay = [" + delay + "]");
        // Removing the pending callback first means a new error moves the retry later instead of
        // adding another one, and the shared runnable then gets the new page.
        webView.removeCallbacks(reLoadRunnable);
        reLoadRunnable.setReloadPage(page);
        webView.postDelayed(reLoadRunnable, delay);
    }

    @Override
    public boolean onDocumentViewTouch(MotionEvent motionEvent) {
        //判断多点触摸，只有单指触摸才滑动
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only pointer id 0, the first finger down, sets the start position.
                if (motionEvent.getPointerId(motionEvent.getActionIndex()) == 0) {
                    beginX = motionEvent.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any other finger is ignored, so only the first finger's travel decides a
                // swipe; a cancel is judged the same way as an up.
                if (motionEvent.getPointerId(motionEvent.getActionIndex()) != 0) {
                    break;
                }
                // The index of pointer id 0 is looked up, because once other fingers have come and
                // gone the index can differ from the id.
                int i = motionEvent.findPointerIndex(0);
                // A rightward move reports a left swipe: down at 100 and up at 350 gives +250, so
                // onPPTPanelSwipeLeft runs, while down at 400 and up at 150 gives -250, so
                // onPPTPanelSwipeRight runs.
                if ((motionEvent.getX(i) - beginX) > SWIPE_DISTANCE_THRESHOLD) {
                    if (mOnPPTPanelSwipeListener != null) {
                        mOnPPTPanelSwipeListener.onPPTPanelSwipeLeft();
                    }
                } else if ((motionEvent.getX(i) - beginX) < -SWIPE_DISTANCE_THRESHOLD) {
                    if (mOnPPTPanelSwipeListener != null) {
                        mOnPPTPanelSwipeListener.onPPTPanelSwipeRight();
                    }
                }

                break;
        }
        // Every event is reported as consumed, whether or not it was a swipe.
        return true;
    }


    @Override
    public int getViewWidth() {
        // No width is reported for a PPT panel.
        return 0;
    }

    @Override
    public void addListenerOperate(IFullContentPanelOperate operate) {
        // Only one operate listener is kept; each call replaces the previous one.
        mListenerOperate = operate;
    }

    private class ReLoadRunnable implements Runnable {
        /**
         * Page to restore after the reload, set by loadPageDelay before each post.
         */
        private int page;

        public void setReloadPage(int page) {
            this.page = page;
        }

        @Override
        public void run() {
            Logger.printLog(TAG, "webView.run loadWebUrl: javascript:gotoPage(" + page + ")");
            // The document is fetched again and gotoPage is queued right away; if the page is not
            // ready yet, onPageFinished applies the model's page after the reload finishes.
            webView.reload();
            loadWebUrl("javascript:gotoPage(" + page + ")");
        }
    }

    /**
     * Gets single-finger swipes with a travel of more than 200 px; which method runs follows the
     * mapping in onDocumentViewTouch.
     */
    public interface OnPPTPanelSwipeListener {
        void onPPTPanelSwipeLeft();

        void onPPTPanelSwipeRight();
    }

    public void setOnPPTPanelSwipeListener(OnPPTPanelSwipeListener listener) {
        mOnPPTPanelSwipeListener = listener;
    }
}
