/*
 * Tries each pattern in turn, using the US locale and GMT as the default zone. It returns the
 * first parse that succeeds and throws IllegalArgumentException when none do.
 */
package app.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Parses the dates a WebDAV server sends: RFC 1123 (getlastmodified), ISO 8601 (creationdate) and the older HTTP forms. */
public final class DateParser {
    private static final String[] PATTERNS = {"EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy"};

    private DateParser() {
    }

    public static Date parse(String value) {
        for (String pattern : PATTERNS) {
            // A new formatter is made for each attempt. GMT matters only for the last, zone-less
            // asctime pattern.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // For example, "Sun Nov 6 08:49:37 1994" fails the first four patterns for lack of
                // a comma or ISO shape. It then matches the last pattern and is read as GMT.
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + value);
    }
}
