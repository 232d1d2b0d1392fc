/*
 * Sits between the WebView and the browser screen. Every resource request is checked against the
 * filter repository and reported, and matched sub-requests get an empty response. When a page
 * ends, a script asks a page-side adFilter object for CSS that hides elements. Links outside
 * http/https are not loaded by the WebView.
 */
package adblock

import android.graphics.Bitmap
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import db.AlbumPhoto
import db.AppDatabase
import java.io.ByteArrayInputStream

/** Blocks the sub-requests the filter lists match, reports every request, and hides the listed page elements. */
class BrowserWebViewClient(private val callbacks: BrowserCallbacks) : WebViewClient() {

    /**
     * Returns true for any non-http(s) URL, so the WebView does not load such a link itself; web
     * links load as usual.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        !URLUtil.isNetworkUrl(request.url.toString())

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Main-frame requests are never matched, so a page itself always loads; only its
        // sub-resources can be blocked.
        val rule = if (request.isForMainFrame) null else AppDatabase.getInstance(view.context).filterRepository().match(url)
        callbacks.onResultLoaded(AlbumPhoto(url, rule))
        // A blocked resource gets an empty text/plain body, while null lets the WebView fetch it
        // normally.
        return if (rule == null) null else WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream(ByteArray(0)))
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = callbacks.onPageStarted(url, favicon)

    override fun onPageFinished(view: WebView, url: String?) {
        // Does nothing on pages without window.adFilter; it also adds no style element when the
        // filter returns empty CSS for the host.
        view.evaluateJavascript(
            "(function(){if(!window.adFilter)return;var c=adFilter.hideCss(location.hostname);" +
                "if(c){var s=document.createElement('style');s.textContent=c;document.head.appendChild(s);}})()", null
        )
    }
}
