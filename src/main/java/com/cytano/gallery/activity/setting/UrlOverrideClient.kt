/*
 * Keeps navigation inside the activity's web view: every requested URL is loaded there and true is
 * returned, so the WebView does not handle the request itself.
 */
package com.cytano.gallery.activity.setting

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideClient internal constructor(private val activity: FileHelperActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        // 在当前Web视图中加载链接
        activity.webView.loadUrl(request.url.toString())
        // 表示已经处理了 URL
        return true
    }
}
