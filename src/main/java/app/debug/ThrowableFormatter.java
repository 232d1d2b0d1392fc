/*
 * Marker type that lets throwable formatters plug in as the logging library's Formatter.
 */
package app.debug;

public interface ThrowableFormatter extends com.elvishew.xlog.formatter.Formatter {
}
