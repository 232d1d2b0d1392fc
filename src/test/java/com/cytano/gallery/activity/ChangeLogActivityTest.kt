/*
 * Drives ChangeLogActivity's WebView through its Robolectric shadow, which records loads, reloads
 * and goBack calls without fetching anything. The test checks four things: the URL from the intent
 * extra is loaded, a popup window's first navigation lands in the main view, the toolbar's refresh
 * item reloads, and back walks history before it finishes the screen.
 */
package com.cytano.gallery.activity

import android.content.Intent
import android.os.Message
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The change log opens the page its caller names, keeps new windows in its own view, reloads, and steps back in history. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ChangeLogActivityTest {
    @Test
    fun showsReloadsAndNavigatesThePage() {
        val url = "http://127.0.0.1:9/changelog.html"
        // The URL is passed under AppConstants.openUrlKey, and the shadow's lastLoadedUrl must
        // match it exactly.
        val a = Robolectric.buildActivity(ChangeLogActivity::class.java, Intent().putExtra(AppConstants.openUrlKey, url)).setup().get()
        val web = shadowOf(a.webview as WebView)
        assertEquals(url, web.lastLoadedUrl)

        // Builds the Message that the framework hands to onCreateWindow. Its obj is a
        // WebViewTransport, which the chrome client is expected to fill with a WebView.
        val popup = Message.obtain(android.os.Handler(android.os.Looper.getMainLooper())).apply { obj = (a.webview as WebView).WebViewTransport() }
        web.webChromeClient.onCreateWindow(a.webview, false, true, popup)
        // Reads back the WebView that the client placed in the transport. The cast fails if obj
        // was replaced with another type.
        val opened = (popup.obj as WebView.WebViewTransport).webView
        val link = "http://127.0.0.1:9/notes/2.html"
        // Simulates the popup's first navigation. The assertion after it requires the link to show
        // up as the main view's last load, not the popup's.
        shadowOf(opened).webViewClient.shouldOverrideUrlLoading(opened, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(link); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = true; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertEquals(link, web.lastLoadedUrl)

        a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.refresh, 0)
        // Exactly one reload is recorded for one press of the refresh item.
        assertEquals(1, web.reloadInvocations)

        // With history available, back must call goBack once and keep the activity open. Once
        // canGoBack is false, the same back press finishes it.
        web.setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(a.isFinishing)
        web.setCanGoBack(false)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
