package shadows;

import dallevan.Dallevan;
import dallevan.MsgBackend;
import dallevan.ServiceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Go library behind dallevan.Dallevan (gomobile, libgojni.so: the file-helper
 * HTTP server and the SOCKS proxy), which cannot load on a JVM. It keeps the state the Java side
 * reads: the running service, the message backend, the SOCKS port and the version.
 */
@Implements(Dallevan.class)
public class ShadowDallevan {
    private static ServiceImpl service;
    private static MsgBackend backend;
    private static long socksPort = -1;
    private static String version = "";
    private static long heldPort = -1;

    @Implementation protected static void __staticInitializer__() {}
    @Implementation protected static void start(ServiceImpl s) {
        if (s.getPort() == heldPort) throw new RuntimeException("listen tcp :" + heldPort + ": bind: address already in use");
        service = s; backend = s;
    }
    @Implementation protected static void shutdown() { service = null; }
    @Implementation protected static boolean isRunning() { return service != null; }
    @Implementation protected static void startSocks(long port) { socksPort = port; }
    @Implementation protected static void stopSocks() { socksPort = -1; }
    @Implementation protected static void initMsgBackend(MsgBackend b) { backend = b; }
    @Implementation protected static String getVersion() { return version; }
    @Implementation protected static void setVersion(String v) { version = v; }

    public static ServiceImpl getService() { return service; }
    public static MsgBackend getBackend() { return backend; }
    public static long getSocksPort() { return socksPort; }
    /** Another program holds this port: a start on it fails as Go's listen does. */
    public static void holdPort(long port) { heldPort = port; }

    @Resetter public static void reset() { service = null; backend = null; socksPort = -1; version = ""; heldPort = -1; }
}
