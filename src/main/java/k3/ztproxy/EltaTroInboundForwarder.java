package k3.ztproxy;

import android.util.Log;

import com.eltatro.sockets.EltaTroNative;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import com.eltatro.sockets.ZeroTierSocket;

final class EltaTroInboundForwarder implements Closeable {
    private static final String TAG = "ZtInboundForwarder";
    private static final int CONNECT_TIMEOUT_MS = 5_000;
    private static final int BUFFER_SIZE = 16 * 1024;

    private final InetAddress listenAddress;
    private final int port;
    /**
     * One permit per forwarded connection, taken in acceptLoop and given back only by handle or by
     * a failed submit; the accept thread itself needs none.
     */
    private final Semaphore connectionPermits;
    private final ExecutorService executor;
    /**
     * Accepted sockets still being forwarded, kept so close can shut them; each entry leaves when
     * its handle call ends.
     */
    private final Set<ZeroTierSocket> activeRemotes = ConcurrentHashMap.newKeySet();
    /**
     * Set by start after setup; volatile so that close, running on another thread, sees it.
     */
    private volatile ZeroTierSocket serverSocket;

    public EltaTroInboundForwarder(InetAddress listenAddress, int port, int maxConnections) {
        this.listenAddress = listenAddress;
        this.port = port;
        this.connectionPermits = new Semaphore(maxConnections);
        AtomicInteger number = new AtomicInteger();
        // Each connection uses two threads, one per direction, and the accept loop uses one more.
        // For example, 10 connections use 21 threads, and 100 use 201. Threads are created as
        // needed, so no task waits in a queue, and the permits bound how many run.
        this.executor = Executors.newCachedThreadPool(
                command -> {
                    Thread thread =
                            new Thread(command, "zt-inbound-" + number.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
    }

    public void start() throws SocketException {
        int family = listenAddress instanceof Inet4Address
                ? EltaTroNative.AF_INET
                : EltaTroNative.AF_INET6;
        ZeroTierSocket server = new ZeroTierSocket(
                family, EltaTroNative.SOCK_STREAM, 0);
        // Any IOException closes the half-built socket before it is rethrown, so a failed start
        // leaves nothing open and serverSocket unset.
        try {
            if (server.closed) {
                throw new SocketException("Error: ZeroTierSocket is closed");
            }
            // Address reuse is set before bind, the order the option requires.
            if (EltaTroNative.zts_set_reuse_addr(server.fd, 1) != 0) {
                throw new SocketException("Error: Could not set SO_REUSEADDR");
            }
            server.bind(listenAddress, port);
            int fd = server.fd;
            if (fd >= 0) {
                int result = EltaTroNative.zts_bsd_listen(fd, 50);
                if (result < 0) {
                    ErrorReporter.report(LabelFormat.format(
                            result, "Error while putting socket into listening state (", ")"));
                }
            } else {
                ErrorReporter.report("Invalid socket (fd < 0)");
            }
            serverSocket = server;
            executor.submit(() -> acceptLoop(server));
        } catch (IOException e) {
            closeQuietly(server);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the listener first ends acceptLoop; closing the open connections next ends their
        // copies before the executor is shut down.
        ZeroTierSocket server = serverSocket;
        if (server != null) {
            closeQuietly(server);
        }
        activeRemotes.forEach(EltaTroInboundForwarder::closeQuietly);
        ZtExecutorShutdown.shutdownAndAwait(executor);
    }

    private void acceptLoop(ZeroTierSocket server) {
        // Runs until the listener is closed, normally by close.
        while (!server.closed) {
            try {
                ZeroTierSocket remote = server.accept();
                // At the limit the new connection is closed at once rather than queued.
                if (!connectionPermits.tryAcquire()) {
                    Log.w(TAG, "Connection limit reached; rejecting " + null);
                    closeQuietly(remote);
                    continue;
                }
                activeRemotes.add(remote);
                try {
                    executor.submit(() -> handle(remote));
                } catch (RejectedExecutionException e) {
                    activeRemotes.remove(remote);
                    connectionPermits.release();
                    closeQuietly(remote);
                }
            } catch (IOException e) {
                // Accept errors after the listener is closed are expected during shutdown and are
                // not logged.
                if (!server.closed) {
                    Log.w(TAG, "Accept failed", e);
                }
            }
        }
    }

    /**
     * The EltaTro-to-local direction runs on this thread and the other direction on a second
     * task. Whichever ends first closes both sockets, which stops the other copy. Only this method
     * releases the permit, once, in finally.
     */
    private void handle(ZeroTierSocket remote) {
        Socket local = new Socket();
        try {
            try {
                if (remote.closed) {
                    throw new SocketException("Error: ZeroTierSocket is closed");
                }
                // Both sides get TCP_NODELAY, and the local connect gives up after 5 seconds.
                if (EltaTroNative.zts_set_no_delay(remote.fd, 1) != 0) {
                    throw new SocketException("Error: Could not set TCP_NODELAY");
                }
                local.setTcpNoDelay(true);
                local.connect(new InetSocketAddress("127.0.0.1", port), CONNECT_TIMEOUT_MS);
                InputStream eltaTroInput = remote.getInputStream();
                OutputStream eltaTroOutput = remote.getOutputStream();
                InputStream localInput = local.getInputStream();
                OutputStream localOutput = local.getOutputStream();
                // Both tasks close the same two sockets; the lock and closed check in closeQuietly
                // keep the EltaTro socket from being closed twice.
                executor.submit(() -> {
                    try {
                        copyStream(localInput, eltaTroOutput);
                    } catch (IOException e) {
                        Log.d(TAG, "Local-to-EltaTro forwarding ended", e);
                    } finally {
                        closeQuietly(local);
                        closeQuietly(remote);
                    }
                });
                copyStream(eltaTroInput, localOutput);
            } catch (IOException e) {
                Log.w(TAG, "Forwarding failed from null to 127.0.0.1:" + port + ", " + e.getMessage());
            }
        } finally {
            // Runs on every exit, including a refused local connect, so the permit and the
            // activeRemotes entry are always given back.
            closeQuietly(local);
            closeQuietly(remote);
            activeRemotes.remove(remote);
            connectionPermits.release();
        }
    }

    /**
     * Copies until end of stream and returns the byte count; a read may fill less than the 16 KiB
     * buffer, and only that many bytes are written.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) >= 0) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Closing an already closed Socket has no effect, so no closed check is needed here.
     */
    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void closeQuietly(ZeroTierSocket socket) {
        synchronized (socket) {
            if (!socket.closed) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
