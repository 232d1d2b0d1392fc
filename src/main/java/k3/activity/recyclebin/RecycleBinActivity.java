/*
 * Shows the items of a recycle bin in a grouped, multi-column list, lets the user select them and
 * opens a tapped item in RecycleBinViewPageActivity with a shared-element transition. onCreate
 * builds the toolbar, the GroupedAdapter, a SelectionHelper and a grid layout manager, then starts
 * loading items, or only posts a delayed task when a password lock is active. The index of a path
 * in the adapter is computed by walking the adapter's groups, so opening an item and finding its
 * thumbnail again on return both use the same position scheme. Selection changes call
 * setChromeVisible, which swaps menu items, the toolbar title and status-bar styling between
 * selection mode and normal mode. The menu item fields are filled only in onCreateOptionsMenu, and
 * setChromeVisible throws if shareMenuItem is still null, so it must not run before the menu
 * exists.
 */
package k3.activity.recyclebin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import k3.activity.RecyclerViewForEmpty;
import k3.activity.recyclebin.viewpager.RecycleBinViewPageActivity;

import unnamed.StringPrefixUtils;
import unnamed.BaseActivity;
import unnamed.BooleanRef;
import unnamed.VideoUtils;
import unnamed.EqualityUtil;
import unnamed.EdgeToEdgeHelper;
import unnamed.ConfigHolder;
import unnamed.ThemeConstants;
import unnamed.BaseActivity2;
import unnamed.CoroutineUtils;
import unnamed.ShortcutIntentFactory;
import unnamed.WindowHelper;
import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.MenuItemHandler;
import unnamed.CoroutineLauncher;
import unnamed.CharUtils;
import unnamed.ConfigSection;
import unnamed.Constants;
import unnamed.LabelFormat;
import unnamed.LifecycleScopes;
import unnamed.MimeTypeUtils;
import unnamed.ItemPositions;
import unnamed.ItemPositionsHelper;
import unnamed.FilterConfig;
import unnamed.MediaItem;
import unnamed.MediaGroup;
import unnamed.GroupedAdapter;
import unnamed.RecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.SelectionMode;
import unnamed.SelectionHelper;
import unnamed.IntentLauncher;
import unnamed.PreDrawListener;
import unnamed.ActionBarController;
import unnamed.RecycleBinCallback;
import unnamed.TransitionCallback;
import unnamed.TransitionOptions;
import unnamed.TransitionHelper;
import unnamed.StartActivityContract;
import unnamed.ResultCallback;
import unnamed.LoadItemsBlock;
import unnamed.ScrollListener;
import unnamed.NavigationClickListener;
import unnamed.DelayedRunnable;
import unnamed.ZoomCallback;
import unnamed.TransitionListener;
import unnamed.PasswordGuard;
import unnamed.EmptyStateBinding;
import unnamed.ActionBarControllerFactory;
import unnamed.GridLayoutHelper;
import unnamed.ShareCallback;
import unnamed.ShareData;
import unnamed.PathEntry;
import unnamed.ShareHelper;
import unnamed.SharedElement;
import unnamed.CollectionUtils;
import unnamed.ActivityUtils;
import unnamed.ListUtils;

/**
 * Acts as both the RecycleBinCallback and the TransitionCallback. Most state sits in the public
 * fields below, which stay null or empty until onCreate or onCreateOptionsMenu assigns them.
 */
public class RecycleBinActivity extends BaseActivity2 implements RecycleBinCallback, TransitionCallback {

    public static final int DEFAULT_ZERO = 0;
    public final String logTag = "RecycleBinActivity";

    /** Path of the last opened item, used for the shared element transition. */
    public String selectedPath = "";
    public RecyclerViewForEmpty recyclerView;
    /**
     * Reset to an empty string, together with preDrawListener and transitionStamp, by
     * cancelPendingTransition.
     */
    public String pendingElementName = "";
    public TextView emptyText;
    public IntentLauncher activityLauncher;
    public SelectionHelper selectionHelper;
    /**
     * A listener registered on the recycler's ViewTreeObserver; cancelPendingTransition removes it
     * and nulls this field.
     */
    public PreDrawListener preDrawListener;
    public boolean pendingRefresh;
    public boolean loaded;
    /**
     * Read from the "recycler_state" key in onCreate, which is the same key onSaveInstanceState
     * writes the layout manager state under.
     */
    public Parcelable savedRecyclerState;
    public List entries = ListUtils.EMPTY;
    /**
     * Assigned in onCreateOptionsMenu; setChromeVisible throws if this is still null, so the menu
     * has to exist before selection chrome changes.
     */
    public MenuItem shareMenuItem;
    public MenuItem sortMenuItem;
    public MenuItem filterMenuItem;
    public Toolbar toolbar;
    public ActionBarController actionBarController;
    public MenuItem selectAllMenuItem;
    public MenuItem unselectAllMenuItem;
    public MenuItem deleteMenuItem;
    public MenuItem groupMenuItem;
    public MenuItem restoreMenuItem;
    public MenuItem renewalMenuItem;
    /**
     * Zeroed by cancelPendingTransition along with the listener and element name.
     */
    public long transitionStamp;

    /**
     * Declared by an implemented interface; does nothing here.
     */
    @Override
    public final void onSharedElementsReady() {
    }

    /**
     * Returns false in every case, so this activity never asks for its enter transition to be
     * skipped.
     */
    @Override
    public final boolean shouldDisableEnterTransition() {
        return false;
    }

    /**
     * Detaches any pending pre-draw listener; called from onPause. The three fields are reset only
     * when a listener was present, so calling this with none pending changes nothing.
     */
    public final void cancelPendingTransition() {
        RecyclerViewForEmpty view = this.recyclerView;
        if (view == null) {
            return;
        }
        PreDrawListener preDrawListener = this.preDrawListener;
        if (preDrawListener != null) {
            // ViewTreeObserver throws IllegalStateException when used after it is no longer alive,
            // so removal is attempted only on a live observer; the fields are still cleared either
            // way.
            if (view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver()
                        .removeOnPreDrawListener(preDrawListener);
            }
            this.preDrawListener = null;
            this.pendingElementName = "";
            this.transitionStamp = 0L;
        }
    }

    /**
     * Tags the thumbnail of the selected item so the viewer can animate back to it.
     */
    @Override
    public final SharedElement[] getSharedElements() {
        String path = selectedPath;
        // Nothing is tagged when no item has been opened yet, so an empty array comes back.
        if (CharUtils.isNullOrEmpty(path)) {
            return new SharedElement[0];
        } else {
            // Uses the adapter position, which counts group headers when they are shown, so the
            // same index works for both lookups below.
            int index = indexOfPath(path);
            if (index < 0) {
                return new SharedElement[0];
            } else {
                RecyclerView recyclerView = this.recyclerView;
                if (recyclerView != null) {
                    ItemPositions layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        RecyclerView view2 = this.recyclerView;
                        ItemViewHolder viewHolder;
                        View view;
                        // When the recycler yields no holder, or one without an itemView, the
                        // layout manager is asked for the view at the same index instead.
                        if (view2 == null
                                || (viewHolder = view2.M(index)) == null
                                || (view = viewHolder.itemView) == null) {
                            view = layoutManager.viewAt(index);
                        }
                        if (view != null) {
                            // The transition targets the p1image child, not the whole cell;
                            // without that child nothing is returned.
                            View view3 = view.findViewById(
                                    R.id.p1image);
                            if (view3 != null) {
                                // The name is built from the path's hashCode with a "recycle:"
                                // prefix, so the same path always yields the same name; it is set
                                // only when it differs from the current one.
                                String key = AddressFormatter.withPrefix(
                                        path.hashCode(), "recycle:");
                                if (!EqualityUtil.equals(
                                        view3.getTransitionName(),
                                        key)) {
                                    view3.setTransitionName(key);
                                }

                                // The path travels with the shared element under "file_path" so
                                // the receiver can match it to the item.
                                Bundle b = new Bundle();
                                b.putString("file_path", path);
                                return new SharedElement[]{new SharedElement(
                                        view3, b)};
                            }
                        }
                        // Reached when neither lookup found a view for the index, for example when
                        // that row is scrolled far out of the laid-out range.
                        return new SharedElement[0];
                    }
                }

                return new SharedElement[0];
            }
        }
    }

    /**
     * Maps a path to its adapter position by walking groups in order: each shown header takes one
     * slot, then each item takes one. With headers on, group A holding two items and group B
     * holding three, the second item of B gives 0 header A, 1 and 2 for A's items, 3 header B, 4
     * and 5 for B's items, so it returns 5. It returns -1 when the adapter is missing, is not a
     * GroupedAdapter, or holds no matching path; on duplicate paths the first match wins.
     */
    public final int indexOfPath(String path) {
        RecyclerView view = recyclerView;
        GroupedAdapter adapter = null;
        RecyclerAdapter owner;
        if (view != null) {
            owner = view.getAdapter();
        } else {
            owner = null;
        }
        if (owner instanceof GroupedAdapter) {
            adapter = (GroupedAdapter) owner;
        }
        if (adapter != null) {
            boolean showHeaders = adapter.showHeaders;
            int index = 0;
            for (Object group : adapter.groups) {
                MediaGroup mediaGroup = (MediaGroup) group;
                if (showHeaders) {
                    ++index;
                }

                for (Object item : mediaGroup.items) {
                    if (EqualityUtil.equals(((MediaItem) item).path,
                            path)) {
                        return index;
                    }

                    ++index;
                }
            }
        }
        return -1;
    }

    @Override
    public final void onItemClick(Object item) {
        // selectedPath is stored before launching so getSharedElements can find the same thumbnail
        // when the viewer returns.
        final String path = ((MediaItem) item).path;
        selectedPath = path;
        Intent intent = new Intent(this, RecycleBinViewPageActivity.class);
        intent.putExtra(Constants.EXTRA_PATH, path);
        System.out.println("点击的path: " + path);
        intent.putExtra(Constants.EXTRA_FROM_RECYCLE_BIN, true);
        // Registers this activity for shared-element callbacks before the launch, so the exit
        // transition can ask it for elements.
        ActivityUtils.registerSharedElementCallback(this, this);
        int index = indexOfPath(path);
        View sharedView = null;
        // Only a holder the recycler can return yields a shared view; with no holder, the launch
        // proceeds without one.
        if (index >= 0 && recyclerView != null) {
            final RecyclerView targetRv = recyclerView;
            ItemViewHolder viewHolder = targetRv.M(index);
            if (viewHolder != null && viewHolder.itemView != null) {
                sharedView = viewHolder.itemView.findViewById(
                        R.id.p1image
                );
            }
        }

        // When no thumbnail view was found the options stay null and the launch gets no transition
        // view.
        TransitionOptions options = sharedView != null
                ? TransitionHelper.makeSceneTransition(this, sharedView, sharedView.getTransitionName())
                : null;

        // activityLauncher is set in onCreate; before that a click launches nothing.
        if (activityLauncher != null) {
            try {
                activityLauncher.launch(intent, options);
            } catch (ActivityNotFoundException e) {
                CoroutineUtils.showToast(
                        R.string.the_activity_not_found);
            }

        }
    }

    /**
     * Runs LoadItemsBlock in this activity's lifecycle scope; onCreate calls this directly when no
     * password lock is active.
     */
    public final void loadItemsAsync() {
        CoroutineLauncher.launch(LifecycleScopes.of(this), null, null,
                new LoadItemsBlock(this, null, 22), 3);
    }

    /**
     * Adjusts column and pager modes only when the recycler has a GroupedAdapter and a
     * GridLayoutManager; otherwise it does nothing.
     */
    public final void applyGridLayout(FilterConfig config) {
        RecyclerView view = this.recyclerView;
        GridLayoutManager gridManager = null;
        RecyclerAdapter owner;
        if (view != null) {
            owner = view.getAdapter();
        } else {
            owner = null;
        }

        GroupedAdapter adapter;
        if (owner instanceof GroupedAdapter) {
            adapter = (GroupedAdapter) owner;
        } else {
            adapter = null;
        }

        if (adapter != null) {
            RecyclerView view1 = this.recyclerView;
            ItemPositions lm;
            if (view1 != null) {
                lm = view1.getLayoutManager();
            } else {
                lm = null;
            }

            if (lm instanceof GridLayoutManager) {
                gridManager = (GridLayoutManager) lm;
            }

            if (gridManager != null) {
                // A span value of 1 turns on both pager and column mode, a value of 2 only column
                // mode, and any other value neither. With spanCount 0 the value falls back to 3,
                // so both flags are false.
                boolean isPager = getSortMode(config) == 1;
                ConfigSection section = ConfigHolder.section;
                boolean columnMode = getSortMode(config) == 2 || isPager;
                adapter.setColumnMode(columnMode, isPager);
                ItemPositionsHelper helper = adapter.helper;
                GridLayoutHelper.apply(gridManager, adapter, helper, getSortMode(config));
            }
        }
    }

    /**
     * An empty filter list or one with four entries returns a plain copy of the source. Otherwise
     * items are tested in order and the else-if chain adds each item at most once, keeping source
     * order. For example, with only FILTER_IMAGE active, only items whose path MimeTypeUtils
     * treats as an image are kept. Filter 0 matches items of type 3, and FILTER_OTHER matches
     * type-1 items that are neither image nor video.
     */
    public static ArrayList filterByType(ArrayList source, FilterConfig cfg) {
        if (cfg.filterTypes.size() != 0 && cfg.filterTypes.size() != 4) {

            ArrayList filteredItems = new ArrayList(source.size());
            ArrayList activeFilters = cfg.filterTypes;

            for (Object item : source) {
                MediaItem media = (MediaItem) item;
                String filterKey = Constants.DEFAULT_FILTER;
                if (activeFilters.contains(0) && media.type == 3) {
                    filteredItems.add(media);
                } else if (activeFilters.contains(Constants.FILTER_OTHER) && !MimeTypeUtils.isImage(media.path) && !VideoUtils.isVideo(media.path) && media.type == 1) {
                    filteredItems.add(media);
                } else if (activeFilters.contains(Constants.FILTER_IMAGE) && MimeTypeUtils.isImage(media.path)) {
                    filteredItems.add(media);
                } else if (activeFilters.contains(Constants.FILTER_VIDEO) && VideoUtils.isVideo(media.path)) {
                    filteredItems.add(media);
                }
            }

            return filteredItems;
        } else {
            return new ArrayList(source);
        }
    }

    /**
     * Returns the configured spanCount when it is positive and 3 otherwise. A stored 4 yields 4,
     * while 0 or any negative byte yields 3.
     */
    public static int getSortMode(FilterConfig config) {
        byte spanCount = config.spanCount;
        Integer value = (int) spanCount;
        if (spanCount <= 0) {
            value = null;
        }
        if (value != null) {
            return value;
        }
        return 3;
    }

    /**
     * This and the two notify methods below do nothing without a recycler, and cast its adapter
     * straight to GroupedAdapter, so any other adapter type throws ClassCastException here.
     */
    @Override
    public final void onRangeChanged(int startPosition, int itemCount) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            GroupedAdapter adapter = (GroupedAdapter) view.getAdapter();
            adapter.notifyRangeChanged(startPosition, itemCount);
        }

    }

    @Override
    public final void refreshAdapter() {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            GroupedAdapter adapter = (GroupedAdapter) view.getAdapter();
            adapter.notifyDataChanged();
        }

    }

    @Override
    public final void onItemChanged(int position) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            GroupedAdapter adapter = (GroupedAdapter) view.getAdapter();
            adapter.notifyItemUpdated(position);
        }
    }

    /**
     * Counts only items, not group headers, so the total matches the count used in the selection
     * title. The recycler must hold a GroupedAdapter.
     */
    public static int countAllItems(RecyclerView rv) {
        GroupedAdapter adapter = (GroupedAdapter) rv.getAdapter();
        int count = 0;

        for (Object group : adapter.groups) {
            count += ((MediaGroup) group).items.size();
        }

        return count;
    }

    /**
     * In RANGE mode with an editable adapter and a drag started at a different index, the item is
     * moved instead of being selected. When dragFromIndex is -1 or equals matrixIndex the call
     * falls through to plain selection. Both paths end by showing the selection chrome, which
     * refreshes the count in the title.
     */
    @Override
    public final void onItemSelected(int matrixIndex) {
        RecyclerView view = this.recyclerView;
        RecyclerAdapter owner;
        if (view != null) {
            owner = view.getAdapter();
        } else {
            owner = null;
        }
        GroupedAdapter adapter;
        if (owner instanceof GroupedAdapter) {
            adapter = (GroupedAdapter) owner;
        } else {
            adapter = null;
        }
        SelectionMode mode = selectionHelper != null ? selectionHelper.mode : null;
        if (mode == SelectionMode.RANGE && adapter != null && adapter.isEditable()) {
            int dragFromIndex = adapter.dragFromIndex;
            if (dragFromIndex != -1 && dragFromIndex != matrixIndex) {
                adapter.moveItem(dragFromIndex, matrixIndex);
                setChromeVisible(true);
                return;
            }
        }
        SelectionHelper helper = selectionHelper;
        if (helper != null) {
            helper.select(matrixIndex, true);
        }

        setChromeVisible(true);
    }

    /**
     * Collects selected items in group order; an empty list means no selection, which
     * onBackPressed and setChromeVisible both rely on.
     */
    public static ArrayList getSelectedItems(RecyclerView rv) {
        GroupedAdapter adapter = (GroupedAdapter) rv.getAdapter();
        ArrayList selected = new ArrayList();

        for (Object group : adapter.groups) {
            for (Object item : ((MediaGroup) group).items) {
                MediaItem media = (MediaItem) item;
                if (media.selected) {
                    selected.add(media);
                }
            }
        }

        return selected;
    }

    /**
     * Returns without sharing when there is no recycler, the adapter is not a GroupedAdapter, or
     * it is in edit mode.
     */
    @Override
    public final void shareItems(long id, String selectedFile) {
        RecyclerView view = this.recyclerView;
        if (view == null) {
            return;
        }
        RecyclerAdapter owner = view.getAdapter();
        GroupedAdapter mediaAdapter;
        if (owner instanceof GroupedAdapter) {
            mediaAdapter = (GroupedAdapter) owner;
        } else {
            mediaAdapter = null;
        }

        if (mediaAdapter == null || mediaAdapter.isEditable()) {
            return;
        }
        ArrayList pathEntries = new ArrayList();

        // Every item in every group is gathered, not only selected ones, so the share covers the
        // whole bin.
        for (Object group : mediaAdapter.groups) {
            for (Object item : ((MediaGroup) group).items) {
                MediaItem media = (MediaItem) item;
                pathEntries.add(new PathEntry(media.path, media.mimeType));
            }
        }

        // Only entries whose MIME type starts with "video" are kept. selectedIndex is the position
        // of selectedFile among them: with videos v1, v2, v3 and v2 selected it becomes 1. If
        // selectedFile is not among them it stays 0.
        ArrayList videoPaths = new ArrayList();
        int selectedIndex = 0;
        for (Object entry : pathEntries) {
            PathEntry pathEntry = (PathEntry) entry;
            String mimeType = pathEntry.mimeType;
            String path = pathEntry.path;
            if (StringPrefixUtils.startsWith(mimeType, "video", false)) {
                if (EqualityUtil.equals(path, selectedFile)) {
                    selectedIndex = videoPaths.size();
                }
                videoPaths.add(path);
            }
        }

        ArrayList uris = new ArrayList(CollectionUtils.sizeOrDefault(videoPaths, 10));
        // Each path becomes a content URI under the authority packageName plus ".fileprovider";
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        for (Object videoPath : videoPaths) {
            File file = new File((String) videoPath);
            String authority = AddressFormatter.join(LabelFormat.packageName(), ".fileprovider");
            Uri uriForFile = FileProvider.getUriForFile(CoroutineLauncher.appContext(), authority, file);
            uris.add(uriForFile);
        }

        ShareData selectedData = new ShareData(selectedIndex, new ArrayList(uris));
        File selectedUri = new File(selectedFile);
        String authority = AddressFormatter.join(LabelFormat.packageName(), ".fileprovider");
        // The selected file gets its own URI as well, so a non-video selection can still be shared
        // alongside the video list.
        Uri uri = FileProvider.getUriForFile(CoroutineLauncher.appContext(), authority, selectedUri);
        ShareHelper.share(this, new ShareCallback(this, uri, selectedFile, selectedData, 12));
    }

    /**
     * Brings the selection mode back in line with the useFolderView preference: PATH when true,
     * RANGE when false. setMode is called only on a mismatch; with useFolderView false and mode
     * PATH, false differs from true, so RANGE is set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SelectionHelper helper = this.selectionHelper;
        if (helper != null) {
            boolean useFolderView = AppPrefs.settings.useFolderView;
            SelectionMode mode = helper.mode;
            SelectionMode pathMode = SelectionMode.PATH;
            if (useFolderView != (mode == pathMode)) {
                this.selectionHelper.setMode(!useFolderView ? SelectionMode.RANGE : pathMode);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.recyclebin_toolbar, menu);
        MenuItem temp = menu.findItem(R.id.share);
        this.shareMenuItem = temp;

        this.sortMenuItem =
                menu.findItem(R.id.photoSort);
        this.filterMenuItem =
                menu.findItem(R.id.fileTypeFilter);
        menu.findItem(R.id.albumSort);
        this.selectAllMenuItem = menu.findItem(R.id.select_all);
        this.unselectAllMenuItem = menu.findItem(R.id.unSelectAll);
        this.deleteMenuItem =
                menu.findItem(R.id.delete);
        this.groupMenuItem =
                menu.findItem(R.id.photoGroup);
        this.restoreMenuItem =
                menu.findItem(R.id.restore_file);
        this.renewalMenuItem =
                menu.findItem(R.id.renewal_file);
        updateMenuState(menu);
        temp = this.shareMenuItem;
        // A menu without the share item ends here: EqualityUtil.fail is called, and if it returns,
        // throw null raises a NullPointerException.
        if (temp == null) {
            EqualityUtil.fail("shareMenuItem");
            throw null;
        }

        // Share starts hidden; setChromeVisible keeps it hidden in both modes.
        temp.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes any pending pre-draw listener so it cannot fire after the activity has left the
     * foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.cancelPendingTransition();
    }

    /**
     * Each group option is checked when its constant equals the stored groupMode, with the day
     * option compared to the literal 0. Every listed id must exist in the menu, since findItem
     * returns null and the next call would throw.
     */
    public static void updateMenuState(Menu menu) {

        FilterConfig state = AppPrefs.getFilterConfig();

        MenuItem itemSwitchRecycleBin =
                menu.findItem(R.id.switch_recycle_bin);
        // The recycle-bin switch is offered only on API level 30 and above.
        itemSwitchRecycleBin.setVisible(Build.VERSION.SDK_INT >= 30);

        menu.findItem(R.id.photoGroupByYear)
                .setChecked(state.groupMode == Constants.GROUP_BY_YEAR);
        menu.findItem(R.id.photoGroupByMonth)
                .setChecked(state.groupMode == Constants.GROUP_BY_MONTH);
        menu.findItem(R.id.photoGroupByDay)
                .setChecked(state.groupMode == 0);
        menu.findItem(R.id.photoGroupByHour)
                .setChecked(state.groupMode == Constants.GROUP_BY_HOUR);
        menu.findItem(R.id.photoNoGroup)
                .setChecked(state.groupMode == Constants.GROUP_NONE);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the activity instead of going through the parent
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this before each display of the menu, so the group checks follow the
        // current preferences every time.
        if (menu != null) {
            updateMenuState(menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * With any item selected, the first back press only clears the selection. With none selected,
     * the launching intent is returned as RESULT_OK data and the activity finishes. When
     * recyclerView is null the press is consumed with no action.
     */
    @Override
    public final void onBackPressed() {
        RecyclerViewForEmpty rv = recyclerView;
        if (rv != null) {
            int count = getSelectedItems(rv).size();
            if (count > 0) {
                clearSelection(rv);
                return;
            }
            Intent resultIntent = getIntent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            super.onBackPressed();
        }

    }

    @Override
    public final void setChromeVisible(boolean visible) {
        if (visible) {
            ((AppBarLayout) this.findViewById(R.id.appBarLayout)).f(true, false, true);
            // The light status bar is turned off in selection mode; the other branch restores the
            // stored statusBarLight preference.
            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                LifecycleScopes.setLightStatusBar(toolbar, false);
            }
        } else {
            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                LifecycleScopes.setLightStatusBar(toolbar, AppPrefs.settings.statusBarLight);
            }
        }

        MenuItem menuItem = this.deleteMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        MenuItem selectAll = this.selectAllMenuItem;
        boolean all = false;
        RecyclerViewForEmpty rv;
        int total;
        // all is true only when every item is selected and there is at least one. Five of five
        // gives the deselect_all title, while an empty bin keeps select_all because total must be
        // above zero.
        if (visible && (rv = recyclerView) != null && (total = countAllItems(rv)) > 0
                && getSelectedItems(rv).size() == total) {
            all = true;
        }
        if (selectAll != null) {
            selectAll.setVisible(visible);
            if (visible) {
                selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                selectAll.setTitle(all ? R.string.deselect_all : R.string.select_all);
            } else {
                selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                selectAll.setTitle(R.string.select_all);
            }
        }

        menuItem = this.unselectAllMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.renewalMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.restoreMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        ActionBarController controller = this.actionBarController;
        if (controller != null) {
            controller.setSelecting(visible);
        }

        MenuItem shareItem = shareMenuItem;
        if (visible) {
            if (shareItem == null) {
                EqualityUtil.fail("shareMenuItem");
                throw null;
            }
            shareItem.setVisible(false);
            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                toolbar.setTitle("");
                RecyclerViewForEmpty selectedRv = this.recyclerView;
                if (selectedRv != null) {
                    ArrayList queueItems = getSelectedItems(selectedRv);
                    if (queueItems.size() > 0) {
                        CharSequence selectedText = this.getResources().getText(R.string.selected);
                        // With two of five items selected, the title reads the selected label
                        // followed by "(2/5)".
                        toolbar.setTitle(selectedText + "(" + queueItems.size() + "/" + countAllItems(selectedRv) + ")");
                    } else {
                        // Selection mode with nothing selected falls back to the plain recycle bin
                        // title.
                        toolbar.setTitle(this.getResources().getText(R.string.recycle_bin));
                        toolbar.setSubtitle(null);
                    }
                }
            }

            menuItem = this.sortMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = groupMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = filterMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        } else {
            if (shareItem == null) {
                EqualityUtil.fail("shareMenuItem");
                throw null;
            }
            shareItem.setVisible(false);
            menuItem = this.sortMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = groupMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = filterMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                toolbar.setTitle(getResources().getText(R.string.recycle_bin));
                toolbar.setSubtitle(null);
            }
        }

        Toolbar tb = this.toolbar;
        // canScrollVertically(-1) is true when the list is not at its top, so the toolbar is
        // raised only while content sits beneath it.
        boolean canScrollUp = recyclerView != null && recyclerView.canScrollVertically(-1);
        if (tb == null) {
            return;
        }
        WindowHelper.setToolbarElevated(tb, canScrollUp);
    }

    /**
     * Returns this activity to callers that work through the interface.
     */
    @Override
    public final BaseActivity getHostActivity() {
        return this;
    }

    @Override
    public final void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Transition transition = this.getWindow().getSharedElementReenterTransition();
        if (transition == null) {
            transition = this.getWindow().getSharedElementEnterTransition();
        }

        if (transition == null) {
            this.getWindow().getDecorView().post(new DelayedRunnable(this, 1));
        } else {
            BooleanRef activated = new BooleanRef();
            transition.addListener(new TransitionListener(activated, transition, this, 4));
        }

        ActivityUtils.handleReenter(this, resultCode, data, new ZoomCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the saved layout state from onSaveInstanceState in a field; the manager itself
            // is created later in this method.
            savedRecyclerState = savedInstanceState.getParcelable("recycler_state");
        }

        // The list counts as locked only when a non-empty password is stored in the MMKV
        // "privacy_album" store and the lock preference is on; a null password is treated as
        // empty.
        String password = MMKV.q(1, "privacy_album", "privacy_album").getString("password", "");
        boolean locked = !(password == null ? "" : password).equals("") && AppPrefs.prefs.getBoolean(AppPrefs.KEY_PASSWORD_LOCK, false);
        if (locked) {
            PasswordGuard.requireUnlock(this.getBaseActivity(), 2, null, 4);
        }

        EdgeToEdgeHelper.enable(this);
        this.setContentView(R.layout.activity_photo_list_layout);
        LifecycleScopes.setupStatusBar(this);
        // AndroidX requires registerForActivityResult during creation, and calling it later throws
        // IllegalStateException, so the launcher used by onItemClick is registered here.
        this.activityLauncher = (IntentLauncher) this.registerForActivityResult(
                new StartActivityContract(3),
                new ResultCallback(this, 10));
        RecyclerViewFastScroller fastScroller = ShortcutIntentFactory.createFastScroller(
                this);
        this.toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
        this.setSupportActionBar(this.toolbar);
        View content = this.findViewById(android.R.id.content);
        this.actionBarController = ActionBarControllerFactory.create(content, this.toolbar,
                Arrays.copyOf(ActionBarController.DEFAULT_FLAGS, 4), true);
        // Each action bar call fetches the action bar again and skips the step when it is null.
        ActivityUtils actionBar = this.getActionBarCompat();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }

        actionBar = this.getActionBarCompat();
        if (actionBar != null) {
            actionBar.hideTitle();
        }

        actionBar = this.getActionBarCompat();
        if (actionBar != null) {
            actionBar.setTitleText(this.getResources().getText(R.string.recycle_bin));
        }

        Toolbar toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            // The navigation click handler is attached only after setSupportActionBar has
            // installed the toolbar.
            toolbar2.setNavigationOnClickListener(new NavigationClickListener(this));
        }

        toolbar2 = this.toolbar;
        if (toolbar2 != null) {
            toolbar2.setTitle(R.string.recycle_bin);
        }

        // From here on recyclerView is set; later steps that call it without a null check require
        // the layout to contain R.id.recycler.
        this.recyclerView = (RecyclerViewForEmpty) this.findViewById(R.id.recycler);
        AppBarLayout appBar = (AppBarLayout) this.findViewById(R.id.appBarLayout);
        RecyclerView rv = recyclerView;
        if (rv != null) {
            rv.m(new ScrollListener(this, 7));
        }

        ThemeConstants.attachFastScroller(recyclerView, appBar, fastScroller, 8);
        // The empty-state view is inflated with no parent and then handed to the recycler to show
        // when the list is empty.
        View emptyView = EmptyStateBinding.inflate(this.getLayoutInflater(),
                null).root;
        if (recyclerView != null) {
            recyclerView.setEmptyView(emptyView);
        }

        if (recyclerView != null) {
            recyclerView.setupZoomListener(new ZoomCallback(this));
        }

        ShortcutIntentFactory.prepare(this);
        ShortcutIntentFactory.attachRecyclerView(this, recyclerView);
        View notFound = emptyView.findViewById(R.id.not_found);
        // The not_found view must be a TextView, or this cast throws.
        this.emptyText = (TextView) notFound;
        this.emptyText.setText(R.string.nothing);
        View notFoundButton = emptyView.findViewById(R.id.not_found_button);
        Button button = (Button) notFoundButton;
        // The empty view shows only its text.
        button.setVisibility(View.GONE);
        boolean isDarkMode = AppPrefs.settings.statusBarLight;
        LifecycleScopes.setLightStatusBar(this.toolbar, isDarkMode);
        boolean shouldUseDarkIcon;
        // Dark icons are used unless themeMode is 1 or the system reports night mode; the toolbar
        // colours follow from that, and the app bar colour is set only when they are not used.
        if (AppPrefs.settings.themeMode != 1 && (this.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            shouldUseDarkIcon = true;
        } else {
            shouldUseDarkIcon = false;
        }

        int contentColor = shouldUseDarkIcon ?
                R.color.background_color : R.color.main_bar_surface;
        WindowHelper.applyToolbarColors(this, this.toolbar, null, contentColor,
                contentColor, 2);
        if (!shouldUseDarkIcon) {
            WindowHelper.applyAppBarColor(this, appBar, this.toolbar,
                    contentColor);
        }

        WindowHelper.bindScrollElevation(this, this.toolbar, recyclerView, 4);
        // The adapter is set before the SelectionHelper is built around it, and the helper's mode
        // follows the same useFolderView rule as onResume.
        GroupedAdapter adapter = new GroupedAdapter(this);
        this.recyclerView.setAdapter(adapter);
        SelectionHelper helper = new SelectionHelper(this, adapter);
        if (AppPrefs.settings.useFolderView) {
            helper.setMode(SelectionMode.PATH);
        } else {
            helper.setMode(SelectionMode.RANGE);
        }
        this.selectionHelper = helper;

        this.recyclerView.k(this.selectionHelper);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }

        // The column count comes from the stored spanCount, where 0 falls back to 3; a stored 4
        // gives four columns.
        byte storedSize = AppPrefs.getFilterConfig().spanCount;
        StableGridLayoutManager layoutManager = new StableGridLayoutManager(storedSize != 0 ? storedSize : 3);
        this.recyclerView.setLayoutManager(layoutManager);

        // applyGridLayout needs the adapter and grid manager set above, or it returns without
        // doing anything.
        this.applyGridLayout(AppPrefs.getFilterConfig());
        // When locked, loading is not started here; a DelayedRunnable is posted to run after 1000
        // ms instead. Otherwise items load at once.
        if (locked) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new DelayedRunnable(this, 0), 1000L);
            }
        } else {
            this.loadItemsAsync();
        }

        if (this.toolbar != null) {
            // Toolbar menu clicks go to a MenuItemHandler bound to this activity.
            this.toolbar.setOnMenuItemClickListener(new MenuItemHandler(this, 24));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RecyclerView view = recyclerView;
        ItemPositions layoutManager;
        Parcelable state;
        if (view != null && (layoutManager = view.getLayoutManager()) != null) {
            state = layoutManager.saveState();
        } else {
            state = null;
        }
        outState.putParcelable("recycler_state", state);
    }

    /**
     * Unsets the selected flag on every item, leaves selection chrome, then notifies the adapter
     * so the cells redraw without selection marks. The recycler must hold a GroupedAdapter.
     */
    public final void clearSelection(RecyclerView recyclerView) {
        GroupedAdapter adapter = (GroupedAdapter) recyclerView.getAdapter();

        for (Object group : adapter.groups) {
            for (Object item : ((MediaGroup) group).items) {
                MediaItem media = (MediaItem) item;
                if (media.selected) {
                    media.selected = false;
                }
            }
        }

        this.setChromeVisible(false);
        this.refreshAdapter();
    }
}
