/*
 * Wraps a Context in a ContextThemeWrapper for the materialThemeOverlay style resolved from a
 * view's attributes and default style. It then layers any android:theme or app:theme from the same
 * attributes on top. The original context is returned unchanged when no overlay is set or when the
 * context already wraps that exact overlay, which avoids stacking the same wrapper twice.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlays {
    private static final int[] THEME_ATTRS = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };
    private static final int[] APPEARANCE_ATTRS = new int[]{R.attr.materialThemeOverlay};

    private static int getThemeResourceId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int themeResourceId = a.getResourceId(0, 0); // android.R.attr.theme
        int themeOverlayId = a.getResourceId(1, 0);
        // TypedArrays come from a shared pool, so each one is recycled as soon as its values are
        // read.
        a.recycle();
        // 优先返回系统 theme，若无则返回 overlay
        return themeResourceId != 0 ? themeResourceId : themeOverlayId;
    }

    private static int getStyleResourceId(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, APPEARANCE_ATTRS, defStyleAttr, defStyleRes);
        int styleResourceId = a.getResourceId(0, 0);
        a.recycle();
        return styleResourceId;
    }
    public static Context wrap(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleResourceId = getStyleResourceId(context, attrs, defStyleAttr, defStyleRes);
        // For example, a view inflated inside a wrapper already built for overlay X resolves X
        // again and gets that same context back.
        boolean implicitlyApplyTheme = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == styleResourceId;
        if (styleResourceId != 0 && !implicitlyApplyTheme) {
            Context wrappedContext = new ContextThemeWrapper(context, styleResourceId);
            int themeResourceId = getThemeResourceId(context, attrs);
            if (themeResourceId != 0) {
                // force=true lets the view's own theme attribute override values the overlay
                // already set.
                wrappedContext.getTheme().applyStyle(themeResourceId, true);
            }
            return wrappedContext;
        }
        return context;
    }
}
