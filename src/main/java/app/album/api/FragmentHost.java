package app.album.api;

/**
 * Host callbacks for loading, refresh state, binding a MediaFile and fragment access.
 */
public interface FragmentHost {

    void hideLoading();

    void setRefreshing(boolean b);

    void bindItems(MediaFile it);

    androidx.fragment.app.i_2 getSupportFragmentManager();
}
