/*
 * Opens ExternalLinkActivity with a URL extra and checks that the WebView loads it. A finished
 * page must put its host in the toolbar subtitle. A window opened by the page is checked by
 * sending its first navigation through the popup's WebViewClient and expecting the main WebView to
 * load that URL.
 */
package com.cytano.gallery.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.core.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An external link opens in the screen's WebView; a window the page opens loads in that same WebView. */
@RunWith(RobolectricTestRunner::class)
class ExternalLinkActivityTest {
    @Test
    fun linkLoadsAndNewWindowsRedirectIntoIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val screen = Robolectric.buildActivity(ExternalLinkActivity::class.java,
            Intent(app, ExternalLinkActivity::class.java).putExtra(AppConstants.openUrlKey, "https://one.example/a")).setup().get()
        val web = screen.webview
        // The shadow records loads without fetching, so the example hosts are never contacted.
        assertEquals("https://one.example/a", shadowOf(web).lastLoadedUrl)
        // Calls the client's onPageFinished by hand, because the shadow never finishes a load on
        // its own.
        shadowOf(web).webViewClient.onPageFinished(web, "https://one.example/a")
        assertEquals("one.example", screen.toolbar.subtitle)
        // the page opens a window (target=_blank): its first navigation goes to the screen's WebView
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = web.WebViewTransport() }
        // onCreateWindow is expected to set a WebView on the transport; reading it back below
        // throws if the client left it empty.
        shadowOf(web).webChromeClient.onCreateWindow(web, false, true, msg)
        val window = (msg.obj as WebView.WebViewTransport).webView
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://two.example/b")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The request must report a main-frame GET; the assertion then requires the URL to appear
        // as the main WebView's last load.
        shadowOf(window).webViewClient.shouldOverrideUrlLoading(window, request)
        assertEquals("https://two.example/b", shadowOf(web).lastLoadedUrl)
    }
}
