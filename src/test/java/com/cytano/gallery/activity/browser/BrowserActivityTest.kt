/*
 * Tests BrowserActivity and its filter settings against a local HTTP server that serves one rule
 * blocking ads.example.com. Setup resets the database singleton, enables filtering, adds the list
 * and downloads it. It then polls until the repository matches an ad URL, so each test starts with
 * the rule active. The first test sends a typed address, then calls the WebView clients' callbacks
 * itself to check which requests are intercepted and what the counter and connections sheet show.
 * The second test turns filtering off from settings and checks that matching stops and the counter
 * reads off.
 */
package com.cytano.gallery.activity.browser

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.preview.R
import com.sun.net.httpserver.HttpServer
import db.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.net.InetSocketAddress

/** The in-app browser: an address typed and sent loads in the WebView, and the filter lists block the page's ad requests. */
@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    /**
     * Port 0 lets the system pick a free port, and `base` reads the bound port afterwards. A
     * backlog of 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"

    /**
     * Five idles with 20 ms sleeps in between.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Before
    fun filterList() {
        // Serves one rule line: `||` anchors the domain and `^` marks a separator, so requests to
        // ads.example.com match. The length header is sent before the body is written.
        server.createContext("/rule.txt") { ex ->
            val body = "||ads.example.com^\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Clears the private static `instance` by reflection, so `getInstance` builds a database
        // for this test's application instead of reusing an earlier one.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val repo = AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).filterRepository()
        repo.setEnabled(true)
        // Idling afterwards lets the new filter appear in `filters` before `single()` reads its
        // key; `single()` throws on zero or several filters.
        repo.addFilter("custom", "$base/rule.txt")
        idle()
        repo.download(repo.filters.value!!.keys.single())
        val end = System.currentTimeMillis() + 10_000
        // The download finishes on another thread, so this polls every 50 ms for up to 10 s. On
        // timeout it falls through and the assertions fail later.
        while (repo.match("https://ads.example.com/a.js") == null && System.currentTimeMillis() < end) Thread.sleep(50)
        idle()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * A minimal GET request; `main` separates the page itself from its subresources.
     */
    private fun request(url: String, main: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun typedAddressLoadsAndAdRequestsAreBlocked() {
        val browser = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        idle()
        val bar = browser.findViewById<TextView>(R.id.urlEditText)
        val page = "$base/page.html"
        bar.text = page
        // Acts as the keyboard's Go key on the address bar.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        val web = browser.findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // The load carries a DNT header set to "1".
        assertEquals("1", shadowOf(web).lastAdditionalHttpHeaders["DNT"])
        // the WebView's side of the load: the page starts (first progress 10), then asks for its resources
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, page, null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 10)
        // Null means the WebView loads the request normally, so the page itself passes.
        assertNull(client.shouldInterceptRequest(web, request(page, true)))
        // The ad script matches the rule, even with a query string, and gets a replacement
        // response.
        assertNotNull(client.shouldInterceptRequest(web, request("https://ads.example.com/banner.js?x=1", false)))
        assertNull(client.shouldInterceptRequest(web, request("https://cdn.example.org/app.js", false)))
        idle()
        val count = browser.findViewById<TextView>(R.id.countText)
        // One request of the three was blocked. The sheet title counts all three, including the
        // page.
        assertEquals("1", count.text.toString())
        count.performClick()
        idle()
        val sheet = browser.supportFragmentManager.fragments.filterIsInstance<ConnectionsSheet>().single()
        val root = sheet.dialog!!.window!!.decorView
        val list = root.findViewById<RecyclerView>(R.id.blockedList)
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("1 ${browser.getString(R.string.times_blocked)} / 3 ${browser.getString(R.string.requests)}",
            root.findViewById<TextView>(R.id.titleDescription).text.toString())
    }

    @Test
    fun menuOpensFilterSettingsWhereTurningOffStopsBlocking() {
        val browser = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        idle()
        browser.findViewById<View>(R.id.menuButton).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's item listener directly with the settings item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menuSettings))
        val next = shadowOf(browser).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        // Builds settings from the intent the browser started, so its extras are carried over.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        idle()
        // Filtering was enabled in setup, so this click turns it off.
        settings.findViewById<View>(R.id.filterEnabledSwitch).performClick()
        idle()
        val repo = AppDatabase.getInstance(settings).filterRepository()
        assertNull(repo.match("https://ads.example.com/a.js"))
        // The browser, still alive in the background, shows the "off" text instead of a count.
        assertEquals(browser.getString(R.string.off), browser.findViewById<TextView>(R.id.countText).text.toString())
        // The database is shared across tests, so filtering is turned back on.
        repo.setEnabled(true)
        idle()
    }
}
