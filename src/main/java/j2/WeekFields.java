/*
 * Holds week rules: a first day-of-week and a minimal number of days in the first week, always
 * between 1 and 7. Each instance also builds four v field objects from itself. Instances are
 * shared through the static map g, keyed by day name followed by the count, so a() and of(Locale)
 * both return the cached instance. readResolve sends deserialized objects back through a().
 * Equality and hashing depend only on the two rule values.
 */
package j2$.time.temporal;

import j$.time.DayOfWeek;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class WeekFields implements Serializable {
    private static final long serialVersionUID = -1177360819670808121L;

    /** The cache of rules by firstDayOfWeek plus minimalDays. */
    public static final ConcurrentMap<String, WeekFields> g =
                    new ConcurrentHashMap<String, WeekFields>(4, 0.75f, 2);

    /** The first day-of-week. */
    public final DayOfWeek a_2;
    /** The minimal number of days in the first week. */
    public final int b_2;

    public static final i h;

    /**
     * These are transient, so a deserialized copy has them null; that copy is never handed out,
     * because readResolve swaps in the cached instance.
     */
    public final transient v c = new v("DayOfWeek", this, b.DAYS, b.WEEKS, v.f);

    public final transient v d = new v("WeekOfMonth", this, b.WEEKS, b.MONTHS, v.g_2);

    public final transient v e = new v("WeekOfWeekBasedYear", this, b.WEEKS, j.d, v.i);

    public final transient v f = new v("WeekBasedYear", this, j.d, b.FOREVER, a.YEAR.b_2);

    public static WeekFields a(DayOfWeek firstDayOfWeek, int minimalDays) {
        // For example SUNDAY with 1 gives the key "SUNDAY1". Only validated counts reach the
        // cache, and those are single digits, so different valid pairs never share a key.
        String key = firstDayOfWeek.toString() + minimalDays;
        WeekFields rules = g.get(key);
        if (rules == null) {
            rules = new WeekFields(firstDayOfWeek, minimalDays);
            // Two threads may each build an instance, but putIfAbsent keeps only the first and the
            // re-read returns it, so every caller gets the same object.
            g.putIfAbsent(key, rules);
            rules = g.get(key);
        }
        return rules;
    }
    public static WeekFields of(Locale locale) {
        Objects.requireNonNull(locale, "locale");

        // Rebuilding the locale from language and country alone drops any variant, script or
        // extensions before the calendar is chosen.
        locale = new Locale(locale.getLanguage(), locale.getCountry());

        Calendar calendar = Calendar.getInstance(locale);
        int calDow = calendar.getFirstDayOfWeek();
        // Calendar numbers Sunday as 1, so Monday (2) gives SUNDAY.plus(1), which is MONDAY; plus
        // wraps around the week.
        DayOfWeek dow = DayOfWeek.SUNDAY.plus(calDow - 1);
        int minDays = calendar.getMinimalDaysInFirstWeek();
        return WeekFields.a(dow, minDays);
    }
    static {
        new WeekFields(DayOfWeek.MONDAY, 4);
        // Seeds the cache with the Sunday-start, one-day-minimum rules while the class loads.
        a(DayOfWeek.SUNDAY, 1);
        h = j.d;
    }
    public WeekFields(DayOfWeek firstDayOfWeek, int minimalDays) {
        Objects.requireNonNull(firstDayOfWeek, "firstDayOfWeek");
        if (minimalDays < 1 || minimalDays > 7) {
            throw new IllegalArgumentException("Minimal number of days is invalid");
        }
        this.a_2 = firstDayOfWeek;
        this.b_2 = minimalDays;
    }
    /**
     * Default deserialization skips the constructor, so its two checks are repeated here against
     * the stream's values.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        if (a_2 == null) {
            throw new InvalidObjectException("firstDayOfWeek is null");
        }
        if (b_2 < 1 || b_2 > 7) {
            throw new InvalidObjectException("Minimal number of days is invalid");
        }

    }

    private Object readResolve() throws InvalidObjectException {
        try {
            // Returns the cached instance for the stream's pair. An IllegalArgumentException can
            // only come from the constructor's validation, and it is reported as an
            // InvalidObjectException.
            return WeekFields.a(a_2, b_2);
        } catch (IllegalArgumentException iae) {
            throw new InvalidObjectException("Invalid serialized WeekFields: " + iae.getMessage());
        }
    }


    public DayOfWeek getFirstDayOfWeek() {
        return a_2;
    }

    @Override
    public int hashCode() {
        // This is one-to-one over valid pairs, since ordinal 0 to 6 times 7 plus 1 to 7 spans 1 to
        // 49 without repeats. For example MONDAY with 4 gives 4, and TUESDAY with 1 gives 8.
        return a_2.ordinal() * 7 + b_2;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof WeekFields) {
            // Comparing hash codes is exact here, because the hash cannot collide for two
            // different valid pairs.
            return hashCode() == object.hashCode();
        }
        return false;
    }

    @Override
    public String toString() {
        return "WeekFields[" + a_2 + ',' + b_2 + ']';
    }

}
