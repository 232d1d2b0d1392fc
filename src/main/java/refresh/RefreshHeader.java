/*
 * Contract for a pull-to-refresh header. It exposes its view, horizontal-drag support and spinner
 * style. It receives callbacks carrying header and extend heights on setup, movement, release and
 * animation start, returns an int on finish, and takes theme colors.
 */
package refresh;

import android.view.View;

import app.flags.Kind;

import refresh.listener.RefreshComponent;

public interface RefreshHeader extends RefreshComponent {

    public View getView();

    boolean isSupportHorizontalDrag(); // 是否水平拖动头部

    Kind getSpinnerStyle();

    /**
     * 尺寸定义完成（初始化完成）
     */
    void onInitialized(RefreshLayout kernel, int headerHeight, int extendHeight);

    /**
     * Receives the kernel, whereas onInitialized receives the layout.
     */
    void onReleased(RefreshKernel kernel, int headerHeight, int extendHeight);

    void onMoving(float percent, int offset, int headerHeight);

    void onMoved(boolean pullDownCanBeRefresh, float percent, int offset, int headerHeight, int extendHeight);

    /**
     * 开始执行动画
     *
     * @param kernel       刷新布局的内核
     */
    void onStartAnimator(RefreshKernel kernel, int headerHeight, int extendHeight);

    /**
     * 动画结束
     *
     * @param success true 表示加载成功，false 表示加载失败
     */
    int onFinish(RefreshKernel kernel, boolean success);

    /**
     * 设置主题颜色
     */
    void setPrimaryColors(int... colors);
}
