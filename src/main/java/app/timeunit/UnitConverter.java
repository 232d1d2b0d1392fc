package app.timeunit;

import kotlin.jvm.internal.Intrinsics;

abstract class UnitConverter {

    public static final double convertDouble(double value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // If one source unit is at least one target unit, the value is multiplied. Otherwise the
        // count is 0, so the value is divided instead: 1500 ms to seconds gives 1500 / 1000 = 1.5.
        long convert = targetUnit.getTimeUnit().convert(1L, sourceUnit.getTimeUnit());
        return convert > 0 ? value * convert : value / sourceUnit.getTimeUnit().convert(1L, targetUnit.getTimeUnit());
    }

    public static final long convertLong(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        // TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
        // on overflow.
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }

    public static final long convertLongValue(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }

}
