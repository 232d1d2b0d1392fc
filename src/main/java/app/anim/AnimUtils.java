/*
 * Linear interpolation helpers plus shared interpolator instances for animations. lerp maps a
 * fraction onto a range, clampedLerp limits that mapping to a sub-window of the fraction, and
 * lerpInt does the same for integers with rounding. The class keeps no state beyond the
 * interpolator constants.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class AnimUtils {

    /**
     * Static instances, so every caller reuses one interpolator object per curve instead of
     * allocating one for each animation.
     */
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FIRST_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator SECOND_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator THIRD_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    
    /**
     * The fraction is not clamped: 0 gives start and 1 gives end, while values outside 0..1
     * extrapolate, so lerp(0, 100, 1.5) gives 150.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + (fraction * (end - start));
    }

    /**
     * Holds start up to startFraction and end from endFraction on, and rescales the window in
     * between to 0..1. Example: start 0, end 100, window 0.2..0.6, fraction 0.4 gives
     * (0.4-0.2)/0.4 = 0.5, which is 50. endFraction must exceed startFraction, or the division
     * breaks.
     */
    public static float clampedLerp(float start, float end, float startFraction, float endFraction, float fraction) {
        return fraction <= startFraction ? start : fraction >= endFraction ? end : lerp(start, end, (fraction - startFraction) / (endFraction - startFraction));
    }

    /**
     * Only the offset is rounded, with Math.round, so lerpInt(0, 10, 0.25) gives round(2.5) = 3.
     */
    public static int lerpInt(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
