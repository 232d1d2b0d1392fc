/*
 * Java proxy for a native connection: it holds only a reference number registered with Seq, and
 * both address getters are native calls.
 */
package dallevan;

import go.Seq;

public final 	class Conn implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	/**
	 * Wraps a reference number that already exists natively; trackGoRef ties this proxy to it.
	 */
	Conn(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public Conn() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * No fields are compared, so any two Conn instances are equal, and hashCode returns the
	 * constant 1 to match.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Conn)) {
			return false;
		}
		Conn that = (Conn)o;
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
		b.append("Conn").append("{");
		return b.append("}").toString();
	}
	public native String localAddr();
	public native String remoteAddr();
}
