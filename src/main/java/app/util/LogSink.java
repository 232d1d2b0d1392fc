/*
 * Destination for error and debug log messages, with an optional exception on errors.
 */
package app.util;

public interface LogSink {

    void error(String tag, String msg, Exception ex);

    void debug(String tag, String msg);
}
