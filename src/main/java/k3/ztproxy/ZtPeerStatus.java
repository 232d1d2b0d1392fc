/*
 * Immutable value that getPeerStatuses returns for each peer: node ID, name, description, address
 * text and a connection code. The CONNECTION_ constants name those codes, although the constructor
 * stores any int unchecked.
 */
package k3.ztproxy;

public final class ZtPeerStatus {
	public static final int CONNECTION_UNKNOWN = 0;
	public static final int CONNECTION_DIRECT = 1;
	public static final int CONNECTION_RELAY = 2;
	public static final int CONNECTION_UNREACHABLE = 3;

	public final String nodeId;
	public final String name;
	public final String description;
	public final String ipAddresses;
	public final int connection;

	public ZtPeerStatus(
			String nodeId,
			String name,
			String description,
			String ipAddresses,
			int connection
	) {
		this.nodeId = nodeId;
		this.name = name;
		this.description = description;
		this.ipAddresses = ipAddresses;
		this.connection = connection;
	}
}
