/*
 * Slides the child view down out of sight as nested content scrolls one way, and back as it
 * scrolls the other way. When the scroll stops, it snaps the view fully shown or fully hidden.
 */
package k3.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import unnamed.CoordinatorBehavior;

public class ToolbarBottomBehavior extends CoordinatorBehavior {
    public ToolbarBottomBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        // dy is added to the current offset, which is clamped to 0 to child height; nothing is
        // written to consumed, so the scrolling view still gets the whole scroll. Example: height
        // 56, offset 50, dy 20 gives min(56, 70) = 56.
        child.setTranslationY(Math.max(0.0F, Math.min(child.getHeight(), child.getTranslationY() + dy)));
    }

    @Override
    public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        // snap fully hidden or fully shown, whichever is closer
        if (child.getTranslationY() >= (float)child.getHeight() / 2.0F) {
            child.setTranslationY(child.getHeight());
        } else {
            child.setTranslationY(0.0F);
        }
    }
}
