/*
 * Loads the native library and exposes its package-level functions and variables as static
 * methods. Loading this class runs Seq.touch() and then _init(). Every other class in the package
 * calls Dallevan.touch() from its static initialiser, so this setup happens before their own
 * native methods run. Static calls start the service with a ServiceImpl, set the message backend,
 * control the SOCKS listener and shutdown, and read or replace the shared error and version
 * values. The nested proxies let Java call natively implemented callback objects.
 */
package dallevan;

import go.Seq;

public abstract class Dallevan {
	static {
		// Seq has to be set up before the native _init call runs.
		Seq.touch();
		_init();
	}

	private Dallevan() {} // uninstantiable
	/**
	 * Has no body; calling it only forces this class to load, which runs the static block above.
	 */
	public static void touch() {}
	private static native void _init();
	/**
	 * Each error getter and setter pair reads or replaces one shared native value.
	 */
	public static native Exception getErrAddressTypeNotSupported();
	public static native Exception getErrAuthenticationFailed();
	public static native Exception getErrConnectionNotAllowedByRuleset();
	public static native String getVersion();
	public static native void initMsgBackend(MsgBackend backend);
	public static native boolean isRunning();
	/**
	 * Returns a new natively created Server; the trailing underscore is needed because new is a
	 * reserved Java word.
	 */
	public static native Server new_();
	public static native void setErrAddressTypeNotSupported(Exception v);
	public static native void setErrAuthenticationFailed(Exception v);
	public static native void setErrConnectionNotAllowedByRuleset(Exception v);
	public static native void setVersion(String v);
	public static native void shutdown();
	public static native void start(ServiceImpl service);
	/**
	 * Takes the port as a long, matching the native integer type.
	 */
	public static native void startSocks(long port);
	public static native void stopSocks();
	/**
	 * Wraps a natively implemented ServiceImpl; each method forwards to the native object
	 * identified by refnum.
	 */
	private static final class proxyServiceImpl implements Seq.Proxy, ServiceImpl {
		private final int refnum;

		/**
		 * Raises the native reference count for this object and returns its number for Seq to pass
		 * across.
		 */
		@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
		}

		proxyServiceImpl(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

		@Override
		public native void addFileCallback(String s);
		@Override
		public native long createMessage(byte[] b);
		@Override
		public native boolean deleteMsg(String s);
		@Override
		public native String getCacheDir();
		@Override
		public native String getMimeType(String s);
		@Override
		public native String getPass();
		@Override
		public native long getPort();
		@Override
		public native String getUser();
		@Override
		public native String pingValue();
		@Override
		public native byte[] queryMsg(long i);
		@Override
		public native String rootPath();
		@Override
		public native void serverShutdownCallback(String s);
		@Override
		public native String staticPath();
		@Override
		public native String thumbImageInfo(String s);
	}
	/**
	 * Same pattern for a natively implemented MsgBackend.
	 */
	private static final class proxyMsgBackend implements Seq.Proxy, MsgBackend {
		private final int refnum;

		@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
		}

		proxyMsgBackend(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

		@Override
		public native long createMessage(byte[] b);
		@Override
		public native boolean deleteMsg(String s);
		@Override
		public native byte[] queryMsg(long i);
	}
	/**
	 * The handler proxies below forward their single callback to a native object.
	 */
	private static final class proxyConnectHandler implements Seq.Proxy, ConnectHandler {
		private final int refnum;

		@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
		}

		proxyConnectHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

		@Override
		public native String handleConnect(Conn conn, String s);
	}
	private static final class proxyCloseHandler implements Seq.Proxy, CloseHandler {
		private final int refnum;

		@Override public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
		}

		proxyCloseHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

		@Override
		public native void handleClose(Conn conn);
	}

}
