/*
 * Stops a non-touch nested scroll on the scrolling target once the app bar can move no further in
 * the scroll's direction. All three overridden callbacks pass the vertical delta, the app bar, the
 * target and the scroll type to stopNestedScrollIfNeeded. The two callbacks that take a consumed
 * array call super.E first, so the base behavior acts before the check runs.
 */
package k3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.WeakHashMap;

import unnamed.NestedScrollStopper;
import unnamed.ViewSupport;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {}

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void E(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout abl,
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type) {
        super.E(coordinatorLayout, abl, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, abl, target, type);
    }

    /**
     * This callback takes the child as a plain View, so it is cast to AppBarLayout. The cast
     * throws ClassCastException if this behavior is attached to any other view type.
     */
    @Override
    public final void o(
            CoordinatorLayout coordinatorLayout,
            View child,
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type) {
        AppBarLayout abl = (AppBarLayout) child;
        super.E(coordinatorLayout, abl, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, abl, target, type);
    }

    @Override
    public final void p(View child, View target, int dy, int type) {
        stopNestedScrollIfNeeded(dy, (AppBarLayout) child, target, type);
    }

    public final void stopNestedScrollIfNeeded(
            int dy, AppBarLayout abl, View target, int type) {
        // 1: non-touch (fling) scroll
        if (type == 1) {
            System.out.printf("执行stopNestedScrollIfNeeded");
            // Stop the non-touch scroll once the app bar has reached either end.
            int currOffset = x();
            // Example: with a total scroll range of 300, dy = 8 at offset -300 or dy = -8 at
            // offset 0 stops the scroll, while dy = 8 at offset -120 leaves it running. A dy of 0
            // never matches, and targets that are not NestedScrollStopper are left alone.
            if ((dy < 0 && currOffset == 0)
                    || (dy > 0 && currOffset == -abl.getTotalScrollRange())) {
                // Value unused; reading it initializes ViewSupport.
                WeakHashMap viewMap = ViewSupport.viewMap;
                if (target instanceof NestedScrollStopper) {
                    NestedScrollStopper controller = (NestedScrollStopper) target;
                    controller.stopNestedScroll(1);
                }
            }
        }
    }
}
