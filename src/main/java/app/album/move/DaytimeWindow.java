/*
 * Tests whether the device's local hour falls in a fixed daytime window, and supplies that
 * window's label.
 */
package app.album.move;

import java.util.Calendar;

public abstract class DaytimeWindow {
    public static String describeWindow() {
        return "(6:00 ~ 18:00)";
    }

    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 6) {
            return false;
        }
        // Hours 6 through 17 pass, so 17:59 counts as daytime and 18:00 does not.
        return hour < 18;
    }
}
