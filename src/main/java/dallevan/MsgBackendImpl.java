package dallevan;

import go.Seq;

/**
 * MsgBackend whose methods are all implemented on the Go side. It can be handed to
 * Dallevan.initMsgBackend like any Java implementation. Its equality compares nothing, so all
 * instances are equal.
 */
public final 	class MsgBackendImpl implements go.Seq.Proxy, MsgBackend {
	static { Dallevan.touch(); }	private final int refnum;
	MsgBackendImpl(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
	public MsgBackendImpl() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	private static native int __New();
	@Override
	public native long createMessage(byte[] msg);
	@Override
	public native boolean deleteMsg(String key);
	@Override
	public native byte[] queryMsg(long offset);
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MsgBackendImpl)) {
			return false;
		}
		MsgBackendImpl that = (MsgBackendImpl)o;
		return true;
	}
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {});
	}
	/**
	 * Adds a Go reference before exposing the refnum.
	 */
	@Override public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
	}
	@Override public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("MsgBackendImpl").append("{");
		return b.append("}").toString();
	}
}
