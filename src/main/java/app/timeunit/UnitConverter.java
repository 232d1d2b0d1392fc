package app.timeunit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;

/**
 * Converts amounts between DurationUnit values by mapping each one to
 * java.util.concurrent.TimeUnit and using its convert, either as a double scaled by a unit factor
 * or as a long.
 */
abstract class UnitConverter {

    public static final double convertDouble(double value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // convert is the number of target units in one source unit; it truncates to 0 when the
        // target is coarser, so for seconds to minutes the other branch divides by 60, while for
        // hours to minutes the factor is 60 and the value is multiplied.
        long convert = DurationUnitKt.toTimeUnit(targetUnit).convert(1L, DurationUnitKt.toTimeUnit(sourceUnit));
        return convert > 0 ? value * convert : value / DurationUnitKt.toTimeUnit(sourceUnit).convert(1L, DurationUnitKt.toTimeUnit(targetUnit));
    }

    public static final long convertLong(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // TimeUnit.convert truncates toward zero (90 seconds gives 1 minute) and saturates at
        // Long.MIN_VALUE or Long.MAX_VALUE on overflow.
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }

    public static final long convertLongValue(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // Same computation as convertLong.
        return DurationUnitKt.toTimeUnit(targetUnit).convert(value, DurationUnitKt.toTimeUnit(sourceUnit));
    }

}
