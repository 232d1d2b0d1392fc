/*
 * Loads every navigation from a new-window WebView into the activity's main webview, returning
 * true so the new window never loads it.
 */
package com.cytano.gallery.activity

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class RedirectingWebViewClient(private val activity: ExternalLinkActivity): WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        activity.webview.loadUrl(request!!.url.toString())
        return true
    }
}
