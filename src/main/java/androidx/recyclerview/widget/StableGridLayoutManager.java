package androidx.recyclerview.widget;

import android.view.View;

import unnamed.ItemLayoutParams;
import unnamed.ViewRecycler;
import unnamed.RecyclerState;
import unnamed.ItemPositions;

/**
 * Grid layout manager that can replace the child chosen by the base Z0 search with another visible
 * child.
 */
public class StableGridLayoutManager extends GridLayoutManager {

  public StableGridLayoutManager(int count) {
    super(count);
  }

  @Override
  public final View Z0(ViewRecycler recycler, RecyclerState state,
      boolean forwardsDirection, boolean termLine) {
    View view = super.Z0(recycler, state, forwardsDirection, termLine);
    // Pre-layout passes and null results are returned unchanged.
    if (view != null && !state.isPreLayout) {
      int startBoundary = r.m();
      int endBoundary = r.i();
      if (r.d(view) == startBoundary &&
          r.g(view) < startBoundary) {
        // look for a child at span index 0 that lies within the bounds instead
        int step = termLine ? -1 : 1;
        int index = termLine ? w() - 1 : 0;
        while (index >= 0 && index < w()) {
          View child = v(index);
          int position = ItemPositions.getPosition(child);
          // Skips children whose position is outside the item count, whose holder is removed, or
          // where K.e(position, F) is nonzero.
          if (position >= 0 && position < state.getItemCount() &&
              !((ItemLayoutParams) child.getLayoutParams()).viewHolder.isRemoved() &&
              K.e(position, F) == 0) {
            if (r.g(child) < endBoundary &&
                r.d(child) > startBoundary) {
              return child;
            }
          }
          index += step;
        }
      }
    }
    return view;
  }
}
