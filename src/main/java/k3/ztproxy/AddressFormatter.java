/*
 * Builds messages by joining strings and decimal ints in fixed orders. describe("a", 1, 2, "-")
 * gives "a1-2".
 */
package k3.ztproxy;

/** Outlined string concatenations of the SOCKS and ICMP error messages. */
final class AddressFormatter {
    static String describe(String prefix, int first, int second, String infix) {
        return prefix + first + infix + second;
    }

    static String begin(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * A null part shows as "null".
     */
    static String finish(String a, String b, String c) {
        return a + b + c;
    }

    static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    static String format(int value, String prefix) {
        return prefix + value;
    }
}
