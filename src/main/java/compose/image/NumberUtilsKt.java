/*
 * Small numeric helpers for decimal rounding, linear interpolation and hexadecimal hash text.
 */
package compose.image;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.jvm.internal.Intrinsics;

public abstract class NumberUtilsKt {
    /**
     * Rounds half up to precision decimal places through BigDecimal, so roundTo(1.25f, 1) gives
     * 1.3. NaN is returned unchanged because BigDecimal cannot represent it.
     */
    public static final float roundTo(float value, int precision) {
        if (!Float.isNaN(value)) {
            BigDecimal bigDecimalValueOf = new BigDecimal(value);
            BigDecimal bigDecimalSetScale = bigDecimalValueOf.setScale(precision, RoundingMode.HALF_UP);
            return bigDecimalSetScale.floatValue();
        }
        return value;
    }

    /**
     * A fraction of 0 yields start and 1 yields stop, so lerp(0, 8, 0.25) gives 2.
     */
    public static final float lerp(float start, float stop, float fraction) {
        return (1 - fraction) * start + fraction * stop;
    }

    /**
     * Negative hash codes print as eight unsigned hex digits.
     */
    public static final String hashHex(Object $this$hashHex) {
        Intrinsics.checkNotNullParameter($this$hashHex, "<this>");
        String hexString = Integer.toHexString($this$hashHex.hashCode());
        Intrinsics.checkNotNullExpressionValue(hexString, "toHexString(...)");
        return hexString;
    }
}
