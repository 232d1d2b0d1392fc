package androidx.recyclerview.widget;

import android.view.View;


/**
 * Grid layout manager that can replace the child chosen by the base findReferenceChild search with another visible
 * child.
 */
public class StableGridLayoutManager extends GridLayoutManager {

  public StableGridLayoutManager(int count) {
    super(null, count);
  }

  @Override
  final View findReferenceChild(RecyclerView.Recycler recycler, RecyclerView.State state,
      boolean forwardsDirection, boolean termLine) {
    View view = super.findReferenceChild(recycler, state, forwardsDirection, termLine);
    // Pre-layout passes and null results are returned unchanged.
    if (view != null && !state.isPreLayout()) {
      int startBoundary = mOrientationHelper.getStartAfterPadding();
      int endBoundary = mOrientationHelper.getEndAfterPadding();
      if (mOrientationHelper.getDecoratedEnd(view) == startBoundary &&
          mOrientationHelper.getDecoratedStart(view) < startBoundary) {
        // look for a child at span index 0 that lies within the bounds instead
        int step = termLine ? -1 : 1;
        int index = termLine ? getChildCount() - 1 : 0;
        while (index >= 0 && index < getChildCount()) {
          View child = getChildAt(index);
          int position = getPosition(child);
          // Skips children whose position is outside the item count, whose holder is removed, or
          // where the cached span index is nonzero.
          if (position >= 0 && position < state.getItemCount() &&
              !((RecyclerView.LayoutParams) child.getLayoutParams()).mViewHolder.isRemoved() &&
              mSpanSizeLookup.getCachedSpanIndex(position, mSpanCount) == 0) {
            if (mOrientationHelper.getDecoratedStart(child) < endBoundary &&
                mOrientationHelper.getDecoratedEnd(child) > startBoundary) {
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
