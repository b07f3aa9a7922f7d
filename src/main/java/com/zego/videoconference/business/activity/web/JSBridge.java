/*
 * Exposes native app and device data to a WebView page and drives the page's own UI by formatting
 * JavaScript snippets and evaluating them in that WebView. Each js_ method gathers a value from
 * the context, preferences or monitor and passes it to a runJsMethod overload, which formats, logs
 * and runs the script. Values go to localStorage under fixed keys, and some page functions are
 * then called to react. After clear(), the held references are null, so any further js_ call
 * throws NullPointerException.
 */
package com.zego.videoconference.business.activity.web;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zego.appdc.monitor.ZegoMonitor;
import com.zego.videoconference.R;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.utils.FileSizeUtil;
import com.zego.videoconference.utils.PackageInfoUtil;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;

class JSBridge {
    private static final String TAG = "JSBridge";
    /**
     * Values are placed between single quotes unchanged, so a value containing a single quote
     * would make the generated script fail to parse.
     */
    private static final String JS_LOCAL_SETITEM = "javascript:localStorage.setItem('%s', '%s')";
    private static final String JS_METHOD_NAVIGATION = "javascript:window.history.go(%s)";
    private static final String JS_METHOD_NAVIGATEBACK = "javascript:window.navigateBack()";
    private static final String JS_METHOD_UPDATE_CACHE = "javascript:window.updateCache()";
    private static final String JS_METHOD_SHOW_TIPS = "javascript:window.$tips.show('%s')";
    private static final String JS_METHOD_HIDE_TIPS = "javascript:window.$tips.hide()";
    private static final String JS_METHOD_SHOW_LOADING = "javascript:window.$loading.show('%s')";
    private static final String JS_METHOD_HIDE_LOADING = "javascript:window.$loading.hide()";
    private static final String JS_METHOD_MENU = "window.showSettingsMenu(%s)";

    private WebView webView;
    private Context context;

    JSBridge(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }


    void js_showMenu(boolean bShow) {
    }

    /**
     * The formatted cache size is stored first so that updateCache, issued after it, can read the
     * new value.
     */
    void js_setAppCache() {
        long size = ZegoJavaUtil.sizeOf(context.getCacheDir());
        runJsMethod(JS_LOCAL_SETITEM, "client_cache", FileSizeUtil.formatFileSize(size));
        runJsMethod(JS_METHOD_UPDATE_CACHE);
    }

    void js_setAppVersion() {
        String version = PackageInfoUtil.getPackageVersionName(context);
        runJsMethod(JS_LOCAL_SETITEM, "client_version", version);
    }

    void js_setProtocolVersion() {
        // The int is formatted through %s, so localStorage receives the string '1'.
        int protocolVersion = 1;
        runJsMethod(JS_LOCAL_SETITEM, "protocolVersion", protocolVersion);
    }

    void js_setOpenRegistery() {
        int open = ZegoPreferenceManager.getInstance().getOpenRegistry();
        runJsMethod(JS_LOCAL_SETITEM, "open_registry", open);
    }

    void js_setPlatformType() {
        runJsMethod(JS_LOCAL_SETITEM, "platform", ZegoMonitor.getInstance().getPlatformType());
    }

    void js_setPlatformInfo() {
        runJsMethod(JS_LOCAL_SETITEM, "system_version", ZegoMonitor.getInstance().getPlatformInfo());
    }

    void js_setDeviceId() {
        String uuid = ZegoMonitor.getInstance().getGUID();
        runJsMethod(JS_LOCAL_SETITEM, "device_id", uuid);
    }


    void js_showTips(String message) {
        runJsMethod(JS_METHOD_SHOW_TIPS, message);
    }

    void js_hideLoading() {
        runJsMethod(JS_METHOD_HIDE_LOADING);
    }

    void js_showLoading() {
        // The loading text is always the cache-clearing string resource, whatever triggers it.
        runJsMethod(JS_METHOD_SHOW_LOADING, context.getString(R.string.roomlist_cache_clearing));

    }

    void js_hideTips() {
        runJsMethod(JS_METHOD_HIDE_TIPS);
    }

    /**
     * The overload that takes a callback is chosen, so valueCallback receives the result of
     * window.navigateBack() as WebView returns it.
     */
    void js_navigateBack(ValueCallback<String> valueCallback) {
        runJsMethod(JS_METHOD_NAVIGATEBACK, valueCallback, new Object[0]);

    }


    /**
     * JavaScript工具方法:执行JavaScript
     */
    private void runJsMethod(String js, Object... args) {
        // Placeholders are filled in order. For example, JS_LOCAL_SETITEM with "platform" and X
        // yields javascript:localStorage.setItem('platform', 'X'), and a template without
        // placeholders passes through unchanged.
        String execJsCode = String.format(js, args);
        Logger.printLog(TAG, "runJsMethod: " + execJsCode);
        // A null callback discards the script's result; WebView requires this call on the UI
        // thread.
        webView.evaluateJavascript(execJsCode, null);
    }

    /**
     * JavaScript工具方法:执行JavaScript
     */
    private void runJsMethod(String js, ValueCallback<String> valueCallback, Object... args) {
        String execJsCode = String.format(js, args);
        Logger.printLog(TAG, "runJsMethod: " + execJsCode);
        webView.evaluateJavascript(execJsCode, valueCallback);
    }



    /**
     * Drops both references so the bridge no longer keeps the WebView or Context alive; no js_
     * method may be called afterwards.
     */
    void clear() {
        context = null;
        webView = null;

    }


}
