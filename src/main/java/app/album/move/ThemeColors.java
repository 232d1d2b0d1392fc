/*
 * Reads a color from the current theme, given the attribute's name.
 */
package app.album.move;

import android.content.Context;
import android.content.res.TypedArray;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeColors {
    public static final ThemeColors instance = new ThemeColors();

    private ThemeColors() {
    }

    public final int resolveThemeColor(Context context, String attrName) {
        Intrinsics.checkNotNullParameter(context, "context");
        // attrName is resolved at runtime as an attr in the app's own package.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[]{context.getResources().getIdentifier(attrName, "attr", context.getPackageName())});
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "obtainStyledAttributes(...)");
        // Yields 0 when the theme gives the attribute no value. The color is read before recycle,
        // after which the array must not be touched.
        int color = obtainStyledAttributes.getColor(0, 0);
        obtainStyledAttributes.recycle();
        return color;
    }
}
