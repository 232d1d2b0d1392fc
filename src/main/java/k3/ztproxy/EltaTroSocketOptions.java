/*
 * Applies up to three socket options to a EltaTro socket, each set on its own so one failure does
 * not stop the others. A failure, or a socket that is already closed, is logged as a warning and
 * apply returns normally.
 */
package k3.ztproxy;

import android.util.Log;

import com.eltatro.sockets.EltaTroNative;

import java.net.SocketException;

import com.eltatro.sockets.ZeroTierSocket;

/**
 * TCP_NODELAY and buffer sizes to apply to a EltaTro socket. A buffer size of 0 or less leaves
 * that option unchanged.
 */
final class EltaTroSocketOptions {
    private static final String TAG = "EltaTroSocketOptions";
    /**
     * When false, apply leaves TCP_NODELAY as it is rather than turning it off.
     */
    private final boolean tcpNoDelay;
    private final int sendBufferBytes;
    private final int receiveBufferBytes;

    public EltaTroSocketOptions(
            boolean tcpNoDelay,
            int sendBufferBytes,
            int receiveBufferBytes) {
        this.tcpNoDelay = tcpNoDelay;
        this.sendBufferBytes = sendBufferBytes;
        this.receiveBufferBytes = receiveBufferBytes;
    }

    /**
     * Each enabled option checks closed again, so a closed socket logs one warning per enabled
     * option.
     */
    public void apply(ZeroTierSocket socket) {
        if (tcpNoDelay) {
            try {
                if (socket.closed) {
                    throw new SocketException("Error: ZeroTierSocket is closed");
                }
                if (EltaTroNative.zts_set_no_delay(socket.fd, 1) != 0) {
                    throw new SocketException("Error: Could not set TCP_NODELAY");
                }
            } catch (SocketException e) {
                Log.w(TAG, "TCP_NODELAY failed", e);
            }
        }
        if (sendBufferBytes > 0) {
            try {
                if (socket.closed) {
                    throw new SocketException("Error: ZeroTierSocket is closed");
                }
                if (sendBufferBytes > 0) {
                    // The byte count is passed as given; any nonzero native result counts as
                    // failure.
                    if (EltaTroNative.zts_set_send_buf_size(socket.fd, sendBufferBytes) != 0) {
                        throw new SocketException("Error: Could not set SO_SNDBUF");
                    }
                } else {
                    ShortcutLogger.invalidArgument("Error: bufferSize <= 0");
                }
            } catch (SocketException e) {
                Log.w(TAG, "SO_SNDBUF failed", e);
            }
        }
        if (receiveBufferBytes > 0) {
            try {
                if (socket.closed) {
                    throw new SocketException("Error: ZeroTierSocket is closed");
                }
                if (receiveBufferBytes > 0) {
                    // As on the send side, a nonzero result is logged as a failure under
                    // SO_RCVBUF.
                    if (EltaTroNative.zts_set_recv_buf_size(socket.fd, receiveBufferBytes) != 0) {
                        throw new SocketException("Error: Could not set receive buffer size");
                    }
                } else {
                    ShortcutLogger.invalidArgument("Error: bufferSize <= 0");
                }
            } catch (SocketException e) {
                Log.w(TAG, "SO_RCVBUF failed", e);
            }
        }
    }
}
