/*
 * Displays a web page whose url and optional title come from the intent extras WEB_URL and
 * WEB_TITLE. When a title is supplied, it goes straight into the app bar. Otherwise a
 * WebViewClient puts the page's own title there once loading finishes. The web view is destroyed
 * in onDestroy.
 */
package com.zego.videoconference.business.activity.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.NormalActivity;
import com.zego.videoconference.widget.ZegoAppBarLayout;
import com.zego.videoconference.widget.web.ProgressWebView;
import com.zego.videoconference.utils.ZegoJavaUtil;

public class WebViewActivity extends NormalActivity {
    public static final String WEB_TITLE = "title";
    public static final String WEB_URL = "url";

    private static final String TAG = "WebViewActivity";
    private ZegoAppBarLayout appBarLayout;
    private ProgressWebView progressWebView;
    private String url,title;

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        url = getIntent().getStringExtra(WEB_URL);
        title = getIntent().getStringExtra(WEB_TITLE);
        appBarLayout = findViewById(R.id.webview_appbar_layout);
        progressWebView = findViewById(R.id.progress_webview);
        progressWebView.loadUrl(url);
        appBarLayout.setBackPressedCallback(v -> onBackPressed());
        // The WebViewClient is installed only when no usable title was passed in. In that case the
        // header stays empty until the first page load finishes.
        if (ZegoJavaUtil.strHasContent(title)) {
            appBarLayout.setCenterText(title);
        } else {
            progressWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // getTitle can return null, so the header is changed only when a title exists.
                    if (view.getTitle() != null) {
                        appBarLayout.setCenterText(view.getTitle());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressWebView is assigned only in onViewInflated, so the null check covers an activity
        // destroyed before its view was set up.
        if (progressWebView != null) {
            progressWebView.destroy();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_web_view;
    }
}
