/*
 * Java proxy for a native server. Callers register connect and close handlers, then call
 * listenAndServe with an address; all three are native calls on the object behind refnum.
 */
package dallevan;

import go.Seq;

public final 	class Server implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	Server(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public Server() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * Passes the handler object across to native code as this server's close callback.
	 */
	public native void handleClose(CloseHandler h);
	public native void handleConnect(ConnectHandler h);
	public native void listenAndServe(String addr);
	/**
	 * No fields are compared, so every Server equals every other, and hashCode returns the
	 * constant 1.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Server)) {
			return false;
		}
		Server that = (Server)o;
		return true;
	}
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {});
	}
	@Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Server").append("{");
		return b.append("}").toString();
	}
}
