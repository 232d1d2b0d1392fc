/*
 * Lists the folder paths stored in AppPrefs' excluded-folders entry in a one-column list, sorted
 * for the current locale. onCreate builds the toolbar, bar colour and empty view, attaches a
 * FolderAdapter, then observes the nested view model's LiveData and calls loadFolders. Each list
 * the view model posts is passed to the adapter's submitList. loadFolders skips blank paths, wraps
 * the rest in FolderItem, sorts them with a Collator and publishes them with postValue. Setup
 * failures are logged with their stack trace under logTag.
 */
package k3.activity.setting;

import android.app.Application;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;

import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.activity.latestimage.AppSettings;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;
import app.ui.binding.EmptyLayoutBinding;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import log.Logger;

public final class ExcludeFolferSettingsActivity extends LocalizedActivity {

    /**
     * Tag for the error log in onCreate's catch block.
     */
    public final String logTag = "ExcludeFolferSettingsActivity";

    public RecyclerViewForEmpty recycleView;
    public FolderAdapter galleryAdapter;

    /**
     * The ExcludeFolderViewModel is obtained only when onCreate calls getValue(); the three
     * ViewModelSupplier instances are passed through unchanged.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(
            Reflection.getOrCreateKotlinClass(ExcludeFolderViewModel.class),
            new ViewModelSupplier(this, 1),
            new ViewModelSupplier(this, 0),
            new ViewModelSupplier(this, 2)
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View binding_root = ScanFolderBinding.inflate(getLayoutInflater()).root;
            EdgeToEdge.enable(this);
            setContentView(binding_root);

            Toolbar toolbar = (Toolbar) binding_root.findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // ToolbarHelper.setup runs after the toolbar becomes the support action bar, and
            // before the display options and title below are set on that bar.
            ToolbarHelper.setup(this, toolbar);

            {
                ActionBar supportActionBar2 = getSupportActionBar();
                if (supportActionBar2 != null) supportActionBar2.setDisplayHomeAsUpEnabled(true);
            }

            {
                ActionBar supportActionBar2 = getSupportActionBar();
                if (supportActionBar2 != null) supportActionBar2.setDisplayShowHomeEnabled(true);
            }

            {
                ActionBar supportActionBar2 = getSupportActionBar();

                if (supportActionBar2 != null) supportActionBar2.setTitle(R.string.exclude_folders);
            }

            View findViewById = findViewById(R.id.recycler);
                // The cast requires the recycler id to be a RecyclerViewForEmpty; any other view
                // type throws, and the catch block logs it.
                recycleView = (RecyclerViewForEmpty) findViewById;
            int barColor;
            // Stored theme mode 1 or a night system configuration picks main_bar_surface;
            // otherwise background_color. Only the toolbar background is set from it.
            if (AppSettings.INSTANCE.getConfig().getThemeMode() == 1 || (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                barColor = R.color.main_bar_surface;
            } else {
                barColor = R.color.background_color;
            }

            toolbar.setBackgroundResource(barColor);

            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            // Tying the app bar's lift to the recycler by id lets the bar react to that list's
            // scrolling.
            appBarLayout.setLiftOnScrollTargetViewId(R.id.recycler);
            View emptyStateView = EmptyLayoutBinding.inflate(getLayoutInflater()).getRoot();
            TextView empty_imageTV = emptyStateView.findViewById(R.id.not_found);
            empty_imageTV.setText(R.string.nothing);


            TextView retry = emptyStateView.findViewById(R.id.not_found_button);
            retry.setVisibility(View.GONE);
            // The retry button is hidden above, so the empty state shows only the text.
            recycleView.setEmptyView(emptyStateView);

            // The menu listener is created with 22 and the item callback with 0; both hold this
            // activity.
            FolderItemCallback itemCallback = new FolderItemCallback(this, 0);
            galleryAdapter = new FolderAdapter(this, this, itemCallback);

            // 设置菜单监听器
            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this, 22));

                // A span count of 1 gives one folder per row.
                recycleView.setLayoutManager(new StableGridLayoutManager(1));
                recycleView.setAdapter(galleryAdapter);
            
            ((ExcludeFolderViewModel) viewModel.getValue()).foldersLiveData.observe(this, list -> galleryAdapter.submitList((List<FolderItem>) list));
            ((ExcludeFolderViewModel) viewModel.getValue()).loadFolders();
        } catch (Exception e) {
            // The error is logged as one message: the text prefix followed by the full stack
            // trace.
            Logger.Tagged logger = Logger.INSTANCE.tag(logTag);

            String stackTrace = Log.getStackTraceString(e);
            logger.error("加载异常" + stackTrace);
        }
    }

    public void onNoSpecialSetup() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getClass() acts only as a null check on the menu.
        menu.getClass();

        // Check states are not refreshed here, and there is no onPrepareOptionsMenu override.
        getMenuInflater().inflate(R.menu.exclude_folder_menu, menu);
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

    public boolean useDefaultToolbar() {
        return false;
    }

    public static final class ExcludeFolderViewModel extends AndroidViewModel {
        /**
         * Raw MutableLiveData holding a List<FolderItem>; the observer in onCreate casts each
         * value back to that type.
         */
        public final MutableLiveData foldersLiveData = new MutableLiveData();

        public ExcludeFolderViewModel(Application application) {
            super(application);
        }

        public final void loadFolders() {
            // Each entry of the stored path list is read as a String in the loop below.
            List items = AppPrefs.excludedFolders().paths;
            List<FolderItem> folderItemList = new ArrayList<>();
            for (Object item : items) {
                // getClass() is a null check: a null entry throws NullPointerException, which
                // stops loadFolders before any list is posted.
                item.getClass();

                String pathString = (String) item;
                // Blank checks use the trimmed text, but FolderItem keeps the original string. So
                // "   " is dropped, while " /a " is kept with its spaces.
                if (StringsKt.trim((CharSequence) pathString).toString().length() > 0) {
                    FolderItem folderItem = new FolderItem(pathString);
                    folderItemList.add(folderItem);
                }
            }
            // The Collator uses the default locale. For example, it places "apple" before
            // "Banana", whereas plain String order puts "Banana" first because 'B' is 66 and 'a'
            // is 97.
            Collator collator = Collator.getInstance();

            // sortedWith returns a new sorted list instead of sorting in place, and the local
            // variable is pointed at it.
            folderItemList = CollectionsKt.sortedWith(folderItemList, (a, b) -> collator.compare(a.path, b.path));

            // postValue hands the list to the main thread, so loadFolders can run on any thread.
            // If several values are posted before delivery, observers receive only the last one.
            foldersLiveData.postValue(folderItemList);
        }

    }

}
