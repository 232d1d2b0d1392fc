/*
 * Sends each link a popup WebView is asked to open into ChangeLogActivity's main webview,
 * returning true so the popup loads nothing.
 */
package com.cytano.gallery.activity

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ChangeLogUrlOverrideClient(private val activity: ChangeLogActivity) :
    WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        activity.webview.loadUrl(request.url.toString())
        return true
    }


}
