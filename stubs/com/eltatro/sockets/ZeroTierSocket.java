/*
 * Wraps a native descriptor from EltaTroNative in a stream socket: each method forwards to the
 * matching native call and turns a negative result into a SocketException or IOException. Reads
 * map 0 to end of stream, writes loop until every byte is sent, and close runs at most once.
 */
package com.eltatro.sockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Stands for libzt's Java ZeroTierSocket (not served by the registry): a stream socket over the
 * overlay node's native calls in EltaTroNative.
 */
public class ZeroTierSocket {
    public final int fd;
    public volatile boolean closed;
    private final int family, type, protocol;

    public ZeroTierSocket(int family, int type, int protocol) throws SocketException {
        this(family, type, protocol, EltaTroNative.zts_bsd_socket(family, type, protocol));
    }

    private ZeroTierSocket(int family, int type, int protocol, int fd) throws SocketException {
        if (fd < 0) throw new SocketException("Error while creating socket (" + fd + ")");
        this.family = family;
        this.type = type;
        this.protocol = protocol;
        this.fd = fd;
    }

    public void connect(InetAddress address, int port) throws SocketException {
        int err = EltaTroNative.zts_connect(fd, address.getHostAddress(), port, 0);
        if (err < 0) throw new SocketException("Error while connecting to remote host (" + err + ")");
    }

    public void bind(InetAddress address, int port) throws SocketException {
        int err = EltaTroNative.zts_bind(fd, address.getHostAddress(), port);
        if (err < 0) throw new SocketException("Error while binding socket (" + err + ")");
    }

    public ZeroTierSocket accept() throws IOException {
        int accepted = EltaTroNative.zts_bsd_accept(fd, new EltaTroSocketAddress());
        if (accepted < 0) throw new IOException("Error while accepting connection (" + accepted + ")");
        return new ZeroTierSocket(family, type, protocol, accepted);
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) return 0;
                int n = EltaTroNative.zts_bsd_read_offset(fd, b, off, len);
                if (n < 0) throw new IOException("Error while reading from socket (" + n + ")");
                return n == 0 ? -1 : n;
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int n = EltaTroNative.zts_bsd_write_offset(fd, b, off, len);
                    if (n <= 0) throw new IOException("Error while writing to socket (" + n + ")");
                    off += n;
                    len -= n;
                }
            }
        };
    }

    public synchronized void close() throws IOException {
        if (closed) return;
        closed = true;
        int err = EltaTroNative.zts_bsd_close(fd);
        if (err < 0) throw new IOException("Error while closing socket (" + err + ")");
    }
}
