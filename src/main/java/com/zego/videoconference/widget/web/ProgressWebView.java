/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from the chrome client's
 * progress callback, hiding the bar once loading reaches 100.
 */
package com.zego.videoconference.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * A WebView with a thin loading bar along its top edge. Links open inside the view.
 */
public class ProgressWebView extends WebView {

    private static final int PROGRESS_BAR_HEIGHT_DP = 3;

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style gives a determinate bar, and a max of 100 matches the 0 to 100
        // values that onProgressChanged reports.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // WebView's LayoutParams take width, height, x and y; x and y of 0 place the bar at the
        // top-left.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                ZegoAndroidUtils.dp2px(context, PROGRESS_BAR_HEIGHT_DP), 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Below 100 the bar is visible, so the next page load brings it back after it was
                // hidden.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
