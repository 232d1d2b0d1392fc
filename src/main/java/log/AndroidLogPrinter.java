/*
 * Sends log messages to Android logcat, cutting each one into pieces of at most chunkSize
 * characters. println moves an offset through the message and skips any newline found at the start
 * of a piece. It ends each piece either at the first newline inside the window (when
 * breakOnNewline is set) or at the point findLineBreak picks. Each piece then goes to printChunk,
 * which writes it with Log.println.
 */
package log;

import android.util.Log;

/**
 * A printer that prints to the Android logcat.
 */
public class AndroidLogPrinter implements Printer {

    private boolean breakOnNewline;

    private int chunkSize;

    public AndroidLogPrinter() {
        // Defaults: breaking by findLineBreak rather than at the first newline, and pieces of up
        // to 4000 characters.
        this(false, 4000);
    }

    public AndroidLogPrinter(boolean breakOnNewline, int chunkSize) {
        this.breakOnNewline = breakOnNewline;
        this.chunkSize = chunkSize;
    }

    /**
     * Returns endIndex when the window already reaches the end of the string or stops on a
     * newline. Otherwise it backs up to the last newline after startIndex. For "ab\ncd" with start
     * 0 and end 4, it returns 2, so "ab" is printed first.
     */
    static int findLineBreak(String str, int startIndex, int endIndex) {
        if (endIndex == str.length()) {
            return endIndex;
        }
        if (str.charAt(endIndex) == '\n') {
            return endIndex;
        }
        // Look backwards for a newline character
        for (int i = endIndex - 1; startIndex < i; --i) {
            if (str.charAt(i) == '\n') {
                return i;
            }
        }
        return endIndex;
    }

    @Override
    public void println(int level, String tag, String message) {
        int length = message.length();
        int offset = 0;
        while (offset < length) {
            if (message.charAt(offset) == '\n') {
                offset += 1;
                continue;
            }
            // The newline skip above lets a piece that ended on a newline resume after it. With
            // "ab\ncd" and chunkSize 4, offset 2 becomes 3 and the next piece is "cd".
            int end = Math.min(offset + chunkSize, length);
            if (breakOnNewline) {
                int newlineIndex = message.indexOf('\n', offset);
                if (newlineIndex != -1 && newlineIndex < end) {
                    end = newlineIndex;
                }
            } else {
                end = findLineBreak(message, offset, end);
            }
            printChunk(level, tag, message.substring(offset, end));
            offset = end;
        }
    }

    void printChunk(int level, String tag, String chunk) {
        Log.println(level, tag, chunk);
    }
}
