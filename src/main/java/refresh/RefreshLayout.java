/*
 * Contract for a pull-to-refresh container. It takes a header with a height and a footer style,
 * exposes its kernel, resets state, builds animators toward a target and flags no more data. Its
 * setters return the layout.
 */
package refresh;

import android.animation.ValueAnimator;

import app.flags.ViewStyle;

public interface RefreshLayout {
    /**
     * 设置下拉刷新Header
     * @return RefreshLayout
     */
    RefreshLayout setRefreshHeader(RefreshHeader header, int height);

    /**
     * 设置加载更多Footer
     * @return RefreshLayout
     */
    RefreshLayout setRefreshFooter(ViewStyle footer);

    RefreshKernel getRefreshKernel();

    RefreshLayout resetState();

    ValueAnimator createAnimator(int target);

    RefreshLayout setNoMoreData(int resId, boolean noMoreData);
}
