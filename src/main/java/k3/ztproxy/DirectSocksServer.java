/*
 * Runs a local SOCKS5 proxy that accepts clients on a ServerSocket, reads each CONNECT request
 * with SocksRequest, and joins the client to a remote stream. In direct mode the remote is a
 * ZeroTierSocket connected to the requested host. In traffic-exit mode it is a plain Socket to the
 * local SOCKS port, through which UpstreamSocks5Client first reaches the upstream SOCKS server and
 * then asks that server for the final target. A single executor runs the accept loop, one handler
 * per client and one extra copy task per relayed connection. Shared sets track live clients and
 * remotes so close() can shut them after stopping accepts.
 */
package k3.ztproxy;

import android.os.SystemClock;
import android.util.Log;

import com.eltatro.sockets.EltaTroNative;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.eltatro.sockets.ZeroTierSocket;

final class DirectSocksServer implements Closeable {
    private static final String TAG = "DirectSocksServer";
    /**
     * One buffer of this size is allocated per copy direction, so each relayed connection holds
     * two 16 KiB buffers.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Total tries for a traffic-exit connection, counting the first one; a failed try waits 200 ms
     * before the next.
     */
    private static final int TRAFFIC_EXIT_ATTEMPTS = 2;

    private final String bindHost;
    private final int bindPort;
    private final EltaTroSocketOptions ztSocketOptions;
    private final String upstreamSocksHost;
    private final int upstreamSocksPort;
    private final int upstreamProxyPort;
    private final Semaphore connectionPermits;
    /**
     * Clients handed to a handler and not yet finished; close() closes each one to unblock its
     * I/O.
     */
    private final Set<Socket> activeClients = ConcurrentHashMap.newKeySet();
    /**
     * Holds both Socket and ZeroTierSocket values, hence Object; a remote is added as soon as it
     * is created, before its handshake or connect, and removed when it is closed.
     */
    private final Set<Object> activeRemotes = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextConnectionId = new AtomicInteger();
    private final ExecutorService executor;

    /**
     * Volatile so the accept thread and the connect paths see a close() made on another thread.
     */
    private volatile boolean closed;
    /**
     * Set by start(); getLocalPort() reports 0 until then.
     */
    private ServerSocket serverSocket;

    public DirectSocksServer(String host, int port, int maxConnections, EltaTroSocketOptions socketOptions) {
        // Passes an empty upstream host, which selects direct mode wherever
        // upstreamSocksHost.isEmpty() is tested.
        this(host, port, maxConnections, socketOptions, "", 0, 0);
    }

    public DirectSocksServer(
            String host,
            int port,
            int maxConnections,
            EltaTroSocketOptions socketOptions,
            String upstreamSocksHost,
            int upstreamSocksPort,
            int upstreamProxyPort
    ) {
        this.bindHost = host;
        this.bindPort = port;
        this.ztSocketOptions = socketOptions;
        // Null and blank hosts both become an empty string, so a host of spaces also selects
        // direct mode.
        this.upstreamSocksHost = upstreamSocksHost == null ? "" : upstreamSocksHost.trim();
        this.upstreamSocksPort = upstreamSocksPort;
        this.upstreamProxyPort = upstreamProxyPort;
        // Each live connection holds one permit from accept until its handler's finally block;
        // with maxConnections 0 every client is refused.
        this.connectionPermits = new Semaphore(maxConnections);
        // A cached pool adds threads as tasks arrive, so the permit count, not the pool, bounds
        // concurrent connections.
        this.executor = Executors.newCachedThreadPool(new NamedThreadFactory("zt-socks"));
    }

    public int getLocalPort() {
        ServerSocket localServerSocket = this.serverSocket;
        if (localServerSocket == null) {
            return 0;
        }
        // When bindPort is 0 this returns the port the system picked at bind time.
        return localServerSocket.getLocalPort();
    }

    public void start() throws IOException {
        InetAddress localAddress = InetAddress.getByName(bindHost);
        // Backlog of 50 pending connections, bound only on the address that bindHost resolves to.
        serverSocket = new ServerSocket(bindPort, 50, localAddress);
        Log.i(TAG, "SOCKS server started local=" + bindHost + ":" + serverSocket.getLocalPort()
                + ", mode=" + (upstreamSocksHost.isEmpty() ? "eltatro-direct" : "traffic-exit")
                + (upstreamSocksHost.isEmpty() ? "" : ", upstream=" + upstreamSocksHost + ":" + upstreamSocksPort));

        // The accept loop itself runs on a pooled thread, so start() returns right after binding.
        executor.submit(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    // A client with no free permit is closed at once rather than queued.
                    if (!connectionPermits.tryAcquire()) {
                        Log.w(TAG, "Connection limit reached; rejecting " + client.getRemoteSocketAddress());
                        closeQuietly(client);
                        continue;
                    }

                    // Registering before checking closed means a concurrent close() either finds
                    // this client in the set or has already set the flag, so no accepted socket
                    // escapes shutdown.
                    activeClients.add(client);
                    if (closed) {
                        activeClients.remove(client);
                        connectionPermits.release();
                        closeQuietly(client);
                        continue;
                    }
                    try {
                        executor.submit(() -> handle(client));
                    } catch (RejectedExecutionException e) {
                        // The executor refuses tasks after shutdown; handle will then never run
                        // its finally, so the permit and registration are undone here.
                        activeClients.remove(client);
                        connectionPermits.release();
                        closeQuietly(client);
                    }
                } catch (SocketException e) {
                    // close() shuts the server socket while accept() blocks, which throws
                    // SocketException; it is logged only if the socket is still open.
                    if (!serverSocket.isClosed()) {
                        Log.w(TAG, "Accept failed", e);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Accept failed", e);
                }
            }
        });
    }

    // Reads the SOCKS request, opens the remote side and relays both directions until either side ends.
    private void handle(Socket client) {
        int connectionId = nextConnectionId.incrementAndGet();
        long connectionStartedMs = SystemClock.elapsedRealtime();
        String clientAddress = String.valueOf(client.getRemoteSocketAddress());
        Object remote = null;
        try {
            client.setTcpNoDelay(true);
            // Completes the greeting and reads the target; a failure here arrives as a
            // SocksRequestException that records whether the method reply was already sent.
            SocksRequest request = SocksRequest.readFrom(client.getInputStream(), client.getOutputStream());
            Log.i(TAG, "connection=" + connectionId
                    + " request client=" + clientAddress
                    + ", target=" + request.host + ":" + request.port
                    + ", mode=" + (upstreamSocksHost.isEmpty() ? "eltatro-direct" : "traffic-exit"));
            if (upstreamSocksHost.isEmpty()) {
                remote = connectEltaTroSocket(connectionId, request.host, request.port, ztSocketOptions);
            } else {
                Log.i(TAG, "connection=" + connectionId
                        + " routing upstream=" + upstreamSocksHost + ":" + upstreamSocksPort
                        + ", finalTarget=" + request.host + ":" + request.port);
                remote = connectTrafficExit(connectionId, request.host, request.port);
            }
            // Success is sent only after the remote side is connected, so the client's data always
            // goes into an open tunnel.
            request.replySuccess(client.getOutputStream());
            Log.i(TAG, "connection=" + connectionId
                    + " established target=" + request.host + ":" + request.port
                    + ", elapsedMs=" + (SystemClock.elapsedRealtime() - connectionStartedMs));

            InputStream localInput = client.getInputStream();
            OutputStream localOutput = client.getOutputStream();
            InputStream remoteInput = remoteInput(remote);
            OutputStream remoteOutput = remoteOutput(remote);
            Object remoteRef = remote;
            // The local-to-remote copy runs on a second thread; when the client stops sending,
            // closing the remote also ends the remote-to-local copy below.
            executor.submit(() -> {
                copyStream("connection=" + connectionId + " local->zt", localInput, remoteOutput);
                closeQuietly(remoteRef);
            });
            // Blocks the handler thread until the remote ends or fails; the finally block then
            // closes the client, which stops the other copy task.
            copyStream("connection=" + connectionId + " zt->local", remoteInput, localOutput);
        } catch (IOException e) {
            Log.w(TAG, "connection=" + connectionId
                    + " failed client=" + clientAddress
                    + ", elapsedMs=" + (SystemClock.elapsedRealtime() - connectionStartedMs), e);
            // Connect errors and request errors after method selection get a general-failure
            // reply; an error during the greeting gets none, since the client is not yet waiting
            // for a CONNECT reply.
            if (SocksRequest.canReplyFailure(e)) {
                try {
                    SocksRequest.replyFailure(client.getOutputStream());
                } catch (IOException ignored) {
                }
            }
        } finally {
            // Every exit path, success included, closes both sides and returns the permit taken in
            // the accept loop.
            closeQuietly(client);
            activeClients.remove(client);
            if (remote != null) {
                closeQuietly(remote);
                activeRemotes.remove(remote);
            }
            connectionPermits.release();
        }
    }

    private Socket connectViaLocalSocks(int connectionId, String targetHost, int targetPort) throws IOException {
        // A port of 0 or less means no local SOCKS port is configured.
        if (upstreamProxyPort <= 0) {
            ErrorReporter.report("Local EltaTro SOCKS port unavailable");
            return null;
        }
        long tunnelStartedMs = SystemClock.elapsedRealtime();
        Log.i(TAG, "connection=" + connectionId
                + " connecting local SOCKS=127.0.0.1:" + upstreamProxyPort
                + " for upstream=" + targetHost + ":" + targetPort);
        Socket socket = new Socket("", upstreamProxyPort);
        socket.setTcpNoDelay(true);
        // Registered before the handshake so close() can break a handshake that is blocked
        // reading.
        activeRemotes.add(socket);
        try {
            // Asks the proxy on upstreamProxyPort to CONNECT to targetHost; once this returns, the
            // socket's streams carry raw bytes to that host.
            UpstreamSocks5Client.connect(socket.getInputStream(), socket.getOutputStream(), targetHost, targetPort);
            Log.i(TAG, "connection=" + connectionId
                    + " local SOCKS tunnel ready, elapsedMs=" + (SystemClock.elapsedRealtime() - tunnelStartedMs));
            return socket;
        } catch (IOException e) {
            // The caller never receives the socket on failure, so it is closed and unregistered
            // here.
            closeQuietly(socket);
            activeRemotes.remove(socket);
            throw e;
        }
    }

    // Reaches the target through the upstream SOCKS server, tunnelled over the local SOCKS port.
    private Object connectTrafficExit(int connectionId, String targetHost, int targetPort) throws IOException {
        IOException lastError = null;
        // Each try builds a fresh tunnel; if the first fails, the loop sleeps 200 ms, tries once
        // more, and then rethrows the last error.
        for (int attempt = 1; attempt <= TRAFFIC_EXIT_ATTEMPTS; attempt++) {
            Socket socket = null;
            try {
                // First hop: a tunnel to the upstream SOCKS server itself.
                socket = connectViaLocalSocks(connectionId, upstreamSocksHost, upstreamSocksPort);
                long handshakeStartedMs = SystemClock.elapsedRealtime();
                Log.i(TAG, "connection=" + connectionId
                        + " upstream SOCKS5 handshake start, attempt=" + attempt
                        + ", target=" + targetHost + ":" + targetPort);
                // Second hop: a SOCKS5 CONNECT spoken to the upstream server through that tunnel,
                // naming the final target.
                UpstreamSocks5Client.connect(
                        remoteInput(socket),
                        remoteOutput(socket),
                        targetHost,
                        targetPort
                );
                Log.i(TAG, "connection=" + connectionId
                        + " upstream SOCKS5 handshake complete, attempt=" + attempt
                        + ", target=" + targetHost + ":" + targetPort
                        + ", elapsedMs=" + (SystemClock.elapsedRealtime() - handshakeStartedMs));
                return socket;
            } catch (IOException e) {
                lastError = e;
                // socket stays null when the first hop failed, because connectViaLocalSocks
                // already cleaned up its own socket.
                if (socket != null) {
                    closeQuietly((Object) socket);
                    activeRemotes.remove(socket);
                }
                Log.w(TAG, "connection=" + connectionId
                        + " traffic exit attempt failed, attempt=" + attempt + "/" + TRAFFIC_EXIT_ATTEMPTS
                        + ", target=" + targetHost + ":" + targetPort, lastError);
                if (attempt < TRAFFIC_EXIT_ATTEMPTS) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException interruptedException) {
                        // Restores the interrupt flag before turning the interruption into an
                        // IOException, so the handler's failure path runs.
                        Thread.currentThread().interrupt();
                        throw new IOException("Traffic exit retry interrupted", interruptedException);
                    }
                }
            }
        }
        // lastError is set on every failed try, so the fallback exception is used only if the loop
        // never ran.
        throw lastError != null ? lastError : new IOException("Traffic exit failed");
    }

    private ZeroTierSocket connectEltaTroSocket(
            int connectionId,
            String targetHost,
            int targetPort,
            EltaTroSocketOptions socketOptions
    ) throws SocketException, UnknownHostException {
        long resolveStartedMs = SystemClock.elapsedRealtime();
        Log.i(TAG, "connection=" + connectionId + " resolving host=" + targetHost);
        // The name is resolved with InetAddress before any ZeroTierSocket exists; a failure throws
        // UnknownHostException to the handler.
        InetAddress remoteAddress = InetAddress.getByName(targetHost);
        Log.i(TAG, "connection=" + connectionId + " resolved host=" + targetHost + "" + remoteAddress.getHostAddress());
        int addressFamily;
        // The class of the resolved address picks the socket family: IPv4 gets ZTS_AF_INET and
        // IPv6 gets ZTS_AF_INET6.
        if (remoteAddress instanceof Inet4Address) {
            addressFamily = EltaTroNative.ZTS_AF_INET;
        } else if (remoteAddress instanceof Inet6Address) {
            addressFamily = EltaTroNative.ZTS_AF_INET6;
        } else {
            ErrorReporter.report(LogBuilder.concat("Unsupported address family: ", targetHost));
            return null;
        }

        ZeroTierSocket remoteSocket = new ZeroTierSocket(addressFamily, EltaTroNative.ZTS_SOCK_STREAM, 0);
        // Registered before connecting; the closed check just after catches a close() that ran
        // before this registration.
        activeRemotes.add(remoteSocket);
        try {
            if (closed) {
                throw new SocketException("Server closed");
            }
            // Options are applied before connect so they govern the connection from its start.
            socketOptions.apply(remoteSocket);
            Log.i(TAG, "connection=" + connectionId
                    + " EltaTro connect start remote=" + remoteAddress.getHostAddress() + ":" + targetPort);
            remoteSocket.connect(remoteAddress, targetPort);
            // The elapsed time counts from the start of resolution, so it includes lookup time.
            Log.i(TAG, "connection=" + connectionId
                    + " EltaTro connect complete remote=" + remoteAddress.getHostAddress() + ":" + targetPort
                    + ", elapsedMs=" + (SystemClock.elapsedRealtime() - resolveStartedMs));
            return remoteSocket;
        } catch (IOException e) {
            closeQuietly(remoteSocket);
            activeRemotes.remove(remoteSocket);
            throw e;
        }
    }

    /**
     * Any value that is not a Socket is cast to ZeroTierSocket; these helpers receive only remotes
     * made by the connect methods above.
     */
    private static InputStream remoteInput(Object remote) throws IOException {
        if (remote instanceof Socket) {
            return ((Socket) remote).getInputStream();
        }
        return ((ZeroTierSocket) remote).getInputStream();
    }

    private static OutputStream remoteOutput(Object remote) throws IOException {
        if (remote instanceof Socket) {
            return ((Socket) remote).getOutputStream();
        }
        return ((ZeroTierSocket) remote).getOutputStream();
    }

    /**
     * Dispatches on the runtime type because remotes are held as Object; other types are ignored.
     */
    private static void closeQuietly(Object remote) {
        if (remote instanceof Socket) {
            closeQuietly((Socket) remote);
        } else if (remote instanceof ZeroTierSocket) {
            closeQuietly((ZeroTierSocket) remote);
        }
    }

    /**
     * Closes neither stream: end of input ends the loop normally, and an I/O error on either side
     * ends it with a debug log, after which the caller closes the sockets.
     */
    private static void copyStream(String direction, InputStream in, OutputStream out) {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        long totalBytes = 0;
        try {
            // read returns -1 at end of stream; any other count, including a short one, is written
            // straight through.
            while ((bytesRead = in.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            Log.d(TAG, "Copy closed: " + direction + ", bytes=" + totalBytes);
        } catch (IOException e) {
            Log.d(TAG, "Copy stopped: " + direction + ", bytes=" + totalBytes + ", error=" + e.getMessage());
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(ZeroTierSocket net) {
        // Locks on the socket and skips if it is already closed, because the handler, the copy
        // task and close() can each try to close the same remote.
        synchronized (net) {
            if (net.closed) {
                return;
            }
            try {
                net.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Set first so the accept loop and in-flight connects refuse new work from this point on.
        closed = true;
        ServerSocket localServerSocket = this.serverSocket;
        if (localServerSocket != null) {
            // Makes the blocked accept() throw, which ends the accept loop.
            localServerSocket.close();
        }
        // Live sockets are closed before the executor is shut down so that handler and copy
        // threads blocked in socket I/O wake up.
        activeClients.forEach(socket -> closeQuietly(socket));
        activeRemotes.forEach(remote -> closeQuietly(remote));
        ZtExecutorShutdown.shutdownAndAwait(executor);
    }

    /**
     * Names threads prefix-1, prefix-2 and so on.
     */
    public static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger nextId = new AtomicInteger();

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + nextId.incrementAndGet());
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
