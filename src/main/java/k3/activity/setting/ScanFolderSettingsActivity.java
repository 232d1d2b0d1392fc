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

import k3.activity.RecyclerViewForEmpty;

import unnamed.BaseActivity2;
import unnamed.AppSettings;
import unnamed.LoggerFactory;
import unnamed.EqualityUtil;
import unnamed.EdgeToEdgeHelper;
import unnamed.ThemeConstants;
import unnamed.GalleryAdapter;
import unnamed.SupportBar;
import unnamed.SortOrder;
import unnamed.EmptyViewBinding;
import unnamed.ClassRefs;
import unnamed.CollatorCache;
import unnamed.ScanFolderBinding;
import unnamed.WindowHelper;
import unnamed.ListUtils;
import unnamed.AppViewModel;
import unnamed.AppPrefs;
import unnamed.MenuItemHandler;
import unnamed.ObserverAdapter;
import unnamed.UiCallback;
import unnamed.CharUtils;
import unnamed.Logger;
import unnamed.FolderComparator;
import unnamed.LocalBroadcaster;
import unnamed.ObservableValue;
import unnamed.ObservableSource;
import unnamed.FolderEntry;
import unnamed.LifecycleScopes;
import unnamed.FolderActionCallback;
import unnamed.ViewModelSupplier;
import unnamed.LogBuilder;

/**
 * Screen listing the included scan folders, with a toolbar, a back arrow and an empty-state view
 * shown when the list has no entries.
 */
public final class ScanFolderSettingsActivity extends BaseActivity2 {
    public static final int STABILITY = 0;
    public final String logTag = "ScanFolderSettingsActivity";
    /**
     * The view model is resolved through the suppliers on first getValue(), so it is not built
     * until onCreate asks for it.
     */
    public final LocalBroadcaster viewModel =
            new LocalBroadcaster(ClassRefs.of(FolderListViewModel.class), new ViewModelSupplier(this, 1),
                    new ViewModelSupplier(this, 0), new ViewModelSupplier(this, 2));
    public GalleryAdapter galleryAdapter;
    public RecyclerViewForEmpty recyclerView;

    @Override
    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public final void setupWindow() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View root = ScanFolderBinding.inflate(getLayoutInflater()).root;
            root.getClass();
            int color;
            // Edge-to-edge is switched on before setContentView so the layout is inflated under
            // the already configured window.
            EdgeToEdgeHelper.enable(this);
            setContentView(root);
            Toolbar toolbar = root.findViewById(R.id.my_toolbar);
            setSupportBar(toolbar);
            LifecycleScopes.setupToolbar(toolbar, false);
            SupportBar actionBar =  this.getSupportBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpEnabled(true);
            }

            SupportBar actionBar2 = this.getSupportBar();
            if (actionBar2 != null) {
                actionBar2.applyHomeIndicator();
            }

            SupportBar actionBar3 = this.getSupportBar();
            if (actionBar3 != null) {
                actionBar3.setTitleRes(R.string.included_folders);
            }

            View view = this.findViewById(R.id.recycler);
            view.getClass();
            this.recyclerView = (RecyclerViewForEmpty) view;
            // This picks only the bar colour: dark mode uses the bar surface colour, otherwise the
            // plain background colour, for both colour slots below.
            boolean isDarkMode;
            // theme mode 1 always uses the dark bar colour, otherwise follow the system night mode
            if (AppPrefs.settings.themeMode == 1) {
                isDarkMode = true;
            } else {
                int uiMode = this.getResources().getConfiguration().uiMode;
                isDarkMode = (uiMode & 48) == 32;
            }
            if (isDarkMode) {
                color = R.color.main_bar_surface;
            }
            else {
                color = R.color.background_color;
            }
            int background = color;
            WindowHelper.applyBarColors(this, toolbar, null,background, background, 18);
            RecyclerViewForEmpty empty = recyclerView;
            // recyclerView was assigned from the found view just above, so these uninitialized
            // checks guard the field reads rather than the lookup.
            if (empty == null) {
                EqualityUtil.throwUninitialized("recycleView");
                throw null;
            }
            else {
                WindowHelper.applyInsets(this, toolbar, empty, 4);
                RecyclerViewForEmpty recyclerView = this.recyclerView;
                if (recyclerView == null) {
                    EqualityUtil.throwUninitialized("recycleView");
                    throw null;
                } else {
                    ThemeConstants.bindAppBar(recyclerView,
                            (AppBarLayout) this.findViewById(R.id.appBarLayout), null, 12);
                    // Empty state shows the "nothing" text with its action button removed, so an
                    // empty folder list offers no action.
                    View emptyView = EmptyViewBinding.inflate(this.getLayoutInflater(), null).root;
                    emptyView.getClass();
                    TextView notFound = emptyView.findViewById(R.id.not_found);
                    notFound.setText(R.string.nothing);
                    TextView notFoundButton = emptyView.findViewById(R.id.not_found_button);
                    notFoundButton.setVisibility(View.GONE);
                    RecyclerViewForEmpty emptyRecycler = recyclerView;
                    if (emptyRecycler == null) {
                        EqualityUtil.throwUninitialized("recycleView");
                        throw null;
                    } else {
                        emptyRecycler.setEmptyView(emptyView);

                        // The adapter must exist before the null check and setAdapter below, which
                        // read it back from the field.
                        this.galleryAdapter = new GalleryAdapter(this, this, new FolderActionCallback(this, 0));
                        toolbar.setOnMenuItemClickListener(new MenuItemHandler(this, 27));
                        RecyclerViewForEmpty empty3 = this.recyclerView;
                        if (empty3 == null) {
                            EqualityUtil.throwUninitialized("recycleView");
                            throw null;
                        } else {
                            getBaseContext();
                            empty3.setLayoutManager(new StableGridLayoutManager(1));
                            GalleryAdapter adapter = this.galleryAdapter;
                            if (adapter == null) {
                                EqualityUtil.throwUninitialized("galleryAdapter");
                                throw null;
                            } else {
                                empty3.setAdapter(adapter);
                                // The observer is attached before loadFolders() so the posted list
                                // reaches it; each post replaces the whole list.
                                ObservableSource liveData = ((FolderListViewModel) this.viewModel.getValue()).folders;
                                UiCallback observer = new UiCallback(this, 9);
                                liveData.observe(this, new ObserverAdapter(12, observer));
                                ((FolderListViewModel) this.viewModel.getValue()).loadFolders();
                            }
                        }
                    }
                }
            }

        } catch (final Exception exception) {
            // Any setup failure is logged under logTag with its stack trace and not rethrown, so
            // onCreate returns even if part of the screen was not built.
            Logger logger = LoggerFactory.LOGGER;
            logger.tag(logTag);
            logger.error(LogBuilder.concat("加载异常",
                    Log.getStackTraceString(exception)));
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.getClass();
        // Returning true keeps the inflated menu shown; toolbar item clicks go to the
        // MenuItemHandler set in onCreate.
        this.getMenuInflater().inflate(R.menu.exclude_folder_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        // The toolbar's home arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds the included-folder list for the screen; loadFolders() replaces the value each time it
     * is called.
     */
    public static final class FolderListViewModel extends AppViewModel {
        public final ObservableValue folders = new ObservableValue();

        public FolderListViewModel(final Application application) {
            super(application);
        }

        public final void loadFolders() {
            AppSettings preferences = AppPrefs.settings;
            List<String> folderPaths = AppPrefs.folderSettings().paths;
            ArrayList<FolderEntry> items = new ArrayList();
            for (String element : folderPaths) {
                String stringItem = element;
                stringItem.getClass();
                // Paths that are empty or only whitespace are dropped; duplicate paths are kept
                // and each gets its own entry.
                if (CharUtils.trim(stringItem).toString().length() > 0) {
                    items.add(new FolderEntry(stringItem));
                }
            }

            // The collator comes from a per-thread cache, so sorting follows the locale rules
            // rather than raw character codes.
            Collator collator = (Collator) CollatorCache.local.get();
            SortOrder sortOrder = new SortOrder(items.size(), 0);
            List<FolderEntry> sortedFolders = ListUtils.sortedWith(items,
                    new FolderComparator(sortOrder, collator, 7));
            // An empty result is still posted, which leaves the recycler showing its empty view.
            this.folders.postValue(sortedFolders);
        }
    }
}
