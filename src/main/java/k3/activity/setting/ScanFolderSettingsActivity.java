/*
 * Shows the folders included in the scan as a list, with an empty view when there are none.
 * onCreate inflates the layout, sets up the toolbar and its colour, attaches an adapter to the
 * recycler, and observes the view model's folders LiveData before asking it to load.
 * FolderListViewModel reads the saved paths, drops blank ones, sorts them by locale collation and
 * posts the result, which the observer hands to the adapter. Any exception during setup is caught
 * and logged, and the screen is left as far as setup got.
 */
package k3.activity.setting;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;

import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.activity.latestimage.AppSettings;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;
import app.ui.binding.EmptyLayoutBinding;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import log.Logger;

public final class ScanFolderSettingsActivity extends LocalizedActivity {
    public static final int STABILITY = 0;
    public final String logTag = "ScanFolderSettingsActivity";
    /**
     * Lazily creates the FolderListViewModel on the first getValue() call, scoped through the
     * three suppliers built from this activity.
     */
    public final ViewModelLazy viewModel =
            new ViewModelLazy(Reflection.getOrCreateKotlinClass(FolderListViewModel.class), new ViewModelSupplier(this, 1),
                    new ViewModelSupplier(this, 0), new ViewModelSupplier(this, 2));
    /**
     * Set in onCreate; null until then.
     */
    public FolderAdapter galleryAdapter;
    public RecyclerViewForEmpty recyclerView;

    public final boolean isFullScreen() {
        return false;
    }

    public final void setupWindow() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getClass() on the inflated root throws NullPointerException if it is null, and the
            // catch block below logs that.
            View root = ScanFolderBinding.inflate(getLayoutInflater()).root;
            root.getClass();
            int color;
            // Edge-to-edge is enabled before setContentView so the content is laid out under the
            // system bars from the start.
            EdgeToEdge.enable(this);
            setContentView(root);
            Toolbar toolbar = root.findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            ToolbarHelper.setup(this, toolbar);
            ActionBar actionBar =  this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            ActionBar actionBar2 = this.getSupportActionBar();
            if (actionBar2 != null) {
                actionBar2.setDisplayShowHomeEnabled(true);
            }

            ActionBar actionBar3 = this.getSupportActionBar();
            if (actionBar3 != null) {
                actionBar3.setTitle(R.string.included_folders);
            }

            View view = this.findViewById(R.id.recycler);
            view.getClass();
            // The getClass() call above throws if the recycler id is missing, so from here on
            // recyclerView is non-null and the uninitialized-property branches below are not
            // reached.
            this.recyclerView = (RecyclerViewForEmpty) view;
            boolean isDarkMode;
            // theme mode 1 always uses the dark bar colour, otherwise follow the system night mode
            if (AppSettings.INSTANCE.getConfig().getThemeMode() == 1) {
                isDarkMode = true;
            } else {
                int uiMode = this.getResources().getConfiguration().uiMode;
                isDarkMode = (uiMode & 48) == 32;
            }
            // The dark bar colour is used when the app forces dark theme or when the system is in
            // night mode; otherwise the plain background colour is used.
            if (isDarkMode) {
                color = R.color.main_bar_surface;
            }
            else {
                color = R.color.background_color;
            }
            int background = color;
            toolbar.setBackgroundResource(background);
            RecyclerViewForEmpty empty = recyclerView;
            if (empty == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recycleView");
                throw null;
            }
            else {
                                RecyclerViewForEmpty recyclerView = this.recyclerView;
                if (recyclerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recycleView");
                    throw null;
                } else {
                    ((AppBarLayout) this.findViewById(R.id.appBarLayout)).setLiftOnScrollTargetViewId(R.id.recycler);
                    // Builds the empty view with the "nothing" text and its action button hidden,
                    // since this screen has no action for an empty list.
                    View emptyView = EmptyLayoutBinding.inflate(this.getLayoutInflater()).getRoot();
                    emptyView.getClass();
                    TextView notFound = emptyView.findViewById(R.id.not_found);
                    notFound.setText(R.string.nothing);
                    TextView notFoundButton = emptyView.findViewById(R.id.not_found_button);
                    notFoundButton.setVisibility(View.GONE);
                    RecyclerViewForEmpty emptyRecycler = recyclerView;
                    if (emptyRecycler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recycleView");
                        throw null;
                    } else {
                        emptyRecycler.setEmptyView(emptyView);

                        this.galleryAdapter = new FolderAdapter(this, this, new FolderItemCallback(this, 0));
                        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this, 27));
                        RecyclerViewForEmpty empty3 = this.recyclerView;
                        if (empty3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("recycleView");
                            throw null;
                        } else {
                            getBaseContext();
                            empty3.setLayoutManager(new StableGridLayoutManager(1));
                            FolderAdapter adapter = this.galleryAdapter;
                            if (adapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("galleryAdapter");
                                throw null;
                            } else {
                                empty3.setAdapter(adapter);
                                // The observer submits each posted list to the adapter captured
                                // above, for as long as this activity's lifecycle is active.
                                LiveData liveData = ((FolderListViewModel) this.viewModel.getValue()).folders;
                                liveData.observe(this, list -> adapter.submitList((List<FolderItem>) list));
                                ((FolderListViewModel) this.viewModel.getValue()).loadFolders();
                            }
                        }
                    }
                }
            }

        } catch (final Exception exception) {
            // Logs the stack trace under logTag instead of crashing; the parts of the UI after the
            // failing step stay unset.
            Logger.Tagged logger = Logger.INSTANCE.tag(logTag);
            logger.error("加载异常" +
                    Log.getStackTraceString(exception));
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.getClass();
        // Returning true makes the inflated menu appear.
        this.getMenuInflater().inflate(R.menu.exclude_folder_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        // The toolbar's up arrow acts like the back button; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class FolderListViewModel extends AndroidViewModel {
        /**
         * Holds a List of FolderItem once loadFolders has posted one; null before that.
         */
        public final MutableLiveData folders = new MutableLiveData();

        public FolderListViewModel(final Application application) {
            super(application);
        }

        /**
         * Can run on any thread, because postValue delivers the list to observers on the main
         * thread. Example: paths "  ", "/b", "/a" give items "/a", "/b". The whitespace-only path
         * is dropped, kept paths are stored untrimmed, and duplicates are kept.
         */
        public final void loadFolders() {
                        List<String> folderPaths = AppPrefs.folderSettings().paths;
            ArrayList<FolderItem> items = new ArrayList();
            for (String element : folderPaths) {
                String stringItem = element;
                stringItem.getClass();
                if (StringsKt.trim((CharSequence) stringItem).toString().length() > 0) {
                    items.add(new FolderItem(stringItem));
                }
            }

            // The collator uses the default locale, so ordering follows local alphabet rules
            // rather than raw character codes.
            Collator collator = Collator.getInstance();
            List<FolderItem> sortedFolders = CollectionsKt.sortedWith(items,
                    (a, b) -> collator.compare(a.path, b.path));
            this.folders.postValue(sortedFolders);
        }
    }
}
