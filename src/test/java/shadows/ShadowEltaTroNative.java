/*
 * Replaces EltaTroNative's native calls with in-memory state: an online flag and node id set by
 * start, a set of joined network ids, and a table from small integer descriptors to host TCP
 * sockets. Joining a network and opening a socket both need the node to be online. Stopping the
 * node clears the networks but leaves open sockets alone. The socket calls look up the descriptor
 * in the table, and reset closes and forgets everything except the descriptor counter.
 */
package shadows;

import com.eltatro.sockets.EltaTroEventListener;
import com.eltatro.sockets.EltaTroNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ZeroTier's native library ("zt") behind com.eltatro.sockets.EltaTroNative, which
 * cannot load on a JVM. The node starts, stops and joins or leaves networks in memory; its stream
 * sockets are plain host TCP sockets, and its address on a network is 127.0.0.1; a call not listed
 * here goes to the missing native library and fails (UnsatisfiedLinkError).
 */
@Implements(value = EltaTroNative.class, callNativeMethodsByDefault = true)
public class ShadowEltaTroNative {
    /**
     * Set by zts_node_start and cleared by zts_node_stop and reset; zts_bsd_socket and
     * zts_net_join fail while it is false.
     */
    private static boolean online;
    private static long nodeId;
    private static final Set<Long> networks = new HashSet<>();

    /**
     * Replaced with an empty body, so loading the class runs none of its own static setup.
     */
    @Implementation protected static void __staticInitializer__() {}
    /**
     * The init calls store nothing and report success (0) for any argument.
     */
    @Implementation protected static int zts_init_from_storage(String path) { return 0; }
    @Implementation protected static int zts_init_set_event_handler(EltaTroEventListener handler) { return 0; }
    @Implementation protected static int zts_init_set_low_bandwidth_mode(int enabled) { return 0; }
    @Implementation protected static int zts_init_set_port(short port) { return 0; }
    /**
     * Masking with 0xffffffffff keeps the low 40 bits, so the id has at most 10 hex digits; a new
     * random id is drawn on each start.
     */
    @Implementation protected static int zts_node_start() { nodeId = new Random().nextLong() & 0xffffffffffL; online = true; return 0; }
    @Implementation protected static int zts_node_stop() { online = false; networks.clear(); return 0; }
    @Implementation protected static int zts_node_is_online() { return online ? 1 : 0; }
    @Implementation protected static long zts_node_get_id() { return nodeId; }
    /**
     * Fails with ERR_SERVICE when the node is offline or the id is already joined, because Set.add
     * returns false for a duplicate.
     */
    @Implementation protected static int zts_net_join(long nwid) { return online && networks.add(nwid) ? 0 : EltaTroNative.ERR_SERVICE; }
    /**
     * Works even while offline; leaving a network that was never joined gives ERR_NO_RESULT.
     */
    @Implementation protected static int zts_net_leave(long nwid) { return networks.remove(nwid) ? 0 : EltaTroNative.ERR_NO_RESULT; }
    /**
     * A network's transport counts as ready as soon as it is joined.
     */
    @Implementation protected static int zts_net_transport_is_ready(long nwid) { return networks.contains(nwid) ? 1 : 0; }
    /** 1 OK, 3 not found, as libzt's ZTS_NETWORK_STATUS_*. */
    @Implementation protected static int zts_net_get_status(long nwid) { return networks.contains(nwid) ? 1 : 3; }
    @Implementation protected static String zts_addr_get_str(long nwid, int family) {
        // Only IPv4 gets an address, and it is loopback, so connecting to it reaches a listener on
        // the host.
        return networks.contains(nwid) && family == EltaTroNative.AF_INET ? "127.0.0.1" : null;
    }

    @Implementation protected static void zts_util_delay(long ms) {
        // Restores the interrupt flag, so the caller can still see the interrupt after the
        // shortened sleep.
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private static final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();
    /**
     * Descriptors start at 1 and are never reused; reset does not rewind this counter, so numbers
     * keep rising across tests.
     */
    private static final AtomicInteger nextFd = new AtomicInteger(1);

    @Implementation protected static int zts_bsd_socket(int family, int type, int protocol) {
        // Family and protocol are ignored; a non-stream type or an offline node gives the negative
        // ERR_SOCKET.
        if (!online || type != EltaTroNative.SOCK_STREAM) return -EltaTroNative.ERR_SOCKET;
        int fd = nextFd.getAndIncrement();
        // The socket is created unconnected; zts_connect connects it later.
        sockets.put(fd, new Socket());
        return fd;
    }

    @Implementation protected static int zts_connect(int fd, String addr, int port, int timeout) {
        // A timeout of 0 is infinite for Socket.connect, which is what ZeroTierSocket.connect
        // passes.
        try { sockets.get(fd).connect(new InetSocketAddress(addr, port), timeout); return 0; } catch (IOException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_bsd_read_offset(int fd, byte[] buf, int off, int len) {
        // The host stream returns -1 at end of stream, and Math.max turns that into 0, which
        // ZeroTierSocket maps back to -1; an unknown descriptor fails through the caught
        // NullPointerException.
        try { return Math.max(0, sockets.get(fd).getInputStream().read(buf, off, len)); } catch (IOException | NullPointerException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_bsd_write_offset(int fd, byte[] buf, int off, int len) {
        // OutputStream.write blocks until every byte is written, so this returns len, and
        // ZeroTierSocket's write loop ends after one pass.
        try { sockets.get(fd).getOutputStream().write(buf, off, len); return len; } catch (IOException | NullPointerException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_set_no_delay(int fd, int noDelay) {
        try { sockets.get(fd).setTcpNoDelay(noDelay != 0); return 0; } catch (IOException | NullPointerException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_set_send_buf_size(int fd, int size) {
        try { sockets.get(fd).setSendBufferSize(size); return 0; } catch (IOException | NullPointerException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_set_recv_buf_size(int fd, int size) {
        try { sockets.get(fd).setReceiveBufferSize(size); return 0; } catch (IOException | NullPointerException e) { return -EltaTroNative.ERR_SOCKET; }
    }

    @Implementation protected static int zts_bsd_close(int fd) {
        // The entry is removed before closing, so a second close of the same descriptor gives
        // -ERR_SOCKET; errors from the close itself are ignored.
        Socket socket = sockets.remove(fd);
        if (socket == null) return -EltaTroNative.ERR_SOCKET;
        try { socket.close(); } catch (IOException ignored) { }
        return 0;
    }

    /**
     * Closes every socket still open, so host connections do not carry over into the next test.
     */
    @Resetter public static void reset() {
        online = false; nodeId = 0; networks.clear();
        sockets.values().forEach(s -> { try { s.close(); } catch (IOException ignored) { } });
        sockets.clear();
    }
}
