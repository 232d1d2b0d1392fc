/*
 * Helpers for Android views, drawables and contexts. They read a drawable's intrinsic size, build
 * rectangles, find a lifecycle through context wrappers, check layout and the main thread, and
 * extract a color's green channel. Each function stands alone.
 */
package compose.image;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import androidx.core.view.a1_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import wb.r_2;

import geometry.Size;
import geometry.SizeKt;

public abstract class ViewUtilsKt {
    private static final Rect EMPTY_RECT = new Rect(0, 0, 0, 0);
    private static final ThreadLocal threadLocalCache = new ThreadLocal();

    public static final Size toSize(Drawable $this$toSize) {
        r_2.g($this$toSize, "<this>");
        // A negative intrinsic dimension, such as the -1 reported by a drawable without an
        // intrinsic size, yields null instead of a Size.
        if ($this$toSize.getIntrinsicWidth() < 0 || $this$toSize.getIntrinsicHeight() < 0) {
            return null;
        }
        return Size.box(SizeKt.Size($this$toSize.getIntrinsicWidth(), $this$toSize.getIntrinsicHeight()));
    }

    /**
     * The receiver becomes the left edge.
     */
    public static final Rect createRect(int $this$createRect, int top, int right, int bottom) {
        return new Rect($this$createRect, top, right, bottom);
    }

    /**
     * Returns null when the chain ends at a context that is neither a LifecycleOwner nor a
     * ContextWrapper, and this includes a null receiver.
     */
    public static final Lifecycle findLifecycle(Context $this$findLifecycle) {
        Context currContext;
        currContext = $this$findLifecycle;
        // Unwrap ContextWrapper layers until a LifecycleOwner is reached
        while (!(currContext instanceof LifecycleOwner)) {
            if (currContext instanceof ContextWrapper) {
                currContext = ((ContextWrapper) currContext).getBaseContext();
            } else {
                return null;
            }
        }
        return ((LifecycleOwner) currContext).getLifecycle();
    }

    public static final boolean isLaidOut(View $this$isLaidOut) {
        r_2.g($this$isLaidOut, "<this>");
        return a1_2.R($this$isLaidOut);
    }

    /**
     * Throws IllegalStateException when the check comparing the current thread's looper with the
     * main looper fails.
     */
    public static final void checkMainThread() {
        if (!r_2.b(Looper.myLooper(), Looper.getMainLooper())) {
            throw new IllegalStateException("This method must be executed in the UI thread".toString());
        }
    }

    /**
     * Masks bits 8 to 15 (0xFF00) and shifts them down, so the ARGB color 0xFF336699 gives 0x66,
     * which is 102.
     */
    public static final int getGreen(int $this$green) {
        return ($this$green & 65280) >> 8;
    }
}
