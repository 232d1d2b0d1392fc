/*
 * Performs the client side of a SOCKS5 CONNECT over given streams. It offers only the
 * no-authentication method, sends a CONNECT for the target, and reads the whole reply, including
 * the bound address and port, so that afterwards the streams carry raw tunnel data. encodeAddress
 * picks the address form from the target string, and replyName turns a reply code into text for
 * error messages.
 */
package k3.ztproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

final class UpstreamSocks5Client {
    private UpstreamSocks5Client() {
    }

    public static void connect(
            InputStream in,
            OutputStream out,
            String targetHost,
            int targetPort
    ) throws IOException {
        // Version 5, one method offered, method 0 (no authentication).
        out.write(new byte[]{5, 1, 0});
        out.flush();
        int version = readByte(in);
        int method = readByte(in);
        if (version != 5 || method != 0) {
            ErrorReporter.report(AddressFormatter.describe(
                    "Upstream SOCKS server rejected no-authentication method, version=", version, method, ", method="));
            return;
        }

        byte[] address = encodeAddress(targetHost);
        // Version 5, command 1 (CONNECT), reserved byte; the encoded address and port follow.
        out.write(new byte[]{5, 1, 0});
        out.write(address);
        // Port in big-endian order: 443 is sent as 0x01 then 0xBB.
        out.write((targetPort >>> 8) & 0xff);
        out.write(targetPort & 0xff);
        out.flush();

        int replyVersion = readByte(in);
        int reply = readByte(in);
        readByte(in);
        int replyAddressType = readByte(in);
        if (replyVersion != 5 || reply != 0) {
            ErrorReporter.report(AddressFormatter.finish(
                    AddressFormatter.begin(reply, "Upstream SOCKS CONNECT failed, reply=", " ("),
                    replyName(reply), ")"));
            return;
        }
        // The bound address and port must be consumed so that the first bytes read later are
        // tunnel data, not leftover reply.
        skipAddress(in, replyAddressType);
        readByte(in);
        readByte(in);
    }

    public static byte[] encodeAddress(String targetHost) throws UnknownHostException {
        byte[] ipv4 = parseIpv4(targetHost);
        if (ipv4 != null) {
            return new byte[]{1, ipv4[0], ipv4[1], ipv4[2], ipv4[3]};
        }
        // Any string containing a colon is taken as an IPv6 literal and sent as type 4 plus its 16
        // raw bytes.
        if (targetHost.indexOf(':') >= 0) {
            InetAddress address = InetAddress.getByName(targetHost);
            if (address instanceof Inet6Address) {
                byte[] raw = address.getAddress();
                byte[] encoded = new byte[raw.length + 1];
                encoded[0] = 4;
                System.arraycopy(raw, 0, encoded, 1, raw.length);
                return encoded;
            }
            ErrorReporter.report("Invalid IPv6 address");
            return null;
        }

        // Everything else is sent as a domain name: type 3, a length byte, then the name, so it
        // must be 1 to 255 UTF-8 bytes; "a.b" becomes 3, 3, 'a', '.', 'b'.
        byte[] host = targetHost.getBytes(StandardCharsets.UTF_8);
        if (host.length == 0 || host.length > 255) {
            ErrorReporter.report("Invalid upstream target host");
            return null;
        }
        byte[] encoded = new byte[host.length + 2];
        encoded[0] = 3;
        encoded[1] = (byte) host.length;
        System.arraycopy(host, 0, encoded, 2, host.length);
        return encoded;
    }

    private static byte[] parseIpv4(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < parts.length; i++) {
            try {
                int value = Integer.parseInt(parts[i]);
                if (value < 0 || value > 255) {
                    return null;
                }
                bytes[i] = (byte) value;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return bytes;
    }

    private static void skipAddress(InputStream in, int addressType) throws IOException {
        int length;
        switch (addressType) {
            case 1:
                length = 4;
                break;
            case 3:
                // Domain replies carry a length byte before the name.
                length = readByte(in);
                break;
            case 4:
                length = 16;
                break;
            default:
                ErrorReporter.report(AddressFormatter.prefixed(
                        addressType, "Unsupported upstream SOCKS address type: "));
                return;
        }
        for (int i = 0; i < length; i++) {
            readByte(in);
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0) {
            ErrorReporter.report("Unexpected EOF from upstream SOCKS server");
            return 0;
        }
        return value;
    }

    private static String replyName(int reply) {
        switch (reply) {
            case 0:
                return "succeeded";
            case 1:
                return "general failure";
            case 2:
                return "connection not allowed";
            case 3:
                return "network unreachable";
            case 4:
                return "host unreachable";
            case 5:
                return "connection refused";
            case 6:
                return "TTL expired";
            case 7:
                return "command not supported";
            case 8:
                return "address type not supported";
            default:
                return "unknown";
        }
    }
}
