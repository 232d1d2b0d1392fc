/*
 * Sends one ICMP or ICMPv6 echo request over a raw socket and times the matching reply in whole
 * milliseconds. ping builds the request with createEchoRequest, sends it through sendEchoRequest
 * using sendTo, then waits with select and reads packets until matchesEchoReply accepts one or the
 * deadline passes. checksum supplies the IPv4 checksum. The socket is closed on every path out of
 * ping, and failures reach the caller as the original exception, rethrown unchecked by
 * sneakyThrow.
 */
package k3.ztproxy;

import com.eltatro.sockets.EltaTroFileDescriptorSet;
import com.eltatro.sockets.EltaTroNative;
import com.eltatro.sockets.EltaTroSocketAddress;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.concurrent.ThreadLocalRandom;

import com.eltatro.sockets.ZeroTierSocket;

/**
 * Builds and matches ICMP echo packets and times one echo round trip over a EltaTro raw socket.
 */
final class EltaTroIcmpPinger {
    private static final int PACKET_SIZE = 16;

    private EltaTroIcmpPinger() {
    }

    /**
     * Ones' complement sum of big-endian 16-bit words, folded and inverted. An odd last byte
     * counts as the high byte of a word, so bytes 01 02 03 sum to 0x0102 + 0x0300 = 0x0402, giving
     * 0xFBFD.
     */
    public static int checksum(byte[] data, int length) {
        long sum = 0;
        int index;
        for (index = 0; index + 1 < length; index += 2) {
            sum += ((data[index] & 0xFF) << 8) | (data[index + 1] & 0xFF);
        }
        if (index < length) {
            sum += (data[index] & 0xFF) << 8;
        }

        // Folds carries back in until none remain: words 0xFFFF and 0x0002 sum to 0x10001, which
        // becomes 0x0001 + 1 = 0x0002, giving 0xFFFD.
        while (true) {
            long carry = sum >>> 16;
            if (carry == 0) {
                return (~(int) sum) & 0xFFFF;
            }
            sum = (sum & 0xFFFF) + carry;
        }
    }

    private static void closeQuietly(ZeroTierSocket socket) {
        // Checking closed under the socket's lock keeps close from running twice; errors from
        // close are ignored.
        synchronized (socket) {
            if (!socket.closed) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The type goes in byte 0 (8 for ICMP, 128 for ICMPv6), the low 16 bits of identifier and
     * sequence go big-endian in bytes 4 to 7, and payload byte i holds the value i.
     */
    public static byte[] createEchoRequest(boolean ipv6, int identifier, int sequence) {
        byte[] packet = new byte[PACKET_SIZE];
        packet[0] = (byte) (ipv6 ? 0x80 : 0x08);
        packet[4] = (byte) (identifier >>> 8);
        packet[5] = (byte) identifier;
        packet[6] = (byte) (sequence >>> 8);
        packet[7] = (byte) sequence;
        for (int index = 8; index < PACKET_SIZE; index++) {
            packet[index] = (byte) index;
        }
        // Bytes 2 and 3 are still zero when the sum is taken, as the sum requires; ICMPv6 requests
        // keep a zero checksum here.
        if (!ipv6) {
            int value = checksum(packet, PACKET_SIZE);
            packet[2] = (byte) (value >>> 8);
            packet[3] = (byte) value;
        }
        return packet;
    }

    /**
     * Needs a full 8-byte ICMP header, the echo reply type (0, or 129 for ICMPv6), and an
     * identifier and sequence equal to the given ones; checksum and payload are not checked.
     */
    public static boolean matchesEchoReply(byte[] packet, int length, boolean ipv6, int identifier, int sequence) {
        // Skip the IP header when the raw socket delivers one.
        int offset = 0;
        if (length > 0) {
            // The version nibble spots a leading IP header: byte 0x45 gives version 4 and offset 5
            // * 4 = 20, while a bare reply starts with type 0 or 0x81, nibble 0 or 8, so the
            // offset stays 0.
            int version = (packet[0] >>> 4) & 0x0F;
            if (!ipv6 && version == 4) {
                offset = (packet[0] & 0x0F) * 4;
            }
            if (ipv6 && version == 6) {
                offset = 40;
            }
        }
        if (offset < 0 || length < offset + 8) {
            return false;
        }
        int expectedType = ipv6 ? 129 : 0;
        int replyIdentifier =
                ((packet[offset + 4] & 0xFF) << 8) | (packet[offset + 5] & 0xFF);
        int replySequence =
                ((packet[offset + 6] & 0xFF) << 8) | (packet[offset + 7] & 0xFF);
        return (packet[offset] & 0xFF) == expectedType
                && replyIdentifier == identifier
                && replySequence == sequence;
    }

    /**
     * The result is truncated, so a reply under 1 ms gives 0. A non-positive timeout or a family
     * other than IPv4 or IPv6 is reported and, if that call returns, also yields 0.
     */
    public static long ping(String address, int timeoutMillis) {
        try {
            if (timeoutMillis <= 0) {
                ShortcutLogger.invalidArgument("timeoutMs must be positive");
                return 0;
            }

            InetAddress target = InetAddress.getByName(address);
            boolean ipv6 = target instanceof Inet6Address;
            if (!(target instanceof Inet4Address) && !ipv6) {
                ErrorReporter.report(LogBuilder.build("Unsupported address family: ", address));
                return 0;
            }

            int family = ipv6 ? EltaTroNative.AF_INET6 : EltaTroNative.AF_INET;
            int protocol =
                    ipv6 ? EltaTroNative.IPPROTO_ICMPV6 : EltaTroNative.IPPROTO_ICMP;
            // A random identifier in 1 to 65535 separates this ping's reply from other echo
            // traffic seen on the raw socket.
            int identifier =
                    ThreadLocalRandom.current().nextInt(1, 1 << 16);
            int sequence = 1;
            byte[] request = createEchoRequest(ipv6, identifier, sequence);
            ZeroTierSocket socket = new ZeroTierSocket(
                    family, EltaTroNative.SOCK_RAW, protocol);
            try {
                long startedAt = System.nanoTime();
                int sent = sendEchoRequest(
                        socket.fd, request, target, EltaTroIcmpPinger::sendTo);
                if (sent != request.length) {
                    throw new IOException("ICMP send failed: " + sent);
                }

                byte[] response = new byte[PACKET_SIZE * 128];
                // With a 1500 ms timeout the first pass waits 1 s plus 500,000 µs; later passes
                // wait only the whole milliseconds left, and under 1 ms left counts as timed out.
                long deadlineNanos =
                        startedAt + timeoutMillis * 1_000_000L;
                while (true) {
                    long remainingMillis =
                            (deadlineNanos - System.nanoTime()) / 1_000_000L;
                    if (remainingMillis <= 0) {
                        throw new IOException("ICMP request timed out");
                    }

                    int fd = socket.fd;
                    int waitMillis = (int) Math.min(
                            Integer.MAX_VALUE, remainingMillis);
                    int maxFileDescriptor = fd + 1;
                    EltaTroFileDescriptorSet readIn = new EltaTroFileDescriptorSet();
                    // The sets are rebuilt on each pass with only this socket marked for reading.
                    readIn.bits[fd] = 1;
                    EltaTroFileDescriptorSet readOut = new EltaTroFileDescriptorSet();
                    EltaTroFileDescriptorSet exceptIn = new EltaTroFileDescriptorSet();
                    requireReadable(EltaTroNative.zts_bsd_select(
                            maxFileDescriptor,
                            readIn,
                            readOut,
                            exceptIn,
                            waitMillis / 1000,
                            (waitMillis % 1000) * 1000));

                    int received = EltaTroNative.zts_bsd_recv(socket.fd, response, 0);
                    if (received < 0) {
                        throw new IOException("ICMP receive failed: " + received);
                    }
                    // A packet that does not match, such as other ICMP traffic, sends the loop
                    // back to wait with the time left.
                    if (matchesEchoReply(
                            response, received, ipv6, identifier, sequence)) {
                        long rttNanos = System.nanoTime() - startedAt;
                        return rttNanos / 1_000_000L;
                    }
                }
            } finally {
                closeQuietly(socket);
            }
        } catch (Throwable thrown) {
            // Rethrows the caught Throwable itself, including the IOExceptions above, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    public static void requireReadable(int result) {
        if (result == 0) {
            ErrorReporter.report("ICMP request timed out");
        }
        if (result < 0) {
            ErrorReporter.report(AddressFormatter.format(result, "ICMP select failed: "));
        }
    }

    public static int sendEchoRequest(int fd, byte[] packet, InetAddress remote, RawPacketSender sender) {
        return sender.send(fd, packet, remote);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Only the family and the 4- or 16-byte address are set; ICMP has no ports.
     */
    private static int sendTo(int fd, byte[] packet, InetAddress remote) {
        EltaTroSocketAddress address = new EltaTroSocketAddress();
        address.family = remote instanceof Inet6Address ? EltaTroNative.AF_INET6 : EltaTroNative.AF_INET;
        if (remote instanceof Inet6Address) address.ipv6Address = remote.getAddress(); else address.ipv4Address = remote.getAddress();
        return EltaTroNative.zts_bsd_sendto(fd, packet, 0, address);
    }

    public interface RawPacketSender {
        int send(int fd, byte[] packet, InetAddress remote);
    }
}
