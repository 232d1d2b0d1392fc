/*
 * Maps unit designators to DurationUnit. It accepts ISO letters, where only 'D' is valid outside
 * the time part and 'H', 'M' and 'S' are valid inside it, and short names such as "ms" or "us".
 * Any other input throws IllegalArgumentException.
 */
package app.timeunit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;

abstract class DurationUnitParser extends UnitConverter {
    public static final DurationUnit fromIsoUnit(char c, boolean isTime) {
        DurationUnit durationUnit;
        // isTime selects the letter set, so 'M' gives MINUTES when isTime is true and throws when
        // it is false.
        if (!isTime) {
            if (c == 'D') {
                durationUnit = DurationUnit.DAYS;
            } else {
                throw new IllegalArgumentException("Invalid or unsupported duration ISO non-time unit: " + c);
            }
        } else if (c == 'H') {
            durationUnit = DurationUnit.HOURS;
        } else if (c == 'M') {
            durationUnit = DurationUnit.MINUTES;
        } else if (c == 'S') {
            durationUnit = DurationUnit.SECONDS;
        } else {
            throw new IllegalArgumentException("Invalid duration ISO time unit: " + c);
        }
        return durationUnit;
    }

    public static final DurationUnit fromShortName(String shortName) {
        Intrinsics.checkNotNullParameter(shortName, "shortName");
        // Matching is exact and case-sensitive: "m" is minutes, "ms" is milliseconds, and "H" or
        // "min" throw.
        switch (shortName) {
            case "d":
                return DurationUnit.DAYS;
            case "h":
                return DurationUnit.HOURS;
            case "ns":
                return DurationUnit.NANOSECONDS;
            case "m":
                return DurationUnit.MINUTES;
            case "s":
                return DurationUnit.SECONDS;
            case "ms":
                return DurationUnit.MILLISECONDS;
            case "us":
                return DurationUnit.MICROSECONDS;
            default:
                throw new IllegalArgumentException("Unknown duration unit short name: " + shortName);
        }
    }

}
