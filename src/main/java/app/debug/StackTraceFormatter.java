/*
 * Renders a stack trace array as indented tree lines for the logging library's Formatter
 * interface. The array arrives as an Object, is cast, and each element becomes one line with a
 * branch glyph. The last line takes a closing glyph, and a single element takes a plain dash.
 */
package app.debug;

import com.elvishew.xlog.internal.SystemCompat;

public class StackTraceFormatter implements ThrowableFormatter {
    @Override
    public String format(Object value) {
        // Any other object passed in throws ClassCastException.
        StackTraceElement[] stackTrace = (StackTraceElement[]) value;
        return formatElements(stackTrace);
    }

    public String formatElements(StackTraceElement[] elements) {
        StringBuilder result = new StringBuilder(256);
        // A null or empty trace gives null rather than an empty string.
        if (elements == null || elements.length == 0) {
            return null;
        }
        int length = elements.length;
        // With one element there is no tree, so a single dash line is returned. For example, one
        // frame gives "\t─ " followed by that frame.
        if (length == 1) {
            return "\t─ " + elements[0].toString();
        }
        for (int x = 0; x < elements.length; x++) {
            // Each element except the last is followed by the line separator; the last has nothing after it.
            if (x != elements.length - 1) {
                result.append("\t├ ");
                result.append(elements[x].toString());
                result.append(SystemCompat.lineSeparator);
            } else {
                result.append("\t└ ");
                result.append(elements[x].toString());
            }
        }
        return result.toString();
    }
}
