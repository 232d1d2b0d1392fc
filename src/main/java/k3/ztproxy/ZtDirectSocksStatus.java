/*
 * Thread-safe table of per-network start state, with one Entry per network ID string. Each
 * reservation gets a fresh, increasing request ID and replaces any older entry, so updateStarting,
 * markRunning, markFailed and clearPending act only when the caller's ID still owns the entry;
 * this is how stale background work is detected. All access to entries and nextRequestId happens
 * under the instance lock.
 */
package k3.ztproxy;

import java.util.HashMap;
import java.util.Map;

final class ZtDirectSocksStatus {
	private final Map<String, Entry> entries = new HashMap<>();

	/**
	 * Pre-incremented from 0, so the first ID is 1 and 0 is never issued; callers use 0 to mean no
	 * request.
	 */
	private long nextRequestId;

	public synchronized boolean acceptReservedStart(long requestId, String networkId) {
		return isCurrent(requestId, networkId);
	}

	public synchronized long beginStart(String networkId) {
		return reserveStart(networkId);
	}

	public synchronized void clearPending(long requestId, String networkId) {
		Entry entry = entries.get(networkId);
		// Status 3 is set only by markRunning.
		if (entry != null && entry.requestId == requestId && entry.status != 3) {
			entries.remove(networkId);
		}
	}

	public synchronized int getLocalPort(String networkId) {
		Entry entry = entries.get(networkId);
		return entry == null ? 0 : entry.localPort;
	}

	public synchronized String getNetworkAddress(String networkId) {
		Entry entry = entries.get(networkId);
		return entry == null ? null : entry.networkAddress;
	}

	public synchronized int getStatus(String networkId) {
		Entry entry = entries.get(networkId);
		return entry == null ? 0 : entry.status;
	}

	public synchronized boolean isCurrent(long requestId, String networkId) {
		Entry entry = entries.get(networkId);
		return entry != null && entry.requestId == requestId;
	}

	public synchronized boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Returns false and changes nothing if the entry is missing or belongs to another request.
	 */
	public boolean markFailed(long requestId, String networkId) {
		synchronized (this) {
			Entry entry = entries.get(networkId);
			if (entry == null || entry.requestId != requestId) {
				return false;
			}
			entries.remove(networkId);
		}
		return true;
	}

	public boolean markRunning(
			long requestId,
			String networkId,
			int localPort,
			String networkAddress
	) {
		synchronized (this) {
			Entry entry = entries.get(networkId);
			if (entry == null || entry.requestId != requestId) {
				return false;
			}
			entry.status = 3;
			entry.localPort = localPort;
			entry.networkAddress = networkAddress;
		}
		return true;
	}

	/**
	 * Example: two calls for one network return 1 and then 2; the entry now holds 2, so
	 * isCurrent(1, id) is false.
	 */
	public synchronized long reserveStart(String networkId) {
		long requestId = ++nextRequestId;
		Entry entry = new Entry();
		entry.requestId = requestId;
		entries.put(networkId, entry);
		return requestId;
	}

	/**
	 * Returns the removed entry's request ID, or 0 if the network had none.
	 */
	public synchronized long stop(String networkId) {
		Entry entry = entries.remove(networkId);
		return entry == null ? 0L : entry.requestId;
	}

	public synchronized void stopAll() {
		entries.clear();
	}

	public synchronized void updateStarting(long requestId, String networkId, int status) {
		Entry entry = entries.get(networkId);
		if (entry != null && entry.requestId == requestId) {
			entry.status = status;
		}
	}

	/**
	 * A new entry has status 1, port 0 and a null address until markRunning fills them in.
	 */
	public static final class Entry {
		long requestId;
		int status = 1;
		int localPort;
		String networkAddress;

		private Entry() {}
	}
}
