/*
 * Binds Java to the native library "zt" through static native methods and holds the integer
 * constants those methods take or return: error codes, socket types, address families, shutdown
 * modes, ICMP protocol numbers and peer event codes. Loading the class runs the static block,
 * which loads the library and calls zts_init, so the library is linked and initialised before any
 * method here is first called. The methods cover node setup and lifecycle, network membership
 * keyed by a long network id, BSD-style socket calls on integer descriptors, byte-array reads and
 * writes, and per-socket options.
 */
package com.eltatro.sockets;

public abstract class EltaTroNative
{
	static {
		// The library must be loaded before zts_init, which is itself native; a missing library
		// ends class initialisation with UnsatisfiedLinkError.
		System.loadLibrary("zt");
		// A nonzero result aborts class initialisation, after which any further use of this class
		// fails with NoClassDefFoundError instead of retrying.
		if (zts_init() != 0) {
			throw new ExceptionInInitializerError("JNI init() failed (see GetJavaVM())");
		}
	}

	public static final int ERR_SERVICE = 240;
	public static final int ERR_SOCKET = 241;
	public static final int ERR_NO_RESULT = 242;
	public static final int ERR_FAILED = 243;
	public static final int ERR_BUSY = 244;

	public static final int SOCK_STREAM = 0x01;
	public static final int SOCK_RAW = 0x03;

	public static final int AF_INET = 2;
	public static final int AF_INET6 = 10;
	/**
	 * Aliases with the same values, so ZTS_AF_INET is 2 and ZTS_SOCK_STREAM is 0x01.
	 */
	public static final int ZTS_AF_INET = AF_INET, ZTS_AF_INET6 = AF_INET6, ZTS_SOCK_STREAM = SOCK_STREAM;

	public static final int SHUT_READ = 0x00;

	public static final int IPPROTO_ICMP = 1;
	public static final int IPPROTO_ICMPV6 = 58;

	public static final int EVENT_PEER_DIRECT = 220, EVENT_PEER_RELAY = 221, EVENT_PEER_UNREACHABLE = 222,
			EVENT_PEER_PATH_DISCOVERED = 223, EVENT_PEER_PATH_DEAD = 224;

	public static final int SHUT_WRITE = 0x01;

	public static native int zts_init();
	public static native int zts_init_from_storage(String path);
	public static native int zts_init_set_port(short port);
	public static native int zts_init_set_event_handler(EltaTroEventListener handler);
	public static native int zts_init_set_low_bandwidth_mode(int enabled);

	public static native int zts_node_start();
	public static native int zts_node_stop();
	public static native int zts_node_is_online();
	public static native long zts_node_get_id();

	public static native int zts_net_join(long nwid);
	public static native int zts_net_leave(long nwid);
	public static native int zts_net_transport_is_ready(long nwid);
	public static native int zts_net_get_status(long nwid);

	public static native String zts_addr_get_str(long nwid, int addr_family);

	public static native int zts_bind(int fd, String addr, int port);
	public static native int zts_connect(int fd, String addr, int port, int timeout);

	public static native int zts_bsd_socket(int family, int type, int protocol);
	public static native int zts_bsd_close(int fd);
	public static native int zts_bsd_listen(int fd, int backlog);
	public static native int zts_bsd_select(int sz, EltaTroFileDescriptorSet read, EltaTroFileDescriptorSet write, EltaTroFileDescriptorSet except, int timeoutN, int timeoutU);
	public static native int zts_bsd_accept(int fd, EltaTroSocketAddress addr);
	public static native int zts_bsd_shutdown(int fd, int how);

	public static native int zts_bsd_read(int fd, byte[] buf);
	public static native int zts_bsd_read_offset(int fd, byte[] buf, int offset, int len);
	public static native int zts_bsd_read_length(int fd, byte[] buf, int len);
	public static native int zts_bsd_write(int fd, byte[] buf);
	public static native int zts_bsd_write_offset(int fd, byte[] buf, int off, int len);
	public static native int zts_bsd_write_byte(int fd, byte b);

	public static native int zts_bsd_recv(int fd, byte[] buf, int flags);
	public static native int zts_bsd_sendto(int fd, byte[] buf, int flags, EltaTroSocketAddress addr);

	public static native void zts_util_delay(long ms);

    public static native int zts_set_send_buf_size(int fd, int size);
    public static native int zts_set_recv_buf_size(int fd, int size);
	public static native int zts_set_reuse_addr(int fd,int reuse);
	public static native int zts_set_no_delay(int fd,int no_delay);
    public static native int zts_get_pending_data_size(int fd);
}
