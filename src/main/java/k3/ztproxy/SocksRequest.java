/*
 * Reads one SOCKS5 client handshake from a stream: it accepts any method list, answers with no
 * authentication, then reads a CONNECT request and returns its host and port. Fixed ten-byte
 * replies report success or general failure. A wrapping exception records whether the method reply
 * had already gone out, so the caller knows whether a failure reply is allowed.
 */
package k3.ztproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

final class SocksRequest {
    final String host;
    final int port;

    private SocksRequest(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static SocksRequest readFrom(
            InputStream in,
            OutputStream out
    ) throws SocksRequestException {
        boolean methodSelected = false;
        try {
            int version = readByte(in);
            if (version != 5) {
                throw new IOException("Unsupported SOCKS version: " + version);
            }
            // The offered methods are read and discarded; the reply below always picks method 0,
            // whatever was offered.
            int methods = readByte(in);
            for (int i = 0; i < methods; i++) {
                readByte(in);
            }

            out.write(new byte[]{5, 0});
            out.flush();
            // From here on the client expects a CONNECT reply, which canReplyFailure relies on.
            methodSelected = true;

            int reqVersion = readByte(in);
            int command = readByte(in);
            readByte(in);
            int addressType = readByte(in);
            if (reqVersion != 5 || command != 1) {
                throw new IOException("Only SOCKS5 CONNECT is supported");
            }

            String host;
            if (addressType == 1) {
                byte[] address = readBytes(in, 4);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else if (addressType == 3) {
                int length = readByte(in);
                host = new String(readBytes(in, length), StandardCharsets.UTF_8);
            } else if (addressType == 4) {
                byte[] address = readBytes(in, 16);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else {
                throw new IOException("Unsupported address type: " + addressType);
            }
            // Big-endian port, high byte first because Java evaluates the left operand first: 0x1F
            // then 0x90 give 8080.
            int port = (readByte(in) << 8) | readByte(in);
            return new SocksRequest(host, port);
        } catch (IOException e) {
            throw new SocksRequestException(e.getMessage(), methodSelected, e);
        }
    }

    public void replySuccess(OutputStream out) throws IOException {
        out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    public static void replyFailure(OutputStream out) throws IOException {
        // Same layout with reply code 1, general failure.
        out.write(new byte[]{5, 1, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    public static boolean canReplyFailure(IOException error) {
        return !(error instanceof SocksRequestException) || ((SocksRequestException) error).methodSelected;
    }

    private static int readByte(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0) {
            ErrorReporter.report("Unexpected EOF");
            return 0;
        }
        return value;
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        // One read may return fewer bytes than asked, so it loops until all length bytes are
        // filled.
        while (offset < length) {
            int read = in.read(bytes, offset, length - offset);
            if (read < 0) {
                ErrorReporter.report("Unexpected EOF");
                return null;
            }
            offset += read;
        }
        return bytes;
    }

    public static final class SocksRequestException extends IOException {
        final boolean methodSelected;

        public SocksRequestException(String message, boolean methodSelected, Throwable cause) {
            super(message, cause);
            this.methodSelected = methodSelected;
        }
    }
}
