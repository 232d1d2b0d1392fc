/*
 * Tests the direct SOCKS service and its network id and config checks. Each test instance starts a
 * loopback echo server. The first test starts the service through the controller with a bind port
 * and an exit port whose upstream SOCKS is the bind port itself. It then waits for the running
 * status and echoes text through each port with the JDK's SOCKS client. The second test checks
 * parsing and formatting of 64-bit hex network ids, and that the builder rejects a zero bind port
 * and a blank upstream host.
 */
package k3.ztproxy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZtDirectSocksServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * Port 0 lets the system choose a free port; the backlog is 50 and the socket listens on
     * loopback only.
     */
    private val echo = ServerSocket(0, 50, loopback)
    private var service: org.robolectric.android.controller.ServiceController<ZtDirectSocksService>? = null

    /**
     * Accept loop on a background thread: each connection gets its own thread that copies input
     * back to output until the peer closes. Once the socket is closed, runCatching swallows the
     * exception from accept and the while check ends the loop.
     */
    init {
        Thread {
            while (!echo.isClosed) runCatching {
                val s = echo.accept()
                Thread { s.use { it.getInputStream().copyTo(it.getOutputStream()) } }.start()
            }
        }.start()
    }

    /**
     * Destroys the service if one was started, and closes the echo server, which ends its accept
     * loop.
     */
    @After fun tearDown() { service?.destroy(); echo.close() }

    /**
     * Binds an ephemeral port and closes it at once, keeping only its number for the service to
     * bind.
     */
    private fun freePort() = ServerSocket(0, 1, loopback).use { it.localPort }

    /** Connects through the SOCKS5 proxy on [proxyPort] (the JDK's own SOCKS5 client) and checks the echo comes back. */
    private fun echoThrough(proxyPort: Int, text: String) {
        Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress(loopback, proxyPort))).use { s ->
            s.soTimeout = 10_000
            // The read timeout and connect timeout make a stalled relay fail the test instead of
            // hanging it.
            s.connect(InetSocketAddress(loopback, echo.localPort), 10_000)
            s.getOutputStream().write(text.toByteArray())
            // readNBytes waits for exactly as many bytes as were sent; the text is ASCII, so its
            // length equals its byte count.
            assertArrayEquals(text.toByteArray(), s.getInputStream().readNBytes(text.length))
        }
    }

    @Test fun proxyRelaysConnectToEchoServer_directAndThroughTrafficExit() {
        val networkId = "8056c2e21c000001"
        val bindPort = freePort()
        val exitPort = freePort()
        // The exit SOCKS chains to an upstream SOCKS reached over the overlay: here the direct proxy itself.
        ZtDirectSocksController.start(app, networkId, "127.0.0.1", bindPort, 1, null, false, null, false, 0, false,
            true, "127.0.0.1", bindPort, exitPort)
        // Robolectric records the start request rather than running it, so the service is built
        // from the recorded intent.
        val intent = shadowOf(app).nextStartedService
        service = Robolectric.buildService(ZtDirectSocksService::class.java, intent).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s, since the status changes to running only after the
        // service has started its listeners.
        while (ZtDirectSocksController.getStatus(networkId) != ZtDirectSocksController.STATUS_RUNNING && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(ZtDirectSocksController.STATUS_RUNNING, ZtDirectSocksController.getStatus(networkId))
        // The controller must report the requested bind and exit ports, not ports of its own
        // choosing.
        assertEquals(bindPort, ZtDirectSocksController.getLocalPort(networkId))
        assertEquals(exitPort, ZtDirectSocksController.getExitLocalPort(networkId))

        echoThrough(bindPort, "hello over the overlay")
        echoThrough(exitPort, "hello through the exit")
    }

    @Test fun networkIdsParseAndBadConfigsAreRejected() {
        // Parsing trims spaces, accepts a 0x prefix and upper case; formatting pads to 16
        // lowercase hex digits, so 0xABC gives 0000000000000abc.
        assertEquals("0000000000000abc", ZtDirectSocksConfig.formatNetworkId(ZtDirectSocksConfig.parseNetworkId(" 0xABC ")))
        // All 64 bits set still parse, so the id is read as an unsigned value.
        assertEquals("ffffffffffffffff", ZtDirectSocksConfig.formatNetworkId(ZtDirectSocksConfig.parseNetworkId("FFFFFFFFFFFFFFFF")))
        // Seventeen digits overflow 64 bits and fail with NumberFormatException, as does a non-hex
        // digit in the next line.
        assertThrows(NumberFormatException::class.java) { ZtDirectSocksConfig.parseNetworkId("1ffffffffffffffff") }
        assertThrows(NumberFormatException::class.java) { ZtDirectSocksConfig.parseNetworkId("8056c2e21c00000g") }
        // A bare 0x prefix with no digits is rejected as an illegal argument.
        assertThrows(IllegalArgumentException::class.java) { ZtDirectSocksConfig.parseNetworkId("0x") }
        // build rejects bind port 0 instead of treating it as a request for any free port.
        assertThrows(IllegalArgumentException::class.java) { ZtDirectSocksConfig.builder(app, "abc").bindPort(0).build() }
        assertThrows(IllegalArgumentException::class.java) {
            // Turning the upstream SOCKS on with a blank host fails at build time.
            ZtDirectSocksConfig.builder(app, "abc").upstreamSocks(true, " ", 1080).build()
        }
    }
}
