/*
 * Java proxy for a native object with no exported fields or methods. It holds only a reference
 * number, so it can be created, passed and tracked, but not inspected.
 */
package dallevan;

import go.Seq;

public final 	class FpHanlder implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	FpHanlder(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public FpHanlder() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * No fields are compared, so all FpHanlder instances are equal.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof FpHanlder)) {
			return false;
		}
		FpHanlder that = (FpHanlder)o;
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
		b.append("FpHanlder").append("{");
		return b.append("}").toString();
	}
}
