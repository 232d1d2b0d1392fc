package shadows;

import com.eltatro.sockets.EltaTroNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for ZeroTier's native library ("zt") behind com.eltatro.sockets.EltaTroNative, which
 * cannot load on a JVM. The node starts, stops and joins or leaves networks in memory; calls not
 * listed here return 0 or null.
 */
@Implements(EltaTroNative.class)
public class ShadowEltaTroNative {
    private static boolean online;
    private static long nodeId;
    private static final Set<Long> networks = new HashSet<>();

    @Implementation protected static void __staticInitializer__() {}
    @Implementation protected static int zts_node_start() { nodeId = new Random().nextLong() & 0xffffffffffL; online = true; return 0; }
    @Implementation protected static int zts_node_stop() { online = false; networks.clear(); return 0; }
    @Implementation protected static int zts_node_is_online() { return online ? 1 : 0; }
    @Implementation protected static long zts_node_get_id() { return nodeId; }
    @Implementation protected static int zts_net_join(long nwid) { return online && networks.add(nwid) ? 0 : EltaTroNative.ERR_SERVICE; }
    @Implementation protected static int zts_net_leave(long nwid) { return networks.remove(nwid) ? 0 : EltaTroNative.ERR_NO_RESULT; }
    @Implementation protected static int zts_net_transport_is_ready(long nwid) { return networks.contains(nwid) ? 1 : 0; }

    @Implementation protected static void zts_util_delay(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    @Resetter public static void reset() { online = false; nodeId = 0; networks.clear(); }
}
