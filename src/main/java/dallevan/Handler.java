/*
 * Java proxy for a native object with no exported fields or methods. It holds only a reference
 * number, so it can be created, passed and tracked, but not inspected.
 */
package dallevan;

import go.Seq;

public final 	class Handler implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	Handler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public Handler() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * No fields are compared, so all Handler instances are equal.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Handler)) {
			return false;
		}
		Handler that = (Handler)o;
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
		b.append("Handler").append("{");
		return b.append("}").toString();
	}
}
