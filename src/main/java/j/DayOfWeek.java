/*
 * Models the seven weekdays, numbered 1 for MONDAY to 7 for SUNDAY from ordinal() + 1, and answers
 * temporal field queries only for DAY_OF_WEEK. Numbers map back to constants through the cached
 * array a_2, and plus steps around the week modulo 7.
 */
package j$.time;

import j$.time.format.ResolverStyle;
import j$.time.format.TextStyle;
import j$.time.temporal.TemporalAccessor;

import java.util.Locale;

public enum DayOfWeek implements TemporalAccessor, j$.time.temporal.n {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    /**
     * values() makes a new array on each call, so it is built once here for n and plus.
     */
    public static final DayOfWeek[] a_2 = values();

    public static DayOfWeek n(int dayOfWeek) {
        if (dayOfWeek >= 1 && dayOfWeek <= 7) {
            return a_2[dayOfWeek - 1];
        }
        // Numbers outside 1..7 go to g.b, and null is returned if that call comes back.
        g.b("Invalid value for DayOfWeek: ", dayOfWeek);
        return null;
    }

    @Override
    public final Object b(i query) {
        if (query == j$.time.temporal.r.c) {
            return j$.time.temporal.b.DAYS;
        }
        return TemporalAccessor.super.b(query);
    }

    @Override
    public final j$.time.temporal.m e(j$.time.temporal.m temporal) {
        return temporal.c(getValue(), j$.time.temporal.a.DAY_OF_WEEK);
    }

    @Override
    public final int f(j$.time.temporal.q field) {
        if (field == j$.time.temporal.a.DAY_OF_WEEK) {
            return getValue();
        }
        return TemporalAccessor.super.f(field);
    }

    @Override
    public final boolean g(j$.time.temporal.q field) {
        if (field instanceof j$.time.temporal.a) {
            return field == j$.time.temporal.a.DAY_OF_WEEK;
        }
        // For fields of other types the answer comes from their n; a null field gives false.
        return field != null && field.n(this);
    }

    public String getDisplayName(TextStyle textStyle, Locale locale) {
        j$.time.format.v builder = new j$.time.format.v();
        builder.j(j$.time.temporal.a.DAY_OF_WEEK, textStyle);
        return builder.r(locale, ResolverStyle.SMART, null).a(this);
    }

    public int getValue() {
        return ordinal() + 1;
    }

    @Override
    public final long h(j$.time.temporal.q field) {
        if (field == j$.time.temporal.a.DAY_OF_WEEK) {
            return getValue();
        }
        if (field instanceof j$.time.temporal.a) {
            // Other fields of type a are rejected; fields of other types supply the value through
            // their I.
            throw new j$.time.temporal.t(c.a("Unsupported field: ", field));
        }
        return field.I(this);
    }

    @Override
    public final j$.time.temporal.u j(j$.time.temporal.q field) {
        if (field == j$.time.temporal.a.DAY_OF_WEEK) {
            return field.range();
        }
        return TemporalAccessor.super.j(field);
    }

    public DayOfWeek plus(long days) {
        // days % 7 lies in -6..6, so adding 7 keeps the sum non-negative before the final mod;
        // SUNDAY plus -8 gives (-1 + 7 + 6) % 7 = 5, SATURDAY.
        return a_2[(((int) (days % 7)) + 7 + ordinal()) % 7];
    }
}
