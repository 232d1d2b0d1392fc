/*
 * Overrides onPageFinished only to call the base WebViewClient, adding no behaviour.
 */
package com.cytano.gallery.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class PageFinishedWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}
