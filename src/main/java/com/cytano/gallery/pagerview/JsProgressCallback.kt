package com.cytano.gallery.pagerview

import android.webkit.WebChromeClient
import android.webkit.WebView

import kotlin.jvm.internal.Ref

import app.album.api.Photo

// Once the page has loaded, passes the value and the photo size to the page's aa() function.
class JsProgressCallback(
    private val value: Ref.ObjectRef<String>,
    private val photo: Photo?,
    private val webView: Ref.ObjectRef<WebView>
) : WebChromeClient() {

    private fun loadUrl2(w: Ref.ObjectRef<WebView>, url: String) {
        w.element.loadUrl(url)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Runs only on a report of 100, and each such report repeats the call.
        if (newProgress == 100) {
            // Escaped so the value cannot break out of the JavaScript string literal
            val escaped = value.element?.toString()?.replace("\\", "\\\\")?.replace("'", "\\'")
            // A null photo puts 'null' into width and height, and a null value becomes 'null' too.
            val url = "javascript:aa('$escaped','${photo?.width}','${photo?.height}')"
            // Posted so loadUrl runs on the WebView's thread after this callback returns.
            webView.element.post {
                loadUrl2(webView, url)
            }
        }
    }
}
