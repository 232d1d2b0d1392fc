/*
 * Shows either every album group or the albums inside one group, depending on whether the
 * launching intent carries a group id. The list is rebuilt by loadAlbums on create, on every
 * resume and whenever an activity started through pickLauncher returns. Toggling an id in
 * selectedIds turns the title into a count and adds a remove action to the menu. That action
 * removes the chosen albums from the group through AlbumRepository and marks resultChanged, which
 * finish then reports to the caller with a "changed" extra.
 */
package k3.activity.albumgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import app.album.api.LocalizedActivity;
import app.config.AppConfig;
import app.ui.binding.EmptyLayoutBinding;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import k3.activity.recyclebin.TrashBars;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class AlbumGroupActivity extends LocalizedActivity {

    /**
     * Long.MIN_VALUE marks "no group given"; onCreate uses the same default when reading the
     * extra, and loadAlbums and onCreate both compare against it to pick the all-groups view.
     */
    public long albumGroupId = Long.MIN_VALUE;

    public String albumGroupName;

    public RecyclerViewForEmpty recyclerView;

    public boolean selectionMode;

    /**
     * Holds boxed Long album ids in insertion order; its size is the number shown in the selection
     * title, and emptying it through toggleSelection ends selection mode.
     */
    public final LinkedHashSet selectedIds = new LinkedHashSet();

    /**
     * Only onOptionsItemSelected sets this; it is ORed in there, so a later removal that changes
     * nothing cannot clear an earlier true.
     */
    public boolean resultChanged;

    public androidx.appcompat.view.ActionMode actionMode;

    /**
     * The callback ignores the result code and data, so even a cancelled pick reloads the list.
     */
    public final ActivityResultLauncher pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> loadAlbums());

    public final void loadAlbums() {
        long j = this.albumGroupId;
        if (j == -9223372036854775808L) {
            // Without a group id the activity lists all album groups.
            ArrayList groups = AlbumRepository.INSTANCE.getGroups();
            RecyclerViewForEmpty list = this.recyclerView;
            if (list != null) {
                list.setAdapter(new WheelAdapter(groups, new ItemClickListener(this, 0)));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // With a real group id the listing is handed off, passing this activity and the id.
        LoadAlbumsBlock.load(this, j);
    }

    public final void refresh() {
        loadAlbums();
    }

    public final void toggleSelection(long albumId) {
        // Taps outside selection mode are ignored here, so entering selection mode has to set the
        // flag before the first toggle.
        if (this.selectionMode) {
            Long l = (long) albumId;
            // add returns false when the id is already present, so a second tap on album 5 removes
            // it: the set goes {5} then {}.
            if (!this.selectedIds.add(l)) {
                this.selectedIds.remove(l);
            }
            if (this.selectedIds.isEmpty()) {
                // Deselecting the last album leaves selection mode instead of showing a zero
                // count.
                exitSelectionMode();
            } else {
                updateTitle();
                // Rebuilds the menu so onCreateOptionsMenu re-checks selectionMode and shows or
                // hides the remove item.
                invalidateOptionsMenu();
                androidx.appcompat.view.ActionMode actionModeController = this.actionMode;
                if (actionModeController != null) {
                    actionModeController.invalidate();
                }
            }
        }
    }

    public final void exitSelectionMode() {
        this.selectionMode = false;
        // The set is cleared and the flag dropped before updateTitle, so the title goes back to
        // the group name rather than a count.
        this.selectedIds.clear();
        updateTitle();
        invalidateOptionsMenu();
        androidx.appcompat.view.ActionMode actionModeController = this.actionMode;
        if (actionModeController != null) {
            actionModeController.invalidate();
        }
    }

    public final void updateTitle() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // For example, in selection mode with 3 ids the count string is formatted with 3;
            // otherwise the group name is used, and a missing name extra falls back to the generic
            // group title.
            String title = this.selectionMode ? getString(R.string.album_group_selection_count, new Object[]{Integer.valueOf(this.selectedIds.size())}) : this.albumGroupName;
            if (title == null) {
                title = getString(R.string.album_group);
            }
            supportActionBar.setTitle(title);
        }
    }

    @Override
    public final void finish() {
        // Result -1 is RESULT_OK; when nothing was removed no result is set at all.
        if (this.resultChanged) {
            Intent intent = new Intent();
            setResult(-1, intent.putExtra("changed", true));
        }
        super.finish();
    }

    @Override
    public final void onBackPressed() {
        // The first back press only clears the selection; a second one closes the activity.
        if (this.selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_album_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeButtonEnabled(true);
        }
        View findViewById = findViewById(R.id.recycle_view);
        this.recyclerView = (RecyclerViewForEmpty) findViewById;
        View findViewById2 = findViewById(R.id.appBarLayout);
        ((AppBarLayout) findViewById2).setLiftOnScrollTargetViewId(R.id.recycle_view);
        // uiMode & 48 isolates the night-mode bits and 32 means night; either that or theme mode 1
        // picks the surface bar color instead of the background color.
        int n = AppConfig.INSTANCE.getConfig().getThemeConfig().getMode() == 1 || (getResources().getConfiguration().uiMode & 48) == 32 ? R.color.main_bar_surface : R.color.background_color;
        TrashBars.applyBarColors(this, toolbar, n);
        RecyclerViewForEmpty recyclerViewForEmpty = this.recyclerView;
        if (recyclerViewForEmpty != null) {
            TrashBars.bindElevation(toolbar, recyclerViewForEmpty);
            View emptyView = EmptyLayoutBinding.inflate(getLayoutInflater()).getRoot();
            Object notFound = emptyView.findViewById(R.id.not_found);
            TextView emptyText = (TextView) notFound;
            // The empty view here has no action button.
            emptyView.findViewById(R.id.not_found_button).setVisibility(View.GONE);
            RecyclerViewForEmpty recyclerViewForEmpty2 = this.recyclerView;
            if (recyclerViewForEmpty2 != null) {
                recyclerViewForEmpty2.setEmptyView(emptyView);
                Intent intent = getIntent();
                // A missing extra yields the same sentinel as the field default, which selects the
                // all-groups view.
                this.albumGroupId = intent != null ? intent.getLongExtra("album_group_id", -9223372036854775808L) : -9223372036854775808L;
                Intent intent2 = getIntent();
                this.albumGroupName = intent2 != null ? intent2.getStringExtra("album_group_name") : null;
                // Title and empty-list text differ between the list of groups and the contents of
                // one group.
                if (this.albumGroupId == -9223372036854775808L) {
                    ActionBar supportActionBar3 = getSupportActionBar();
                    if (supportActionBar3 != null) {
                        supportActionBar3.setTitle(R.string.album_groups);
                    }
                    emptyText.setText(R.string.album_group_empty);
                } else {
                    ActionBar supportActionBar4 = getSupportActionBar();
                    if (supportActionBar4 != null) {
                        String t = albumGroupName;
                        if (t == null) {
                            t = getString(R.string.album_group);
                        }
                        supportActionBar4.setTitle(t);
                    }
                    emptyText.setText(R.string.album_group_no_albums);
                }
                RecyclerView recyclerView2 = this.recyclerView;
                if (recyclerView2 != null) {
                    // A single-column grid, so each row holds one item.
                    recyclerView2.setLayoutManager(new StableGridLayoutManager(1));
                    // Loading only starts once the empty view and layout manager are attached to
                    // the list.
                    loadAlbums();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        throw null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (this.selectionMode) {
            // Item id 1 is what onOptionsItemSelected checks for; show-as-action 1 places it in
            // the bar when there is room.
            menu.add(0, 1, 0, R.string.remove_selected_albums_from_group).setShowAsAction(1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            boolean changed = false;
            // Iterates over a copy of the selection taken before the loop; exitSelectionMode
            // clears the set only after every id has been tried.
            Iterator iterator = CollectionsKt.toList(this.selectedIds).iterator();
            while (iterator.hasNext()) {
                long albumId = ((Number) iterator.next()).longValue();
                if (AlbumRepository.INSTANCE.removeFromGroup(this.albumGroupId, albumId) == ChangeResult.REMOVED) {
                    changed = true;
                }
            }
            this.resultChanged = this.resultChanged || changed;
            exitSelectionMode();
            loadAlbums();
            return true;
        } else if (item.getItemId() == 16908332) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On first start this runs after the load in onCreate, so the list is loaded twice.
        loadAlbums();
    }

    public final boolean isSwipeEnabled() {
        return false;
    }

    public final void onEdgeToEdge() {
    }
}
