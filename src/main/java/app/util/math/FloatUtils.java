/*
 * Float helpers: half-up rounding through BigDecimal, linear interpolation, a hex form of an
 * object's hash code, and a formatter that rounds by hand and returns text.
 */
package app.util.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.jvm.internal.Intrinsics;

public abstract class FloatUtils {
    public static final float roundFloat(float value, int places) {
        // NaN is returned unchanged; otherwise 1.25f rounded to 1 place goes half-up to 1.3f.
        if (!Float.isNaN(value)) {
            BigDecimal bd = (new BigDecimal((double)value)).setScale(places, RoundingMode.HALF_UP);
            value = bd.floatValue();
        }

        return value;
    }

    public static final float lerp(float a, float b, float f) {
        // An f of 0 gives a and an f of 1 gives b; with a=10, b=20 and f=0.25 the result is 12.5.
        return (1 - f) * a + f * b;
    }

    public static final String toHexHash(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "<this>");
        String hex = Integer.toHexString(obj.hashCode());
        Intrinsics.checkNotNullExpressionValue(hex, "toHexString(...)");
        return hex;
    }

    public static final String formatFloat(float value, int priorityY) {
        int precision = Math.max(priorityY, 0);
        float multiplier = (float)Math.pow(10.0F, precision);
        float rounded = value * multiplier;
        int roundedInt = (int)Math.floor(rounded);
        float fraction = rounded - (float)roundedInt;
        // With value 1.26 and precision 1, the value becomes 12.6 and floors to 12. The fraction
        // 0.6 lifts it to 13, giving "1.3". A negative precision counts as 0 and prints an
        // integer.
        int adjusted = fraction >= 0.5F ? roundedInt + 1 : roundedInt;
        float result = (float)adjusted / multiplier;
        String text = precision > 0 ? String.valueOf(result) : String.valueOf((int)result);
        return text;
    }
}
