/*
 * Callbacks that a fragment's host provides; getHostFragment by default returns
 * getSupportFragmentManager.
 */
package app.album.api;

public interface FragmentHost {

    void hideLoading();

    void setRefreshing(boolean b);

    void bindItems(MediaFile it);

    androidx.fragment.app.Fragment getSupportFragmentManager();

    default androidx.fragment.app.Fragment getHostFragment() { return getSupportFragmentManager(); }
}
