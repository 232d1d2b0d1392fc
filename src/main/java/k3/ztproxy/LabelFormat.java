package k3.ztproxy;

/** Outlined `prefix + value + suffix` and unsigned hex parsing. */
final class LabelFormat {
    static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    static long parseHex(String value) {
        return Long.parseUnsignedLong(value, 16);
    }
}
