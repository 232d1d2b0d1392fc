/*
 * Callbacks that a view offers its caller: access to the host activity, data display, loading
 * state, selection and progress.
 */
package app.album.api;

public interface ViewHost {
    androidx.appcompat.app.AppCompatActivity getHostActivity();

    void showData(Object data);

    void showLoading();

    void setLoading(boolean isRefresh);

    void setSelectedPosition(int selectedPosition);

    void updateProgress(int current, int max);
}
