/*
 * A RecyclerView that swaps itself for a separate empty view whenever its adapter holds no items.
 * An adapter data observer re-checks the item count on every change the adapter reports, and
 * showing one view hides the other. setEmptyView must come before setAdapter, because setAdapter
 * runs the check immediately and that check uses the empty view. An optional pinch detector
 * reports whether a finished pinch spread or closed the fingers.
 */
package com.cytano.gallery.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewForEmpty extends RecyclerView {
    private View emptyView;

    public RecyclerViewForEmpty(Context context) {
        super(context);
    }

    public RecyclerViewForEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the empty view instead of the list whenever the adapter has no items.
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // emptyView is dereferenced without a check, so it must be set before any adapter
            // change reaches this observer.
            if (getAdapter().getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                // The list hides itself entirely (GONE), so the empty view takes its space.
                setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // Registering the observer here, then calling onChanged at once, sets the right visibility
        // for the adapter's starting contents before any change event arrives.
        adapter.registerAdapterDataObserver(adapterObserver);
        adapterObserver.onChanged();
    }

    /** Told at the end of a pinch whether the cells grow (fingers spread) or shrink. */
    public interface ZoomListener {
        void onSpanChange(boolean grow);
    }

    /** Pinch zoom: a pinch that ends at another scale tells the listener; two fingers keep the touch from the cells. */
    public void setupZoomListener(ZoomListener listener) {
        ScaleGestureDetector detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                // Example: a last factor of 1.2 reports grow = true, 0.8 reports false, and
                // exactly 1 reports nothing.
                if (d.getScaleFactor() != 1f) listener.onSpanChange(d.getScaleFactor() > 1f);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                // With two or more fingers down the list takes the gesture, so the cells don't
                // also get a tap or drag. Later events then go to onTouchEvent, which is why that
                // method feeds the detector too.
                return e.getPointerCount() > 1;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
            }
        });
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The empty view is added to the topmost ancestor from getRootView, so the list should
        // already be in its window's hierarchy when this runs.
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) getRootView()).addView(emptyView);
    }
}
