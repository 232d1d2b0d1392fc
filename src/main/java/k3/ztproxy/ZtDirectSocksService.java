/*
 * Runs SOCKS networks as a started foreground service that is never bound. onStartCommand reads
 * intent extras, builds a config and claims a request ID in the shared STATUS table, then hands
 * the slow start or stop work to a cached thread pool. Background steps compare their request ID
 * with the one in STATUS, so a start that was stopped or replaced in the meantime publishes
 * nothing and tears down what it started. Static getters read STATUS and ACTIVE_RUNTIME without
 * binding, and the service stops itself once the runtime is idle and STATUS is empty.
 */
package k3.ztproxy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.cytano.gallery.preview.R;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Foreground service that runs EltaTro-backed SOCKS networks. Start and stop requests arrive as
 * intents, and the slow start and stop work runs on the executor. Per-network progress lives in
 * STATUS, keyed by the formatted network ID.
 */
public class ZtDirectSocksService extends Service {
	/**
	 * onStartCommand acts only on these two actions; any other action, or a null intent, still
	 * enters the foreground but starts nothing.
	 */
	public static final String ACTION_START = "k3.ztproxy.action.START";
	public static final String ACTION_STOP = "k3.ztproxy.action.STOP";
	/**
	 * EXTRA_REQUEST_ID carries an ID from reserveStart; an absent or zero value means no
	 * reservation was made.
	 */
	public static final String EXTRA_NETWORK_ID = "networkId";
	public static final String EXTRA_REQUEST_ID = "requestId";
	public static final String EXTRA_BIND_HOST = "bindHost";
	public static final String EXTRA_BIND_PORT = "bindPort";
	public static final String EXTRA_CENTRAL_API_ENABLED = "centralApiEnabled";
	public static final String EXTRA_CENTRAL_API_VERSION = "centralApiVersion";
	public static final String EXTRA_CENTRAL_API_BASE_URL = "centralApiBaseUrl";
	public static final String EXTRA_CENTRAL_API_TOKEN = "centralApiToken";
	public static final String EXTRA_CENTRAL_API_MEMBER_NAME = "centralApiMemberName";
	public static final String EXTRA_CENTRAL_API_AUTO_AUTHORIZE = "centralApiAutoAuthorize";
	public static final String EXTRA_LOW_BANDWIDTH_MODE = "lowBandwidthMode";
	public static final String EXTRA_UPSTREAM_SOCKS_ENABLED = "upstreamSocksEnabled";
	public static final String EXTRA_UPSTREAM_SOCKS_HOST = "upstreamSocksHost";
	public static final String EXTRA_UPSTREAM_SOCKS_PORT = "upstreamSocksPort";
	public static final String EXTRA_EXIT_BIND_PORT = "exitBindPort";
	public static final String EXTRA_INBOUND_FORWARDING_ENABLED =
			"inboundForwardingEnabled";
	public static final String EXTRA_INBOUND_FORWARDING_PORT = "inboundForwardingPort";
	private static final String CHANNEL_ID = "zt_direct_socks";
	private static final int NOTIFICATION_ID = 9821;
	private static final String TAG = "ZtDirectSocksService";
	/**
	 * Static, so it is shared by the static getters and every service instance; onDestroy clears
	 * it rather than replacing it.
	 */
	private static final ZtDirectSocksStatus STATUS = new ZtDirectSocksStatus();
	/**
	 * Volatile so that static getters on other threads see the runtime published in onCreate or
	 * onStartCommand, or null after onDestroy.
	 */
	private static volatile ZtDirectSocksRuntime ACTIVE_RUNTIME;
	/**
	 * A cached pool creates a new thread when none is idle, so a long start does not hold up a
	 * stop or a member refresh.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final ZtDirectSocksRuntime runtime = new ZtDirectSocksRuntime();

	/**
	 * Called only through the runtime's status callback in startNetwork; updateStarting ignores
	 * the value unless requestId still owns the entry, so a stale start cannot overwrite a newer
	 * one.
	 */
	private static void updateNetworkStatus(
			String networkId,
			long requestId,
			int status
	) {
		Log.i(
				TAG,
				"Network status update"
						+ " network=" + networkId
						+ ", requestId=" + requestId
						+ ", status=" + status
		);
		STATUS.updateStarting(requestId, networkId, status);
	}

	/**
	 * Returns 0 with no entry, 1 for a fresh reservation, 3 after markRunning, or the last value
	 * the runtime reported for the current request.
	 */
	public static int getStatus(String networkId) {
		return STATUS.getStatus(networkId);
	}

	public static int getLocalPort(String networkId) {
		return STATUS.getLocalPort(networkId);
	}

	public static String getNetworkAddress(String networkId) {
		return STATUS.getNetworkAddress(networkId);
	}

	/**
	 * Drops the entry only if it still belongs to requestId and has not reached status 3, so a
	 * running network is never removed here.
	 */
	public static void clearStarting(long requestId, String networkId) {
		STATUS.clearPending(requestId, networkId);
	}

	/**
	 * Call this before sending ACTION_START and pass the result as EXTRA_REQUEST_ID; the new entry
	 * replaces any existing one for the network, which makes earlier requests stale.
	 */
	public static long reserveStart(String networkId) {
		return STATUS.reserveStart(networkId);
	}

	private void startNetworkRequest(
			ZtDirectSocksConfig config,
			String networkId,
			long requestId
	) {
		startNetwork(config, networkId, requestId);
	}

	/**
	 * Runs on the executor; requestId is the ID that STATUS.stop removed, or 0 if the network had
	 * no entry.
	 */
	private void stopNetworkRequest(String networkId, long requestId) {
		runtime.stopNetwork(ZtDirectSocksConfig.parseNetworkId(networkId), requestId);
		stopServiceIfIdle();
	}

	/**
	 * Returns an empty map before onCreate or after onDestroy, when ACTIVE_RUNTIME is null; the ID
	 * is parsed, so any form parseNetworkId accepts works.
	 */
	public static Map<String, ZtPeerStatus> getPeerStatuses(String networkId) {
		ZtDirectSocksRuntime activeRuntime = ACTIVE_RUNTIME;
		return activeRuntime == null
				? Collections.emptyMap()
				: activeRuntime.getPeerStatuses(ZtDirectSocksConfig.parseNetworkId(networkId));
	}

	public static int getExitLocalPort(String networkId) {
		ZtDirectSocksRuntime activeRuntime = ACTIVE_RUNTIME;
		return activeRuntime == null
				? 0
				: activeRuntime.getExitLocalPort(ZtDirectSocksConfig.parseNetworkId(networkId));
	}

	/**
	 * Submitted only after markRunning has succeeded for this request.
	 */
	private void refreshCentralMembersRequest(
			ZtDirectSocksConfig config,
			long requestId
	) {
		runtime.refreshCentralMembers(config, requestId);
	}

	/**
	 * The map is a snapshot taken on the main thread before STATUS was cleared; each entry is
	 * passed to runtime.stopNetwork as its two arguments, key first.
	 */
	private void closeSessions(Map<Long, Long> sessionTokens) {
		sessionTokens.forEach(runtime::stopNetwork);
		stopServiceIfIdle();
	}

	/**
	 * Both checks are needed: an idle runtime alone would stop the service while a start is
	 * reserved in STATUS but not yet running.
	 */
	private void stopServiceIfIdle() {
		if (runtime.isIdle() && STATUS.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published here and again in onStartCommand, so the static getters reach this instance.
		ACTIVE_RUNTIME = runtime;
		Log.i(TAG, "Service created");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service destroyed");
		// Cleared first so the static getters stop reaching a runtime that is being closed;
		// clearing STATUS then makes every in-flight start fail its isCurrent and markRunning
		// checks, and shutdownNow interrupts running tasks.
		ACTIVE_RUNTIME = null;
		STATUS.stopAll();
		runtime.close();
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		ACTIVE_RUNTIME = runtime;
		Log.i(
				TAG,
				"Service startCommand"
						+ " startId=" + startId
						+ ", action=" + (intent == null ? "null" : intent.getAction())
						+ ", networkId=" + (
						intent == null
								? "null"
								: intent.getStringExtra(EXTRA_NETWORK_ID)
				)
		);

		// Stop handling returns before the foreground step, so a stop intent never posts the
		// notification.
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			String stopNetworkId = intent.getStringExtra(EXTRA_NETWORK_ID);
			// With no network ID, every network stops: tokens are taken before STATUS is cleared,
			// and clearing it makes pending starts see themselves as stale.
			if (stopNetworkId == null) {
				Map<Long, Long> sessionTokens = runtime.sessionTokens();
				STATUS.stopAll();
				executor.submit(() -> closeSessions(sessionTokens));
			} else {
				// Parsing then formatting turns the extra into the same key that the start path
				// stores, which comes from formatNetworkId(config.networkId).
				String normalizedNetworkId = ZtDirectSocksConfig.formatNetworkId(
						ZtDirectSocksConfig.parseNetworkId(stopNetworkId)
				);
				// Removing the entry before the runtime stops makes an in-flight start fail
				// markRunning, so that start stops its own network.
				long stopRequestId = STATUS.stop(normalizedNetworkId);
				executor.submit(() -> stopNetworkRequest(
						normalizedNetworkId,
						stopRequestId
				));
			}
			return START_NOT_STICKY;
		}

		try {
			startForegroundNotification();
			Log.i(TAG, "Foreground notification started");
		} catch (RuntimeException exception) {
			Log.e(TAG, "Unable to enter foreground", exception);
			// The reservation is removed only if the intent's request ID still owns it; IDs from
			// reserveStart start at 1, so an intent without EXTRA_REQUEST_ID leaves STATUS
			// unchanged.
			String failedNetworkId = intent == null
					? null
					: intent.getStringExtra(EXTRA_NETWORK_ID);
			if (failedNetworkId != null) {
				try {
					String formattedNetworkId = ZtDirectSocksConfig.formatNetworkId(
							ZtDirectSocksConfig.parseNetworkId(failedNetworkId)
					);
					STATUS.markFailed(
							intent.getLongExtra(EXTRA_REQUEST_ID, 0L),
							formattedNetworkId
					);
				} catch (RuntimeException ignored) {
					// Malformed network ID; nothing to mark as failed.
				}
			}
			// stopSelf(startId) takes effect only if no later start command has arrived.
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		// A null intent is what Android delivers when it restarts a sticky service, so this keeps
		// the service alive without starting anything.
		if (intent == null || !ACTION_START.equals(intent.getAction())) {
			return START_STICKY;
		}

		String rawNetworkId = intent.getStringExtra(EXTRA_NETWORK_ID);
		String bindHost = intent.getStringExtra(EXTRA_BIND_HOST);
		if (bindHost == null || bindHost.trim().isEmpty()) {
			bindHost = "127.0.0.1";
		}
		int bindPort = intent.getIntExtra(EXTRA_BIND_PORT, 18081);
		boolean centralApiEnabled = intent.getBooleanExtra(
				EXTRA_CENTRAL_API_ENABLED,
				false
		);
		int centralApiVersion = intent.getIntExtra(EXTRA_CENTRAL_API_VERSION, 1);
		String centralApiBaseUrl = intent.getStringExtra(EXTRA_CENTRAL_API_BASE_URL);
		String centralApiToken = intent.getStringExtra(EXTRA_CENTRAL_API_TOKEN);
		String centralApiMemberName = intent.getStringExtra(
				EXTRA_CENTRAL_API_MEMBER_NAME
		);
		boolean autoAuthorize = intent.getBooleanExtra(
				EXTRA_CENTRAL_API_AUTO_AUTHORIZE,
				false
		);
		boolean lowBandwidthMode = intent.getBooleanExtra(EXTRA_LOW_BANDWIDTH_MODE, false);
		boolean upstreamSocksEnabled = intent.getBooleanExtra(
				EXTRA_UPSTREAM_SOCKS_ENABLED,
				false
		);
		String upstreamSocksHost = intent.getStringExtra(EXTRA_UPSTREAM_SOCKS_HOST);
		int upstreamSocksPort = intent.getIntExtra(EXTRA_UPSTREAM_SOCKS_PORT, 0);
		int exitBindPort = intent.getIntExtra(EXTRA_EXIT_BIND_PORT, 18080);
		boolean inboundForwardingEnabled = intent.getBooleanExtra(
				EXTRA_INBOUND_FORWARDING_ENABLED,
				false
		);
		int inboundForwardingPort = intent.getIntExtra(
				EXTRA_INBOUND_FORWARDING_PORT,
				0
		);

		ZtDirectSocksConfig.Builder builder = ZtDirectSocksConfig.builder(
						this,
						rawNetworkId
				)
				.bindHost(bindHost)
				.bindPort(bindPort)
				.centralApiEnabled(centralApiEnabled)
				.centralApiVersion(centralApiVersion)
				.centralApiToken(centralApiToken)
				.centralApiAutoAuthorize(autoAuthorize)
				.eltaTroLowBandwidthMode(lowBandwidthMode)
				.upstreamSocks(upstreamSocksEnabled, upstreamSocksHost, upstreamSocksPort)
				.exitBindPort(exitBindPort)
				.inboundForwarding(inboundForwardingEnabled, inboundForwardingPort);
		// Blank base URL and member name are not passed on, which leaves the builder's values
		// untouched.
		if (centralApiBaseUrl != null && !centralApiBaseUrl.trim().isEmpty()) {
			builder.centralApiBaseUrl(centralApiBaseUrl);
		}
		if (centralApiMemberName != null) {
			if (!centralApiMemberName.trim().isEmpty()) {
				builder.centralApiMemberName(centralApiMemberName);
			}
		}
		final ZtDirectSocksConfig config;
		try {
			config = builder.build();
			Log.i(TAG, "Start configuration built networkId=" + rawNetworkId);
		} catch (RuntimeException exception) {
			Log.e(TAG, "Invalid EltaTro start configuration", exception);
			// Removes the reservation only when the intent's request ID still owns it.
			STATUS.markFailed(
					intent.getLongExtra(EXTRA_REQUEST_ID, 0L),
					ZtDirectSocksConfig.formatNetworkId(ZtDirectSocksConfig.parseNetworkId(rawNetworkId))
			);
			stopServiceIfIdle();
			return START_NOT_STICKY;
		}
		String networkId = ZtDirectSocksConfig.formatNetworkId(config.networkId);
		long requestId = intent.getLongExtra(EXTRA_REQUEST_ID, 0L);
		// An intent carrying a reserved ID, say 5, must still own the entry; if a stop removed it,
		// acceptReservedStart(5, id) is false and the intent is dropped. Without an ID, beginStart
		// reserves one now, replacing any entry for the network.
		boolean alreadyReserved = requestId != 0L;
		if (!alreadyReserved) {
			requestId = STATUS.beginStart(networkId);
		}
		if (alreadyReserved && !STATUS.acceptReservedStart(requestId, networkId)) {
			stopServiceIfIdle();
			return START_NOT_STICKY;
		}
		Log.i(
				TAG,
				"Submitting network runtime"
						+ " network=" + networkId
						+ ", requestId=" + requestId
		);
		// Copied into a final local because requestId is reassigned above and the lambda needs an
		// effectively final value.
		final long submittedRequestId = requestId;
		executor.submit(() -> startNetworkRequest(config, networkId, submittedRequestId));
		Log.i(
				TAG,
				"Network runtime submitted"
						+ " network=" + networkId
						+ ", requestId=" + submittedRequestId
		);
		// Only this path, with a start accepted and submitted, asks to be restarted as sticky.
		return START_STICKY;
	}

	/**
	 * The channel must exist before the notification is posted on Android 8 and later; the
	 * special-use type is passed only on API 34 and later, and 0 below that.
	 */
	private void startForegroundNotification() {
		createNotificationChannel();
		Notification notification = new NotificationCompat.Builder(
				this,
				CHANNEL_ID
		).setSmallIcon(R.drawable.zt_proxy_notification)
				.setContentTitle(getString(R.string.zt_proxy_notification_title))
				.setContentText(getString(R.string.zt_proxy_notification_text))
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.build();
		int foregroundServiceType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
				? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
				: 0;
		ServiceCompat.startForeground(
				this,
				NOTIFICATION_ID,
				notification,
				foregroundServiceType
		);
	}

	/**
	 * Runs on the executor; the isCurrent supplier lets the runtime ask during startup whether
	 * this request is still wanted, and the callback forwards progress into STATUS.
	 */
	private void startNetwork(
			ZtDirectSocksConfig config,
			String networkId,
			long requestId
	) {
		try {
			runtime.startNetwork(config, requestId, () -> STATUS.isCurrent(requestId, networkId),
					status -> updateNetworkStatus(networkId, requestId, status));
			// markRunning fails when the entry was stopped or replaced during startup; the network
			// just started under this request ID is then stopped here.
			if (!STATUS.markRunning(
					requestId,
					networkId,
					runtime.getLocalPort(config.networkId),
					runtime.getNetworkAddress(config.networkId)
			)) {
				runtime.stopNetwork(config.networkId, requestId);
				stopServiceIfIdle();
				return;
			}
			Log.i(TAG, "Network marked running network=" + networkId + ", requestId=" + requestId);
			// Member refresh runs as its own task so this thread finishes once the network is
			// running.
			executor.submit(() -> refreshCentralMembersRequest(config, requestId));
		} catch (Exception exception) {
			Log.e(TAG, "EltaTro network start failed: " + networkId, exception);
			// Removes only this request's entry; a newer reservation for the same network stays.
			STATUS.markFailed(requestId, networkId);
			stopServiceIfIdle();
		}
	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26 (O), and earlier versions post without one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		NotificationManager manager = (NotificationManager) getSystemService(
				NOTIFICATION_SERVICE
		);
		String name = getString(R.string.zt_proxy_channel_name);

		NotificationChannel channel = new NotificationChannel(
				CHANNEL_ID,
				name,
				NotificationManager.IMPORTANCE_LOW
		);

		manager.createNotificationChannel(channel);
	}
}
