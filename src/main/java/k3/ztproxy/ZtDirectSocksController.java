/*
 * Provides the public static entry points for starting, stopping and querying direct-SOCKS
 * sessions, which are run by ZtDirectSocksService. Every start overload ends in startService,
 * which normalizes the network ID, reserves a start slot in the service to get a request ID, and
 * sends a foreground-service intent carrying that ID. If the intent cannot be submitted, the slot
 * is released so the network is not left marked as starting. The shorter start overloads fill in
 * defaults and delegate to longer ones. The query methods read state directly from the service.
 */
package k3.ztproxy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import androidx.core.content.ContextCompat;

public final class ZtDirectSocksController {
    private static final String TAG = "ZtDirectSocksController";
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_STARTING = 1;
    public static final int STATUS_WAITING_NETWORK = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_WAITING_ADDRESS = 4;
    private static final int ZTS_NETWORK_STATUS_OK = 1;

    private ZtDirectSocksController() {
    }

    /**
     * Uses the default loopback bind host and port and sends no Central API, forwarding or
     * upstream extras.
     */
    public static void start(Context context, String networkId) {
        start(context, networkId, ZtDirectSocksConfig.DEFAULT_BIND_HOST, ZtDirectSocksConfig.DEFAULT_BIND_PORT);
    }

    public static void start(Context context, String networkId, String bindHost, int bindPort) {
        startService(
                context,
                new Intent(context, ZtDirectSocksService.class)
                        .setAction("k3.ztproxy.action.START")
                        .putExtra("networkId", networkId)
                        .putExtra("bindHost", bindHost)
                        .putExtra("bindPort", bindPort),
                networkId);
    }

    /**
     * Adds the Central API and inbound forwarding settings, and passes lowBandwidthMode as false.
     */
    public static void start(
            Context context,
            String networkId,
            String bindHost,
            int bindPort,
            int centralApiVersion,
            String centralApiToken,
            boolean centralApiAutoAuthorize,
            String centralApiMemberName,
            boolean inboundForwardingEnabled,
            int inboundForwardingPort) {
        start(context, networkId, bindHost, bindPort, centralApiVersion, centralApiToken, centralApiAutoAuthorize,
                centralApiMemberName, inboundForwardingEnabled, inboundForwardingPort, false);
    }

    /**
     * Adds low-bandwidth mode, and passes upstream SOCKS as disabled with an empty host and port
     * 0.
     */
    public static void start(
            Context context,
            String networkId,
            String bindHost,
            int bindPort,
            int centralApiVersion,
            String centralApiToken,
            boolean centralApiAutoAuthorize,
            String centralApiMemberName,
            boolean inboundForwardingEnabled,
            int inboundForwardingPort,
            boolean lowBandwidthMode) {
        start(context, networkId, bindHost, bindPort, centralApiVersion, centralApiToken, centralApiAutoAuthorize,
                centralApiMemberName, inboundForwardingEnabled, inboundForwardingPort, lowBandwidthMode, false, "", 0);
    }

    /**
     * Adds upstream SOCKS, and passes the default exit bind port.
     */
    public static void start(
            Context context,
            String networkId,
            String bindHost,
            int bindPort,
            int centralApiVersion,
            String centralApiToken,
            boolean centralApiAutoAuthorize,
            String centralApiMemberName,
            boolean inboundForwardingEnabled,
            int inboundForwardingPort,
            boolean lowBandwidthMode,
            boolean upstreamSocksEnabled,
            String upstreamSocksHost,
            int upstreamSocksPort) {
        start(context, networkId, bindHost, bindPort, centralApiVersion, centralApiToken, centralApiAutoAuthorize,
                centralApiMemberName, inboundForwardingEnabled, inboundForwardingPort, lowBandwidthMode,
                upstreamSocksEnabled, upstreamSocksHost, upstreamSocksPort, ZtDirectSocksConfig.DEFAULT_EXIT_BIND_PORT);
    }

    public static void start(
            Context context,
            String networkId,
            String bindHost,
            int bindPort,
            int centralApiVersion,
            String centralApiToken,
            boolean centralApiAutoAuthorize,
            String centralApiMemberName,
            boolean inboundForwardingEnabled,
            int inboundForwardingPort,
            boolean lowBandwidthMode,
            boolean upstreamSocksEnabled,
            String upstreamSocksHost,
            int upstreamSocksPort,
            int exitBindPort) {
        // The Central API is enabled only by a token that is not blank, so a whitespace-only token
        // sends centralApiEnabled false even though the raw token is still attached.
        boolean centralApiEnabled = centralApiToken != null && !centralApiToken.trim().isEmpty();
        startService(
                context,
                new Intent(context, ZtDirectSocksService.class)
                        .setAction("k3.ztproxy.action.START")
                        .putExtra("networkId", networkId)
                        .putExtra("bindHost", bindHost)
                        .putExtra("bindPort", bindPort)
                        .putExtra("centralApiEnabled", centralApiEnabled)
                        .putExtra("centralApiVersion", centralApiVersion)
                        .putExtra("centralApiToken", centralApiToken)
                        .putExtra("centralApiAutoAuthorize", centralApiAutoAuthorize)
                        .putExtra("centralApiMemberName", centralApiMemberName)
                        .putExtra("inboundForwardingEnabled", inboundForwardingEnabled)
                        .putExtra("inboundForwardingPort", inboundForwardingPort)
                        .putExtra("lowBandwidthMode", lowBandwidthMode)
                        .putExtra("upstreamSocksEnabled", upstreamSocksEnabled)
                        .putExtra("upstreamSocksHost", upstreamSocksHost)
                        .putExtra("upstreamSocksPort", upstreamSocksPort)
                        .putExtra("exitBindPort", exitBindPort),
                networkId);
    }

    /**
     * Always sends the legacy API version with centralApiEnabled true, whatever the token holds.
     * It attaches no bind host or port, so those extras are absent from the intent.
     */
    public static void startWithCentralApi(
            Context context,
            String networkId,
            String centralApiToken,
            boolean centralApiAutoAuthorize) {
        startService(
                context,
                new Intent(context, ZtDirectSocksService.class)
                        .setAction("k3.ztproxy.action.START")
                        .putExtra("networkId", networkId)
                        .putExtra("centralApiEnabled", true)
                        .putExtra("centralApiVersion", ZtDirectSocksConfig.CENTRAL_API_LEGACY)
                        .putExtra("centralApiToken", centralApiToken)
                        .putExtra(
                                "centralApiAutoAuthorize",
                                centralApiAutoAuthorize),
                networkId);
    }

    /**
     * The intent keeps the caller's raw networkId extra. Only the reservation and the log lines
     * use the normalized form.
     */
    private static void startService(Context context, Intent intent, String networkId) {
        String normalizedNetworkId =
                ZtDirectSocksConfig.formatNetworkId(ZtDirectSocksConfig.parseNetworkId(networkId));
        // Reserving before the intent is sent gives the service a requestId to match against when
        // the intent arrives.
        long requestId = ZtDirectSocksService.reserveStart(normalizedNetworkId);
        intent.putExtra("requestId", requestId);
        Log.i(
                TAG,
                "Requesting network start network=" + normalizedNetworkId + ", requestId=" + requestId);
        try {
            // Uses the foreground-service start so the service is expected to call startForeground
            // soon after it starts.
            ContextCompat.startForegroundService(context, intent);
            Log.i(
                    TAG,
                    "startForegroundService submitted network=" + normalizedNetworkId
                            + ", requestId=" + requestId);
        } catch (RuntimeException e) {
            Log.e(
                    TAG,
                    "startForegroundService failed network=" + normalizedNetworkId
                            + ", requestId=" + requestId,
                    e);
            // Releases the reservation taken above, so status queries do not keep reporting this
            // network as starting, and then rethrows the exception to the caller.
            ZtDirectSocksService.clearStarting(requestId, normalizedNetworkId);
            throw e;
        }
    }

    /**
     * Uses a plain startService with the STOP action, so no request ID or reservation is involved.
     */
    public static void stop(Context context, String networkId) {
        context.startService(
                new Intent(context, ZtDirectSocksService.class)
                        .setAction("k3.ztproxy.action.STOP")
                        .putExtra("networkId", networkId));
    }

    /**
     * Sends STOP with no networkId extra.
     */
    public static void stop(Context context) {
        context.startService(
                new Intent(context, ZtDirectSocksService.class)
                        .setAction("k3.ztproxy.action.STOP"));
    }

    public static int getLocalPort(String networkId) {
        return ZtDirectSocksService.getLocalPort(networkId);
    }

    public static int getExitLocalPort(String networkId) {
        return ZtDirectSocksService.getExitLocalPort(networkId);
    }

    public static int getStatus(String networkId) {
        return ZtDirectSocksService.getStatus(networkId);
    }

    /**
     * Treats STATUS_STARTING, STATUS_WAITING_NETWORK and STATUS_WAITING_ADDRESS as starting;
     * STATUS_STOPPED and STATUS_RUNNING are not.
     */
    public static boolean isStarting(int status) {
        return status == STATUS_STARTING
                || status == STATUS_WAITING_NETWORK
                || status == STATUS_WAITING_ADDRESS;
    }

    public static String getNetworkAddress(String networkId) {
        return ZtDirectSocksService.getNetworkAddress(networkId);
    }

    public static Map<String, ZtPeerStatus> getPeerStatuses(String networkId) {
        return ZtDirectSocksService.getPeerStatuses(networkId);
    }

    /**
     * Delegates to EltaTroIcmpPinger.ping and returns its result unchanged.
     */
    public static long ping(String targetAddress, int timeoutMs) {
        return EltaTroIcmpPinger.ping(targetAddress, timeoutMs);
    }

    /**
     * Maps a network status code to a waiting state: a code of 1 (OK) gives STATUS_WAITING_ADDRESS
     * (4), and any other code gives STATUS_WAITING_NETWORK (2).
     */
    public static int waitingStatusForNetwork(int networkStatus) {
        return networkStatus == ZTS_NETWORK_STATUS_OK ? STATUS_WAITING_ADDRESS : STATUS_WAITING_NETWORK;
    }
}
