/*
 * Keeps a view's own padding and adds the system window insets to it on the left, right and
 * bottom, leaving the top as it was. The constructor records the view's padding once, and each
 * onApplyWindowInsets call adds the current insets to that recorded padding. When a FastScroller
 * is given, it receives the same side and bottom insets with zero top.
 */
package app.album.api;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import me.zhanghai.android.fastscroll.FastScroller;

public class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {

    /**
     * The view's padding at construction time. It stays all zero when the constructor gets a null
     * view.
     */
    private final Rect padding = new Rect();
    private final FastScroller callback;


    public PaddingInsetsListener(View view, FastScroller callback) {


        // The padding is read here, not on each inset pass, so insets applied again are added to
        // the first padding instead of piling up on padding already changed.
        if (view != null) {
            padding.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        this.callback = callback;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {

        // The view keeps its own padding and gets the side and bottom system insets on top of it.
        view.setPadding(
                this.padding.left + insets.getSystemWindowInsetLeft(),
                this.padding.top,
                this.padding.right + insets.getSystemWindowInsetRight(),
                this.padding.bottom + insets.getSystemWindowInsetBottom());

        if(callback != null){
            // Only the insets go to the scroller, not the view's own padding.
            callback.setPadding(insets.getSystemWindowInsetLeft(), 0,
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        // The insets are returned as received, not consumed.
        return insets;
    }
}
