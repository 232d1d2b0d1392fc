/*
 * Java proxy for a native object with no exported fields or methods. It carries just a reference
 * number, so it can be created, passed and tracked, but nothing more.
 */
package dallevan;

import go.Seq;

public final 	class MyFileSystem implements go.Seq.Proxy {
	static { Dallevan.touch(); }	private final int refnum;
	MyFileSystem(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public MyFileSystem() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	/**
	 * No fields are compared, so any two MyFileSystem instances are equal.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MyFileSystem)) {
			return false;
		}
		MyFileSystem that = (MyFileSystem)o;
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
		b.append("MyFileSystem").append("{");
		return b.append("}").toString();
	}
}
