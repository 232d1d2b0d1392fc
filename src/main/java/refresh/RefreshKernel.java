/*
 * Exposes a layout's ViewGroup; setEnableRefresh returns a kernel, allowing chained calls.
 */
package refresh;

import android.view.ViewGroup;

public interface RefreshKernel {
    RefreshKernel setEnableRefresh(boolean b);

    ViewGroup getLayout();
}
