/*
 * Runs one native node shared by every joined network, one main local SOCKS server, and at most
 * one exit SOCKS server that relays to an upstream SOCKS proxy, with one NetworkSession per
 * network id. startNetwork sets up the shared runtime under the lock, then waits outside the lock
 * for the node to come online, for the join and for transport readiness, checking isCurrent after
 * each blocking step so a newer start, a stop or close cancels it. requestId tokens let
 * stopNetwork and refreshCentralMembers ignore callers whose session has since been replaced.
 * removeSession leaves the network and, once no session remains, stops the servers and the node.
 * Peer states arrive through the native event callback into a concurrent map that getPeerStatuses
 * joins with the Central member snapshot.
 */
package k3.ztproxy;

import android.os.SystemClock;
import android.util.Log;

import com.eltatro.sockets.EltaTroNative;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import com.eltatro.sockets.ZeroTierNode;

/**
 * Runs one shared EltaTro node and one local SOCKS server for every joined network, with a
 * session per network id. The node and servers are created by the first start and torn down when
 * the last session is removed.
 */
final class ZtDirectSocksRuntime implements Closeable {
    private static final String TAG = "ZtDirectSocksRuntime";
    /**
     * Compared against zts_net_get_status during the transport wait; seeing it can trigger one
     * Central auto-authorization request for the session.
     */
    private static final int ZTS_NETWORK_STATUS_ACCESS_DENIED = 2;

    /**
     * config, requestId and active are fixed at creation, while the volatile fields are written by
     * the start and refresh paths and read by the getters. closed is set when the session is
     * replaced, removed or the runtime closes, after which isCurrent rejects it.
     */
    public static final class NetworkSession {
        final ZtDirectSocksConfig config;
        final long requestId;
        final BooleanSupplier active;
        volatile boolean closed;
        /**
         * Set only by the transport wait when it requests auto-authorization; while it is false,
         * each refreshCentralMembers call also calls configureMember.
         */
        volatile boolean centralConfigured;
        /**
         * Assigned and cleared only while the runtime lock is held; it stays null when inbound
         * forwarding is off or after the forwarder was closed.
         */
        EltaTroInboundForwarder inboundForwarder;
        volatile String networkAddress;
        /**
         * Keyed by the node id that indexMembers parses from hex, which is the same key the peer
         * event map uses. refreshCentralMembers replaces the whole map instead of changing it in
         * place.
         */
        volatile Map<Long, ZtCentralApiClient.CentralMember> members = Collections.emptyMap();

        public NetworkSession(ZtDirectSocksConfig config, long requestId, BooleanSupplier active) {
            this.config = config;
            this.requestId = requestId;
            this.active = active;
        }
    }

    /**
     * Guarded by the runtime monitor, with at most one session per network id; a put for an
     * existing id replaces the older session.
     */
    private final Map<Long, NetworkSession> sessions = new HashMap<>();
    /**
     * The config the node and main server were built from. It is set and cleared together with
     * node, so it is null exactly when node is null.
     */
    private ZtDirectSocksConfig sharedConfig;
    /**
     * Non-null marks that ensureSharedRuntime finished starting the native node and the main SOCKS
     * server.
     */
    private ZeroTierNode node;
    private DirectSocksServer socksServer;
    private DirectSocksServer exitSocksServer;
    /**
     * The upstream host, upstream port and local port of the running exit server. They are reset
     * to empty and zero when that server closes, and usesActiveExit compares against them.
     */
    private String exitSocksHost = "";
    private int exitSocksPort;
    private int exitSocksLocalPort;
    /**
     * Written from the EltaTro event handler without the runtime lock, so it is a concurrent map.
     * It is keyed by numeric node id.
     */
    private final Map<Long, Integer> peerConnections = new ConcurrentHashMap<>();
    /**
     * Set once by close; after that startNetwork throws and isCurrent is false for every session.
     */
    private boolean closed;

    /**
     * One server serves every network, so any known network gets the same port. The result is 0
     * for an unknown network or when the server is down.
     */
    public synchronized int getLocalPort(long networkId) {
        return sessions.containsKey(networkId) && socksServer != null
                ? socksServer.getLocalPort()
                : 0;
    }

    /**
     * Returns the exit port only when this network's upstream settings match the running exit
     * server. A network configured with a different upstream gets 0 even while an exit server
     * runs.
     */
    public synchronized int getExitLocalPort(long networkId) {
        NetworkSession session = sessions.get(networkId);
        return session != null && usesActiveExit(session.config) && exitSocksServer != null
                ? exitSocksServer.getLocalPort()
                : 0;
    }

    /**
     * Null for an unknown session, and also until the start path has resolved an address.
     */
    public synchronized String getNetworkAddress(long networkId) {
        NetworkSession session = sessions.get(networkId);
        return session == null ? null : session.networkAddress;
    }

    /**
     * Builds one entry per Central member, keyed by the member's nodeId string in the snapshot's
     * iteration order. The connection value comes from peer events and falls back to 0 when no
     * event was seen or the path died.
     */
    public synchronized Map<String, ZtPeerStatus> getPeerStatuses(long networkId) {
        NetworkSession session = sessions.get(networkId);
        if (session == null || session.members.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, ZtPeerStatus> result = new LinkedHashMap<>();
        for (Map.Entry<Long, ZtCentralApiClient.CentralMember> entry : session.members.entrySet()) {
            ZtCentralApiClient.CentralMember member = entry.getValue();
            result.put(member.nodeId, new ZtPeerStatus(member.nodeId, member.name, member.description,
                    member.ipAddresses, peerConnections.getOrDefault(entry.getKey(), 0)));
        }
        return result;
    }

    /**
     * Copies each session's requestId, which is the token that stopNetwork(long, long) and
     * refreshCentralMembers compare against.
     */
    public synchronized Map<Long, Long> sessionTokens() {
        Map<Long, Long> result = new HashMap<>();
        sessions.forEach((networkId, session) -> result.put(networkId, session.requestId));
        return result;
    }

    /**
     * True only after the shared runtime has been torn down and no session remains.
     */
    public synchronized boolean isIdle() {
        return sessions.isEmpty() && node == null;
    }

    /**
     * Blocks until the network is usable or throws. phaseReporter gets 2 after a successful join,
     * then the values waitingStatusForNetwork maps from status changes. Any failure removes this
     * session, which stops the shared runtime if it was the last one.
     */
    public void startNetwork(ZtDirectSocksConfig config, long requestId, BooleanSupplier active,
            IntConsumer phaseReporter) throws IOException {
        long startedAt = SystemClock.elapsedRealtime();
        String networkId = ZtDirectSocksConfig.formatNetworkId(config.networkId);
        Log.i(TAG, "Runtime start entered network=" + networkId + ", requestId=" + requestId);
        NetworkSession session;
        ZeroTierNode currentNode;
        // The session is registered before any waiting, so a concurrent stop or a newer start can
        // cancel it.
        synchronized (this) {
            if (closed || !active.getAsBoolean()) {
                throw new IOException("EltaTro network start cancelled");
            }
            ensureSharedRuntime(config);
            session = new NetworkSession(config, requestId, active);
            // A repeated start for the same id replaces the older session: it is marked closed,
            // its forwarder is closed and the network is left. The older session's wait loops then
            // see isCurrent false and end.
            NetworkSession existing = sessions.put(config.networkId, session);
            currentNode = node;
            if (existing != null) {
                existing.closed = true;
                closeInboundForwarder(existing);
                EltaTroNative.zts_net_leave(config.networkId);
            }
        }
        Log.i(TAG, "Starting network=" + networkId + ", requestId=" + requestId
                + ", nodeOnline=" + (EltaTroNative.zts_node_is_online() == 1));
        try {
            // Waiting happens outside the lock so getters and stops are not blocked. This wait
            // returns instead of throwing when cancelled, which is why the join step checks
            // isCurrent again under the lock.
            waitUntilOnline(currentNode, session);
            synchronized (this) {
                if (!isCurrent(session)) {
                    throw new IOException("EltaTro network start cancelled");
                }
                int joinResult = EltaTroNative.zts_net_join(config.networkId);
                Log.i(TAG, "Join requested network=" + networkId + ", result=" + joinResult
                        + ", ztStatus=" + EltaTroNative.zts_net_get_status(config.networkId));
                requireOk(joinResult, "join network");
            }
            // waitUntilTransportReady starts from this same value 2, so it reports again only when
            // the phase changes.
            phaseReporter.accept(2);
            waitUntilTransportReady(currentNode, session, phaseReporter);

            // Tries the address for EltaTroNative.h first and then for EltaTroNative.i. Lookup
            // errors are ignored, and a null address only matters when inbound forwarding is
            // enabled.
            InetAddress bindAddress = null;
            try {
                bindAddress = InetAddress.getByName(
                        EltaTroNative.zts_addr_get_str(config.networkId, EltaTroNative.AF_INET));
            } catch (Exception ignored) {
            }
            if (bindAddress == null) {
                try {
                    bindAddress = InetAddress.getByName(
                            EltaTroNative.zts_addr_get_str(config.networkId, EltaTroNative.AF_INET6));
                } catch (Exception ignored) {
                }
            }
            // If neither lookup yields an address, networkAddress stays null and getNetworkAddress
            // returns null.
            if (bindAddress != null) {
                session.networkAddress = bindAddress.getHostAddress();
            }
            if (config.inboundForwardingEnabled) {
                if (bindAddress == null) {
                    throw new IOException("EltaTro network has no assigned IP address");
                }
                // Binds the forwarder to the resolved network address and the configured inbound
                // port. If start fails, the forwarder is closed before the error propagates.
                EltaTroInboundForwarder forwarder = new EltaTroInboundForwarder(
                        bindAddress, config.inboundForwardingPort, 64);
                try {
                    forwarder.start();
                } catch (IOException error) {
                    forwarder.close();
                    throw error;
                }
                // Checked again under the lock before publishing, so a forwarder created after a
                // cancel is closed here instead of being left attached to a removed session.
                synchronized (this) {
                    if (!isCurrent(session)) {
                        forwarder.close();
                        throw new IOException("EltaTro network start cancelled");
                    }
                    session.inboundForwarder = forwarder;
                }
            }
            if (!isCurrent(session)) {
                throw new IOException("EltaTro network start cancelled");
            }
            // The exit server starts only after the network is ready. Its start failures are
            // logged inside ensureExitSocksServer and do not fail this start.
            ensureExitSocksServer(config);
            Log.i(TAG, "EltaTro network is ready: " + networkId
                    + ", address=" + session.networkAddress
                    + ", localPort=" + socksServer.getLocalPort()
                    + ", exitLocalPort=" + getExitLocalPort(config.networkId)
                    + ", totalElapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));
        } catch (Exception error) {
            // Every failure, cancellation included, removes this session. removeSession ignores it
            // if a newer session has already replaced it, and errors that are not IOExceptions are
            // wrapped.
            Log.e(TAG, "Network start failed network=" + networkId + ", requestId=" + requestId
                    + ", ztStatus=" + EltaTroNative.zts_net_get_status(config.networkId), error);
            removeSession(session);
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            throw new IOException("EltaTro network start failed", error);
        }
    }

    /**
     * Removes only when the token matches, so a stop from an older request cannot remove a session
     * that a later start created.
     */
    public synchronized void stopNetwork(long networkId, long requestId) {
        NetworkSession session = sessions.get(networkId);
        if (session != null && session.requestId == requestId) {
            removeSession(session);
        }
    }

    public synchronized void stopNetwork(long networkId) {
        NetworkSession session = sessions.get(networkId);
        if (session != null) {
            removeSession(session);
        }
    }

    /**
     * The Central HTTP calls run outside the lock. The session is read under the lock and checked
     * again before the snapshot is published.
     */
    public void refreshCentralMembers(ZtDirectSocksConfig config, long requestId) {
        NetworkSession session;
        ZeroTierNode currentNode;
        synchronized (this) {
            session = sessions.get(config.networkId);
            if (session == null || session.requestId != requestId || !isCurrent(session)) {
                return;
            }
            currentNode = node;
        }
        if (!config.centralApiEnabled || currentNode == null) {
            return;
        }
        String networkId = ZtDirectSocksConfig.formatNetworkId(config.networkId);
        long startedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "Refreshing Central member data in background network=" + networkId);
        ZtCentralApiClient centralApi = new ZtCentralApiClient(config);
        // Until the transport wait has requested auto-authorization, each refresh also configures
        // this node as a member.
        if (!session.centralConfigured) {
            centralApi.configureMember(networkId, ZtDirectSocksConfig.formatNodeId(
                    EltaTroNative.zts_node_get_id()));
        }
        Map<Long, ZtCentralApiClient.CentralMember> members =
                indexMembers(centralApi.fetchMembers(networkId));
        // Removes this node's own entry so the peer statuses list only other members. The key
        // matches because indexMembers parses hex ids as unsigned longs.
        members.remove(EltaTroNative.zts_node_get_id());
        if (!isCurrent(session)) {
            return;
        }
        session.members = members;
        Log.i(TAG, "Central member snapshot updated network=" + networkId
                + ", members=" + members.size()
                + ", elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));
    }

    @Override
    public synchronized void close() {
        // Marking every session closed before clearing makes running start paths see isCurrent
        // false. Unlike removeSession, this does not call zts_net_leave for each network before
        // stopping the node.
        closed = true;
        for (NetworkSession session : sessions.values()) {
            session.closed = true;
            closeInboundForwarder(session);
        }
        sessions.clear();
        closeSharedRuntime();
    }

    /**
     * Runs under the lock. An existing node is reused; if a shared setting differs, the difference
     * is only reported and the new network runs on the existing node and servers. Otherwise the
     * init calls run in order (storage, event handler, low-bandwidth mode, optional port, node
     * start), then the main server starts, and the fields are assigned only after all of that
     * succeeds.
     */
    private void ensureSharedRuntime(ZtDirectSocksConfig config) throws IOException {
        if (node != null) {
            if (isCompatibleSharedConfig(config)) {
                return;
            }
            ErrorReporter.report("Shared EltaTro runtime configuration differs");
            return;
        }
        config.storagePath.mkdirs();
        Log.i(TAG, "Initializing EltaTro node storage=" + config.storagePath.getAbsolutePath());
        ZeroTierNode candidate = new ZeroTierNode();
        Log.i(TAG, "EltaTro node object created");
        requireOk(EltaTroNative.zts_init_from_storage(config.storagePath.getAbsolutePath()),
                "configure EltaTro storage");
        Log.i(TAG, "EltaTro storage initialized");
        Log.i(TAG, "Configuring EltaTro event handler");
        requireOk(EltaTroNative.zts_init_set_event_handler(this::onEltaTroEvent),
                "configure EltaTro events");
        Log.i(TAG, "EltaTro event handler configured");
        Log.i(TAG, "Configuring low-bandwidth mode enabled=" + config.eltaTroLowBandwidthMode);
        requireOk(EltaTroNative.zts_init_set_low_bandwidth_mode(config.eltaTroLowBandwidthMode ? 1 : 0),
                "configure low-bandwidth mode");
        Log.i(TAG, "Low-bandwidth mode configured enabled=" + config.eltaTroLowBandwidthMode);
        // A port of 0 or less skips zts_init_set_port. The short cast keeps the low 16 bits, so
        // 40000 is passed as -25536 with the same bit pattern.
        if (config.eltaTroPort > 0) {
            Log.i(TAG, "Configuring EltaTro port=" + config.eltaTroPort);
            requireOk(EltaTroNative.zts_init_set_port((short) config.eltaTroPort),
                    "configure EltaTro port");
            Log.i(TAG, "EltaTro port configured");
        }
        Log.i(TAG, "Starting EltaTro node");
        requireOk(EltaTroNative.zts_node_start(), "start EltaTro node");
        Log.i(TAG, "EltaTro node started, nodeId="
                + ZtDirectSocksConfig.formatNodeId(EltaTroNative.zts_node_get_id())
                + ", online=" + (EltaTroNative.zts_node_is_online() == 1));
        // The third argument 64 and the socket options match what ensureExitSocksServer gives the
        // exit server.
        DirectSocksServer candidateServer = new DirectSocksServer(
                config.bindHost,
                config.bindPort,
                64,
                new EltaTroSocketOptions(
                        config.eltaTroTcpNoDelay,
                        config.eltaTroSendBufferBytes,
                        config.eltaTroReceiveBufferBytes));
        try {
            // If the server fails to start, the node is stopped and node stays null, so the next
            // start runs the full initialization again.
            candidateServer.start();
        } catch (IOException error) {
            EltaTroNative.zts_node_stop();
            throw error;
        }
        // Assigned last, so a non-null node implies a started main server and a stored
        // sharedConfig.
        node = candidate;
        socksServer = candidateServer;
        sharedConfig = config;
    }

    /**
     * Compares only the settings that shape the node and the main server. Network id, Central,
     * inbound and upstream settings may differ between sessions.
     */
    private boolean isCompatibleSharedConfig(ZtDirectSocksConfig config) {
        return sharedConfig.storagePath.equals(config.storagePath)
                && sharedConfig.bindHost.equals(config.bindHost)
                && sharedConfig.bindPort == config.bindPort
                && sharedConfig.eltaTroPort == config.eltaTroPort
                && sharedConfig.eltaTroTcpNoDelay == config.eltaTroTcpNoDelay
                && sharedConfig.eltaTroSendBufferBytes == config.eltaTroSendBufferBytes
                && sharedConfig.eltaTroReceiveBufferBytes == config.eltaTroReceiveBufferBytes
                && sharedConfig.eltaTroLowBandwidthMode == config.eltaTroLowBandwidthMode;
    }

    /**
     * Polls every 50 ms with no time limit and logs every 5 s. If the session stops being current
     * it only reports and returns, leaving the caller's isCurrent check to throw.
     */
    private void waitUntilOnline(ZeroTierNode candidate, NetworkSession session) {
        long startedAt = SystemClock.elapsedRealtime();
        long lastLogAt = startedAt;
        Log.i(TAG, "Waiting for EltaTro node to come online, nodeId="
                + ZtDirectSocksConfig.formatNodeId(EltaTroNative.zts_node_get_id()));
        while (isCurrent(session) && EltaTroNative.zts_node_is_online() != 1) {
            EltaTroNative.zts_util_delay(50L);
            long now = SystemClock.elapsedRealtime();
            if (now - lastLogAt >= 5_000L) {
                Log.i(TAG, "Still waiting for node online, elapsedMs=" + (now - startedAt));
                lastLogAt = now;
            }
        }
        if (!isCurrent(session)) {
            ErrorReporter.report("EltaTro network start cancelled");
            return;
        }
        Log.i(TAG, "EltaTro node online, elapsedMs=" + (SystemClock.elapsedRealtime() - startedAt));
    }

    /**
     * Polls every 100 ms with no time limit. elapsedMillis counts only the delays, so the progress
     * log fires at each multiple of 5000, which is every 50th iteration, regardless of time spent
     * in native calls.
     */
    private void waitUntilTransportReady(ZeroTierNode candidate, NetworkSession session,
            IntConsumer phaseReporter) {
        int lastPhase = 2;
        long elapsedMillis = 0;
        Log.i(TAG, "Waiting for network transport, network="
                + ZtDirectSocksConfig.formatNetworkId(session.config.networkId)
                + ", ztStatus=" + EltaTroNative.zts_net_get_status(session.config.networkId));
        while (isCurrent(session)
                && EltaTroNative.zts_net_transport_is_ready(session.config.networkId) != 1) {
            int status = EltaTroNative.zts_net_get_status(session.config.networkId);
            // Requested at most once per session, and only when both Central options are on. The
            // flag is set before the call, so a failing request is not repeated on the next poll.
            if (status == ZTS_NETWORK_STATUS_ACCESS_DENIED
                    && session.config.centralApiEnabled
                    && session.config.centralApiAutoAuthorize
                    && !session.centralConfigured) {
                session.centralConfigured = true;
                String networkId = ZtDirectSocksConfig.formatNetworkId(session.config.networkId);
                Log.i(TAG, "Network access denied; requesting Central auto-authorization network="
                        + networkId);
                new ZtCentralApiClient(session.config).configureMember(networkId,
                        ZtDirectSocksConfig.formatNodeId(EltaTroNative.zts_node_get_id()));
            }
            // Only changes are reported, starting from the 2 already sent after the join.
            int phase = ZtDirectSocksController.waitingStatusForNetwork(status);
            if (phase != lastPhase) {
                phaseReporter.accept(phase);
                lastPhase = phase;
            }
            EltaTroNative.zts_util_delay(100L);
            elapsedMillis += 100L;
            if (elapsedMillis % 5_000L == 0L) {
                Log.i(TAG, "Still waiting for network transport, network="
                        + ZtDirectSocksConfig.formatNetworkId(session.config.networkId)
                        + ", elapsedMs=" + elapsedMillis
                        + ", ztStatus=" + EltaTroNative.zts_net_get_status(session.config.networkId)
                        + ", transportReady=" + (EltaTroNative.zts_net_transport_is_ready(
                        session.config.networkId) == 1));
            }
        }
        if (!isCurrent(session)) {
            ErrorReporter.report("EltaTro network start cancelled");
            return;
        }
        Log.i(TAG, "Network transport ready, network="
                + ZtDirectSocksConfig.formatNetworkId(session.config.networkId)
                + ", elapsedMs=" + elapsedMillis);
    }

    /**
     * Also consults the caller's active supplier, so an outside cancel is seen on the next poll.
     * Because this method is synchronized, the wait loops take the runtime lock briefly on each
     * check.
     */
    private synchronized boolean isCurrent(NetworkSession session) {
        return !closed
                && sessions.get(session.config.networkId) == session
                && !session.closed
                && session.active.getAsBoolean();
    }

    // Tracks the connection state of each peer from EltaTro peer events.
    private void onEltaTroEvent(long peerId, int eventCode) {
        // Direct and path-discovered both map to 1, relay to 2 and unreachable to 3. A dead path
        // removes the entry, so getPeerStatuses falls back to 0; other codes leave the map as it
        // is.
        if (eventCode == EltaTroNative.EVENT_PEER_DIRECT || eventCode == EltaTroNative.EVENT_PEER_PATH_DISCOVERED) {
            peerConnections.put(peerId, 1);
        } else if (eventCode == EltaTroNative.EVENT_PEER_RELAY) {
            peerConnections.put(peerId, 2);
        } else if (eventCode == EltaTroNative.EVENT_PEER_UNREACHABLE) {
            peerConnections.put(peerId, 3);
        } else if (eventCode == EltaTroNative.EVENT_PEER_PATH_DEAD) {
            peerConnections.remove(peerId);
        }
    }

    /**
     * Parses nodeId as unsigned hex, so ids above Long.MAX_VALUE still fit; for example,
     * ffffffffffffffff becomes -1. A later duplicate id overwrites the earlier member, and a
     * malformed id throws NumberFormatException to the caller.
     */
    private static Map<Long, ZtCentralApiClient.CentralMember> indexMembers(
            List<ZtCentralApiClient.CentralMember> members) {
        Map<Long, ZtCentralApiClient.CentralMember> result = new HashMap<>();
        for (ZtCentralApiClient.CentralMember member : members) {
            result.put(Long.parseUnsignedLong(member.nodeId, 16), member);
        }
        return result;
    }

    private synchronized void removeSession(NetworkSession session) {
        // Ignores a session that has already been replaced, so a failing older start cannot remove
        // its successor.
        if (sessions.get(session.config.networkId) != session) {
            return;
        }
        session.closed = true;
        closeInboundForwarder(session);
        sessions.remove(session.config.networkId);
        // The network is left only while the node is running; after closeSharedRuntime there is
        // nothing to leave.
        ZeroTierNode currentNode = node;
        if (currentNode != null) {
            EltaTroNative.zts_net_leave(session.config.networkId);
        }
        // Removing the last session tears everything down. Otherwise, if the removed session used
        // the running exit server and no remaining session does, that server is closed and
        // restarted for the first remaining session with upstream enabled, in HashMap iteration
        // order.
        if (sessions.isEmpty()) {
            closeSharedRuntime();
        } else if (usesActiveExit(session.config)) {
            boolean stillNeeded = false;
            for (NetworkSession current : sessions.values()) {
                if (usesActiveExit(current.config)) {
                    stillNeeded = true;
                    break;
                }
            }
            if (!stillNeeded) {
                closeExitSocksServer();
                for (NetworkSession current : sessions.values()) {
                    if (current.config.upstreamSocksEnabled) {
                        ensureExitSocksServer(current.config);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A close error is only logged, and the field is cleared either way so the forwarder is not
     * closed twice.
     */
    private void closeInboundForwarder(NetworkSession session) {
        if (session.inboundForwarder == null) {
            return;
        }
        try {
            session.inboundForwarder.close();
        } catch (IOException error) {
            Log.w(TAG, "Inbound forwarder close failed", error);
        }
        session.inboundForwarder = null;
    }

    private void closeSharedRuntime() {
        // Closes the exit server, then the main server, then the node. Peer states and
        // sharedConfig are cleared so a later start rebuilds everything from its own config.
        closeExitSocksServer();
        if (socksServer != null) {
            try {
                socksServer.close();
            } catch (IOException error) {
                Log.w(TAG, "SOCKS server close failed", error);
            }
            socksServer = null;
        }
        if (node != null) {
            EltaTroNative.zts_node_stop();
            node = null;
        }
        peerConnections.clear();
        sharedConfig = null;
    }

    /**
     * Only the first upstream config gets an exit server. A later network with a different
     * upstream or exit port keeps using the main SOCKS server and gets 0 from getExitLocalPort. A
     * failed start is logged and leaves no exit server.
     */
    private synchronized void ensureExitSocksServer(ZtDirectSocksConfig config) {
        if (!config.upstreamSocksEnabled) {
            return;
        }
        if (exitSocksServer != null) {
            if (!exitSocksHost.equals(config.upstreamSocksHost)
                    || exitSocksPort != config.upstreamSocksPort
                    || exitSocksLocalPort != config.exitBindPort) {
                Log.w(TAG, "Traffic exit SOCKS already active upstream="
                        + exitSocksHost + ":" + exitSocksPort
                        + "; keeping direct SOCKS for network="
                        + ZtDirectSocksConfig.formatNetworkId(config.networkId));
            }
            return;
        }
        DirectSocksServer candidate = new DirectSocksServer(config.bindHost,
                config.exitBindPort, 64,
                new EltaTroSocketOptions(config.eltaTroTcpNoDelay, config.eltaTroSendBufferBytes,
                        config.eltaTroReceiveBufferBytes), config.upstreamSocksHost,
                        config.upstreamSocksPort, config.bindPort);
        try {
            candidate.start();
        } catch (IOException error) {
            Log.w(TAG, "Traffic exit SOCKS failed to start on local port=" + config.exitBindPort,
                    error);
            try {
                candidate.close();
            } catch (IOException closeError) {
                Log.w(TAG, "Traffic exit SOCKS cleanup failed", closeError);
            }
            return;
        }
        exitSocksServer = candidate;
        exitSocksHost = config.upstreamSocksHost;
        exitSocksPort = config.upstreamSocksPort;
        exitSocksLocalPort = config.exitBindPort;
        Log.i(TAG, "Traffic exit SOCKS started localPort=" + candidate.getLocalPort()
                + ", upstream=" + exitSocksHost + ":" + exitSocksPort);
    }

    /**
     * True when the config has upstream enabled and its upstream host, upstream port and exit port
     * equal the values recorded for the running exit server.
     */
    private boolean usesActiveExit(ZtDirectSocksConfig config) {
        return config.upstreamSocksEnabled
                && exitSocksHost.equals(config.upstreamSocksHost)
                && exitSocksPort == config.upstreamSocksPort
                && exitSocksLocalPort == config.exitBindPort;
    }

    private void closeExitSocksServer() {
        if (exitSocksServer != null) {
            try {
                exitSocksServer.close();
            } catch (IOException error) {
                Log.w(TAG, "Traffic exit SOCKS close failed", error);
            }
            exitSocksServer = null;
        }
        // The reset happens even when no server was running, so usesActiveExit stops matching the
        // previous upstream.
        exitSocksHost = "";
        exitSocksPort = 0;
        exitSocksLocalPort = 0;
    }

    /**
     * Any result other than 0 is treated as failure; for example, -1 from the join becomes "join
     * network failed: -1".
     */
    private static void requireOk(int result, String operation) throws IOException {
        if (result != 0) {
            throw new IOException(operation + " failed: " + result);
        }
    }
}
