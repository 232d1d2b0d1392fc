/*
 * Both methods return a + b, and a null part appears as "null".
 */
package k3.ztproxy;

/** Outlined string concatenation. */
final class LogBuilder {
    static String concat(String a, String b) {
        return a + b;
    }

    static String build(String a, String b) {
        return a + b;
    }
}
