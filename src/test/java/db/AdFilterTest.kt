/*
 * Serves a small filter list from an HttpServer on an ephemeral loopback port, then registers,
 * downloads and polls it through the database's filter repository. The list mixes a comment line,
 * a domain-anchor rule, a path wildcard, an exception rule and an element-hiding rule. The
 * assertions check each kind, the list count and the global off switch. The server is stopped in
 * finally so a failed assertion still frees the port.
 */
package db

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The browser's ad filter: a list downloaded from a server on loopback blocks the requests it names. */
@RunWith(RobolectricTestRunner::class)
class AdFilterTest {
    @Test
    fun downloadedListBlocksMatchedRequests() {
        // Port 0 lets the OS choose a free port; backlog 0 means the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/rule.txt") { ex ->
            val body = "! list\n||ads.example.com^\n/banner/*.gif\n@@||ads.example.com/ok/\nexample.org##.ad-box\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // the singleton outlives the Robolectric application of an earlier test class: start from this one's
            AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            val repo = AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).filterRepository()
            repo.addFilter("custom", "http://127.0.0.1:${server.address.port}/rule.txt")
            // Idling delivers the added entry to the filters LiveData before its value is read.
            shadowOf(Looper.getMainLooper()).idle()
            // keys.single() relies on the reset singleton holding only the filter just added.
            repo.download(repo.filters.value!!.keys.single())
            val end = System.currentTimeMillis() + 10_000
            // The download runs off the test thread; this polls every 50 ms, for up to 10 seconds,
            // until the domain rule takes effect.
            while (repo.match("https://sub.ads.example.com/a.js") == null && System.currentTimeMillis() < end) Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("||ads.example.com^", repo.match("https://sub.ads.example.com/a.js"))
            // The @@ exception for ads.example.com/ok/ overrides the domain rule, so no rule is
            // reported.
            assertNull(repo.match("https://ads.example.com/ok/a.js"))
            assertEquals("/banner/*.gif", repo.match("https://cdn.other.com/banner/x.gif"))
            assertNull(repo.match("https://cdn.other.com/a.js"))
            assertEquals(".ad-box{display:none !important}", repo.hideCss("www.example.org"))
            // Counts filter lists, not rules: one list is registered.
            assertEquals(1, repo.filterCount().value)
            // Once disabled and idled, even the domain rule stops matching.
            repo.setEnabled(false)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(repo.match("https://sub.ads.example.com/a.js"))
        } finally {
            server.stop(0)
        }
    }
}
