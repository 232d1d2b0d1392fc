/*
 * Screen for privacy-space backup settings: a toolbar with back navigation, a menu of checkable
 * options and a list fed by AlbumSettingsViewModel. onCreate shows OtpVerifyDialog when a PIN is
 * stored and builds the layout. It then subscribes the adapter to the model's LiveData before
 * calling load(). Menu checks are read from preferences each time the menu is created or prepared.
 */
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

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;

import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem;

import java.util.List;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;
import app.config.OtpVerifyDialog;
import app.config.PinStorage;
import app.ui.binding.EmptyLayoutBinding;
import kotlin.jvm.internal.Reflection;
import log.Logger;

public final class PrivacyAlbumSettingsActivity extends LocalizedActivity {
    public static final int DEFAULT_VALUE = 0;

    public boolean syncAllAlbum;
    public final ViewModelLazy viewModel;
    public GalleryAdapter galleryAdapter;
    public RecyclerViewForEmpty gridView;

    /**
     * ViewModelLazy takes the class and then the store, factory and extras producers, so supplier
     * 1 provides the store, 0 the factory and 2 the extras. The model is created on the first
     * getValue(), which onCreate reaches only after super.onCreate.
     */
    public PrivacyAlbumSettingsActivity() {
        ViewModelSupplier factoryInit = new ViewModelSupplier(this, 0);
        viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(AlbumSettingsViewModel.class),
                new ViewModelSupplier(this, 1), factoryInit, new ViewModelSupplier(this, 2));
    }

    public final boolean isSwipeBackEnabled() {
        return true;
    }

    public final void onPrepareContent() {

    }

    /**
     * Photo and video default to checked when their keys are absent from AppPrefs.mmkv. Both menu
     * callbacks call this, so the checks follow the stored values whenever the menu is shown.
     */
    public final void updateMenuChecks(Menu menu) {
        menu.findItem(R.id.sync_all_album).setChecked(PrivacyBackupPrefs.isSyncAllAlbum());
        MMKV mmkv = AppPrefs.mmkv;
        boolean photoChecked = mmkv.getBoolean(PrivacyBackupPrefs.PHOTO_KEY, true);
        menu.findItem(R.id.photo).setChecked(photoChecked);
        boolean videoChecked = mmkv.getBoolean(PrivacyBackupPrefs.VIDEO_KEY, true);
        menu.findItem(R.id.video).setChecked(videoChecked);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Exception during setup is caught and logged below, leaving the activity open with
        // whatever was built before the failure.
        try {
            EdgeToEdge.enable(this);
            String password = PinStorage.INSTANCE.getPin();
            // A null PIN counts as empty, so the dialog appears only when a non-empty PIN is
            // stored, and setup continues beneath it.
            if (!(password == null ? "" : password).equals("")) {
                OtpVerifyDialog.Companion.show(getSupportFragmentManager(), 1);
            }
            // Read once at creation; this field is not refreshed when the menu changes.
            syncAllAlbum = PrivacyBackupPrefs.isSyncAllAlbum();
            final View contentView = AlbumSettingsBinding.inflate(getLayoutInflater())
                    .root;
            setContentView(contentView);
            Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // Each action bar call has its own guard because getSupportActionBar() may return
            // null.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            ActionBar titleActionBar = getSupportActionBar();
            if (titleActionBar != null) {
                titleActionBar.setDisplayShowHomeEnabled(true);
            }
            ActionBar titledActionBar = getSupportActionBar();
            if (titledActionBar != null) {
                titledActionBar.setTitle(R.string.private_space_backup);
            }
            ToolbarHelper.setup(this, toolbar);
            View recycleView = findViewById(R.id.recycle_view);
            gridView = (RecyclerViewForEmpty) recycleView;
            ((AppBarLayout) findViewById(R.id.appBarLayout)).setLiftOnScrollTargetViewId(R.id.recycle_view);
            View emptyView = EmptyLayoutBinding.inflate(getLayoutInflater()).getRoot();
            ((TextView) emptyView.findViewById(R.id.not_found)).setText(R.string.nothing);
            ((TextView) emptyView.findViewById(R.id.not_found_button)).setVisibility(View.GONE);
            // The text is set and the button hidden before this view is handed to the list as its
            // empty view.
            gridView.setEmptyView(emptyView);
            GalleryItemFactory itemFactory = new GalleryItemFactory(this, 12);
            this.galleryAdapter = new GalleryAdapter(this, this, itemFactory);
            toolbar.setOnMenuItemClickListener(new MenuItemHandler(this, 21));
            getBaseContext();
            // The layout manager and adapter are attached before observing, so the first submitted
            // list has an adapter to go to.
            this.gridView.setLayoutManager(new StableGridLayoutManager(1));
            this.gridView.setAdapter(this.galleryAdapter);
            //监听 ui 变化
            MutableLiveData<List<PrivacyPhotoItem>> data = ((AlbumSettingsViewModel) viewModel.getValue()).data;
            // With the activity as owner, updates arrive only while it is started, and the
            // observer is removed on destroy. load() is called only after the observer is
            // registered.
            data.observe(this, list -> galleryAdapter.submitList(list));
            AlbumSettingsViewModel model = (AlbumSettingsViewModel) viewModel.getValue();
            model.load();
        } catch (Exception e) {
            // Errors go both to the tagged app logger and, as a stack trace string, to standard
            // output.
            Logger.Tagged logger = Logger.INSTANCE.tag("\u6162\u56fe\u6d4f\u89c8");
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
        // Other item ids fall through to the superclass handler.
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
        // Refreshing here keeps the checks in line with preferences changed since the menu was
        // created.
        updateMenuChecks(menu);

        return super.onPrepareOptionsMenu(menu);
    }
}
