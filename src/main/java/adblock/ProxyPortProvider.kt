package adblock

import java.net.ServerSocket

/** A free local port for the browser's SOCKS proxy. */
object ProxyPortProvider {
    fun port(): Long = ServerSocket(0).use { it.localPort.toLong() }
}
