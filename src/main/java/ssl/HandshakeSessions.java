package ssl;

import java.net.Socket;
import java.util.AbstractMap;
import java.util.Map;

import javax.net.ssl.SSLEngine;

/** The peer (host, port) of a socket or engine during a TLS handshake. */
public final class HandshakeSessions {
    private HandshakeSessions() {}

    public static Map.Entry<String, Integer> forSocket(Socket socket) { return new AbstractMap.SimpleImmutableEntry<>(socket.getInetAddress().getHostName(), socket.getPort()); }

    public static Map.Entry<String, Integer> forEngine(SSLEngine engine) { return new AbstractMap.SimpleImmutableEntry<>(engine.getPeerHost(), engine.getPeerPort()); }
}
