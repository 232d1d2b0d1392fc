package k3.activity.setting;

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
import com.tencent.mmkv.MMKV;

import k3.activity.RecyclerViewForEmpty;

import unnamed.AlbumSettingsCoroutine;
import unnamed.AlbumSettingsViewModel;
import unnamed.AppBarHelper;
import unnamed.AppPrefs;
import unnamed.BaseActivity2;
import unnamed.CoroutineLauncher;
import unnamed.EdgeToEdgeHelper;
import unnamed.EmptyViewInflater;
import unnamed.GalleryAdapter;
import unnamed.GalleryItemFactory;
import unnamed.LayoutInflaterHelper;
import unnamed.LazyViewModel;
import unnamed.LiveDataHolder;
import unnamed.Logger;
import unnamed.LoggerFactory;
import unnamed.MenuItemHandler;
import unnamed.ObserverAdapter;
import unnamed.PasswordLockLauncher;
import unnamed.ReflectionFactory;
import unnamed.ResultObserver;
import unnamed.ViewModelInit;
import unnamed.ViewModelScopes;
import unnamed.WindowHelper;
import unnamed.fr;

public final class PrivacyAlbumSettingsActivity extends BaseActivity2 {
    public static final int DEFAULT_VALUE = 0;

    public boolean syncAllAlbum;
    public final LazyViewModel viewModel;
    public GalleryAdapter galleryAdapter;
    public RecyclerViewForEmpty gridView;

    public PrivacyAlbumSettingsActivity() {
        // The view model is reached only through viewModel.getValue(). The three ViewModelInit
        // arguments differ only by their int selector.
        ViewModelInit factoryInit = new ViewModelInit(this, 0);
        viewModel = new LazyViewModel(ReflectionFactory.classOf(AlbumSettingsViewModel.class),
                new ViewModelInit(this, 1), factoryInit, new ViewModelInit(this, 2));
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public final void onPrepareContent() {

    }

    /**
     * Mirrors stored preferences in the menu. Photo and video count as checked when their keys
     * were never written. Called on creation and before each display, so the checks follow changes
     * made elsewhere.
     */
    public final void updateMenuChecks(Menu menu) {
        menu.findItem(R.id.sync_all_album).setChecked(AppPrefs.isSyncAllAlbum());
        MMKV mmkv = AppPrefs.mmkv;
        boolean photoChecked = mmkv.getBoolean(AppPrefs.PHOTO_KEY, true);
        menu.findItem(R.id.photo).setChecked(photoChecked);
        boolean videoChecked = mmkv.getBoolean(AppPrefs.VIDEO_KEY, true);
        menu.findItem(R.id.video).setChecked(videoChecked);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EdgeToEdgeHelper.apply(this);
            // A stored non-empty password opens the lock screen; a missing or null value counts as
            // no password. The setup below still runs either way.
            String password = MMKV.q(1, "privacy_album", "privacy_album")
                    .getString("password", "");
            if (!(password == null ? "" : password).equals("")) {
                PasswordLockLauncher.launch(B(), 0, null, 6);
            }
            // Captured once at creation, so later changes to the preference are not reflected in
            // this field.
            syncAllAlbum = AppPrefs.isSyncAllAlbum();
            final View contentView = LayoutInflaterHelper.inflate(getLayoutInflater())
                    .root;
            setContentView(contentView);
            Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.my_toolbar);
            F(toolbar);
            fr actionBar = E();
            if (actionBar != null) {
                actionBar.B0(true);
            }
            fr titleActionBar = E();
            if (titleActionBar != null) {
                titleActionBar.F0();
            }
            fr titledActionBar = E();
            if (titledActionBar != null) {
                titledActionBar.H0(R.string.private_space_backup);
            }
            WindowHelper.setupToolbar(this, toolbar, null, 0, null, 30);
            View recycleView = findViewById(R.id.recycle_view);
            AppBarHelper.attachAppBar(gridView = (RecyclerViewForEmpty) recycleView,
                    (AppBarLayout) findViewById(R.id.appBarLayout), null, 12);
            WindowHelper.setupRecyclerView(this, toolbar, gridView, 12);
            // Shown when the grid has no items: only the text appears, and the action button is
            // hidden.
            View emptyView = EmptyViewInflater.inflate(getLayoutInflater(), null).root;
            ((TextView) emptyView.findViewById(R.id.not_found)).setText(R.string.nothing);
            ((TextView) emptyView.findViewById(R.id.not_found_button)).setVisibility(View.GONE);
            gridView.setEmptyView(emptyView);
            GalleryItemFactory itemFactory = new GalleryItemFactory(this, 12);
            this.galleryAdapter = new GalleryAdapter(this, this, itemFactory);
            toolbar.setOnMenuItemClickListener(new MenuItemHandler(this, 21));
            getBaseContext();
            this.gridView.setLayoutManager(new StableGridLayoutManager(1));
            this.gridView.setAdapter(this.galleryAdapter);
            //监听 ui 变化
            LiveDataHolder data = ((AlbumSettingsViewModel) viewModel.getValue()).data;
            ResultObserver observer = new ResultObserver(this, 26);
            data.observe(this, new ObserverAdapter(11, observer));
            AlbumSettingsViewModel model = (AlbumSettingsViewModel) viewModel.getValue();
            CoroutineLauncher.launch(ViewModelScopes.scopeOf(model), null, null,
                    new AlbumSettingsCoroutine(model, null, 1), 3);
        } catch (Exception e) {
            // Setup failures are logged and printed instead of rethrown. The activity stays open
            // with whatever was built before the exception.
            Logger logger = LoggerFactory.instance;
            logger.tag("\u6162\u56fe\u6d4f\u89c8");
            logger.error(e);
            String stackTraceString = Log.getStackTraceString(e);
            System.out.println((Object) stackTraceString);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_album_menu, menu);
        updateMenuChecks(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 与id为android.R.id.home的home key的id相匹配
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display, keeping the check marks in line with current preferences.
        updateMenuChecks(menu);

        return super.onPrepareOptionsMenu(menu);
    }
}
