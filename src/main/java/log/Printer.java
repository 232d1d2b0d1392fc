package log;

/**
 * A printer is used to print logs to a specific output target.
 */
public interface Printer {

    /**
     * Prints a message at a specified level and tag.
     */
    void println(int priority, String tag, String message);
}
