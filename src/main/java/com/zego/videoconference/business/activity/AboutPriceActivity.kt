/*
 * Displays the page URL passed in the intent extra, with the current account's version appended as
 * a query parameter, inside a WebView under a title bar that has back and close buttons. Both the
 * page-finished callback and the received-title callback call updateTitleBar. That method shows
 * the close button only while the WebView has history. With no history it hides the button and
 * restores the default title. Back steps through web history first and only then falls back to the
 * activity's own back handling.
 */
package com.zego.videoconference.business.activity

import android.os.Bundle
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.zego.videoconference.R
import com.zego.zegosdk.Logger.Logger
import com.zego.videoconference.model.entry.ZegoEntryManager
import android.content.Intent

class AboutPriceActivity : NormalActivity() {

    private lateinit var url: String
    private lateinit var defaultTitle: String
    private lateinit var webView: WebView
    private lateinit var close: ImageView
    private lateinit var mTitle: TextView

    companion object {
        const val TAG = "ZegoWebViewActivity"

        const val PRICE_URL = "priceUrl"

        /**
         * The URL goes under PRICE_URL, which onViewInflated later reads with !! and would throw
         * on if it were missing.
         */
        fun launch(activity: NormalActivity, priceUrl: String) {
            val intent = Intent()
            intent.putExtra(PRICE_URL, priceUrl)
            intent.setClass(activity, AboutPriceActivity::class.java)
            activity.startActivity(intent)
        }
    }

    inner class WebCustomClient : WebViewClient() {

        /**
         * Loading every link into this same view and returning true keeps navigation inside the
         * WebView, so its back history grows.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            Logger.i(TAG, "onPageFinished()  : url = $url")
            updateTitleBar()
            super.onPageFinished(view, url)
        }
    }

    inner class WebChromeClient : android.webkit.WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            Logger.i(TAG, "onReceivedTitle()  : title = $title")
            // On the first page there is no history, so updateTitleBar right after replaces this
            // received title with defaultTitle; page titles stay visible only after navigating
            // deeper.
            mTitle.text = title
            updateTitleBar()
            super.onReceivedTitle(view, title)
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }
    }
    
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_zego_web_view
    }

    /**
     * close and mTitle must be assigned before loadUrl, because the web clients' callbacks touch
     * them through updateTitleBar.
     */
    override fun onViewInflated(view: View?, savedInstanceState: Bundle?) {
        val back: ImageView = findViewById(R.id.back)!!
        close = findViewById(R.id.close)!!
        mTitle = findViewById(R.id.title)!!
        webView = findViewById(R.id.web_view)!!

        defaultTitle = getString(R.string.version_price_title)
        mTitle.text = defaultTitle

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebCustomClient()
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.defaultFontSize = 12
        webView.settings.displayZoomControls = false
        webView.settings.javaScriptEnabled = true

        back.setOnClickListener { onBackPressed() }
        close.setOnClickListener { finish() }

        url = intent.getStringExtra(PRICE_URL)!!
        webView.loadUrl(addParamsVersion(url))
    }

    private fun addParamsVersion(url: String): String {
        val version = ZegoEntryManager.getInstance().currentAccountInfo.version
        // The version is always appended after a '?', for example "u" with version 3 becomes
        // "u?tabEdition=3".
        return String.format("%s?%s=%s", url, "tabEdition", version)
    }

    /**
     * Each press undoes one history step, and the activity's back handling runs only once no web
     * history is left.
     */
    override fun onBackPressed() {
        when {
            webView.canGoBack() -> {
                webView.goBack()
            }
            else -> super.onBackPressed()
        }
    }

    fun updateTitleBar() {
        if (webView.canGoBack()) {
            close.visibility = View.VISIBLE
        } else {
            close.visibility = View.GONE
            mTitle.text = defaultTitle
        }
    }
}
