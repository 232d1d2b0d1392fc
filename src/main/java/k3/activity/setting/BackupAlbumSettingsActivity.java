/*
 * Sets up a screen that lists albums in a one-column grid and shows the backup preferences as
 * checkable items in its options menu. onCreate reads the sync-all flag, then builds the toolbar,
 * bar colours, insets and an empty view, and attaches the adapter. Last, it observes the view
 * model's album list and calls loadAlbums. The menu's check states are read again from AppPrefs
 * both when the menu is created and each time it is prepared, so they follow the stored values
 * rather than any field here. An exception thrown anywhere in setup is logged, and the screen is
 * left as far as it got.
 */
package k3.activity.setting;

import android.content.res.Configuration;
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

import k3.activity.RecyclerViewForEmpty;

import unnamed.AlbumAdapter;
import unnamed.AlbumItemCallback;
import unnamed.AlbumViewModel;
import unnamed.ActionBarHelper;
import unnamed.ActivityBinding;
import unnamed.ToolbarMenuListener;
import unnamed.EdgeToEdgeHelper;
import unnamed.BaseActivity2;
import unnamed.ObserverWrapper;
import unnamed.EmptyStateBinding;
import unnamed.LoggerFactory;
import unnamed.Logger;
import unnamed.ViewModelLazy;
import unnamed.OwnerFactory;
import unnamed.Reflection;
import unnamed.WindowHelper;
import unnamed.AppPrefs;
import unnamed.ActivityRunnable;
import unnamed.RecyclerHelper;

/**
 * 备份相册设置界面
 * 设置需要同步的相册（支持同步所有相册），以及同步的媒体类型（图片、视频）
 */
public final class BackupAlbumSettingsActivity extends BaseActivity2 {

    /**
     * The AlbumViewModel comes from this lazy holder only when onCreate calls getValue(); the
     * three OwnerFactory instances are passed through unchanged.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(
            Reflection.getOrCreateKotlinClass(AlbumViewModel.class),
            new OwnerFactory(this, 1),
            new OwnerFactory(this, 0),
            new OwnerFactory(this, 2)
    );

    public RecyclerViewForEmpty gridView;
    public AlbumAdapter galleryAdapter;

    /**
     * 是否同步所有相册
     */
    public boolean syncAllAlbum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EdgeToEdgeHelper.enable(this);

              // Read before any view is inflated, so the value is already set even if a later
              // setup step throws.
              syncAllAlbum = AppPrefs.isSyncAllAlbums();

            View view = ActivityBinding.inflateGridLayout(getLayoutInflater()).root;
            setContentView(view);
            
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            
            {
                // Each of these three blocks fetches the action bar again and skips its call when
                // the bar is null, so a missing action bar leaves the screen without up navigation
                // or a title instead of crashing.
                ActionBarHelper supportActionBar2 = getSupportActionBar();
                if (supportActionBar2 != null) supportActionBar2.setDisplayHomeAsUpEnabled(true);
            }

            {
                ActionBarHelper supportActionBar2 = getSupportActionBar();
                if (supportActionBar2 != null) supportActionBar2.enableHomeButton();
            }

            {
                ActionBarHelper supportActionBar2 = getSupportActionBar();

                if (supportActionBar2 != null) supportActionBar2.setTitle(R.string.back_up_album);
            }

            gridView = findViewById(R.id.recycle_view);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            RecyclerHelper.setupWithAppBar(gridView, appBarLayout, null, 12);

            int themeResId;
            // Stored theme mode 1 or a system configuration in night mode picks main_bar_surface;
            // any other case, such as a day configuration with a different mode, picks
            // background_color.
            if (AppPrefs.settings.themeMode == 1 || (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                themeResId = R.color.main_bar_surface;
            } else {
                themeResId = R.color.background_color;
            }
            // The same colour resource is passed for both colour arguments, so the two bars get
            // one shade.
            WindowHelper.applyBarColors(this, toolbar, null, themeResId, themeResId, 18);
            WindowHelper.applyInsets(this, toolbar, gridView, 8);

            // The empty view is inflated without a parent and handed to the list, which shows it
            // when there are no items.
            View emptyStateView = EmptyStateBinding.inflate(getLayoutInflater(), null).root;
            TextView empty_imageTV = emptyStateView.findViewById(R.id.not_found);
            empty_imageTV.setText(R.string.nothing);


            TextView retry = emptyStateView.findViewById(R.id.not_found_button);
            // The retry button is set to GONE, so the empty state shows only the text.
            retry.setVisibility(View.GONE);
            gridView.setEmptyView(emptyStateView);

            AlbumItemCallback itemCallback = new AlbumItemCallback(this);
            galleryAdapter = new AlbumAdapter(this, this, itemCallback);

            // 设置菜单监听器
            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this, 5));

                // A span count of 1 puts one album on each row, so the grid reads as a list.
                gridView.setLayoutManager(new StableGridLayoutManager(1));
                gridView.setAdapter(galleryAdapter);
            
            ((AlbumViewModel) viewModel.getValue()).albumList.observe(this, new ObserverWrapper(3, new ActivityRunnable(this, 4)));
            ((AlbumViewModel) viewModel.getValue()).loadAlbums();
        } catch (Exception e) {
            // The logger gets a fixed tag, and the stack trace is also printed to standard output.
            Logger logger = LoggerFactory.defaultLogger;
            logger.tag("慢图浏览");
            logger.logException(e);
            System.out.println((Object) Log.getStackTraceString(e));
        }
    }

    @Override
    public void onNoSpecialSetup() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getClass() serves only as a null check: a null menu throws NullPointerException before
        // inflation.
        menu.getClass();
        getMenuInflater().inflate(R.menu.upload_album_menu, menu);
        // Check states are set right after inflating and again in onPrepareOptionsMenu, so the
        // first display and every later one match AppPrefs.
        updateMenuState(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow is handled the same way as the back action.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getClass();

        // Runs before each time the menu is shown, so values changed since the last display are
        // picked up.
        updateMenuState(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public void updateMenuState(Menu menu) {
          // findItem returns null for an id the inflated menu lacks, which would throw here, so
          // upload_album_menu must contain all three ids.
          menu.findItem(R.id.sync_all_album).setChecked(AppPrefs.isSyncAllAlbums());

          // A photo or video key that was never stored reads as true, so both media types start
          // out checked.
          menu.findItem(R.id.photo).setChecked(AppPrefs.mmkv.getBoolean(AppPrefs.syncPhotoKey, true));
          menu.findItem(R.id.video).setChecked(AppPrefs.mmkv.getBoolean(AppPrefs.syncVideoKey, true));
    }

    @Override
    public boolean useDefaultToolbar() {
        return true;
    }

}
