/*
 * Contract for the scrollable content inside a refresh layout. It is set up with the layout and
 * two views, takes layout changes, and reports whether refresh or load-more is enabled. It also
 * supplies an animator update listener for a velocity and receives touch events.
 */
package refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import refresh.listener.RefreshContent;

public interface ScrollContent {
    void setupContent(RefreshLayout refreshLayout, View leftView, View ws);

    void onLayoutChanged(int parentHeight, int marginTop, int ww);

    boolean isEnableRefresh();

    boolean isEnableLoadMore();

    ValueAnimator.AnimatorUpdateListener createAnimatorUpdater(int velocity);

    View getView();

    View getFixedView();

    void onTouchEvent(MotionEvent e);

    void setRefreshContent(RefreshContent refreshContent);

    void setFixed(boolean b);
}
