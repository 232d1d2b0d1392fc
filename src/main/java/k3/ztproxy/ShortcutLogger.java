package k3.ztproxy;

/** Outlined `require(...)`: throws IllegalArgumentException with the message. */
final class ShortcutLogger {
    static void i(String message) {
        throw new IllegalArgumentException(message);
    }

    static void invalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
