package k3.activity.recyclebin;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import k3.activity.RecyclerViewForEmpty;
import k3.activity.recyclebin.viewpager.RecycleBinViewPageActivity;

import unnamed.ActionBarCompat;
import unnamed.ActivityCoroutine;
import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ArrayUtils;
import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.BaseRecyclerAdapter;
import unnamed.CharUtils;
import unnamed.CollectionUtils;
import unnamed.ConfirmDialogs;
import unnamed.Constants;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineUtils;
import unnamed.DeleteConfirmAction;
import unnamed.DisplayOptions;
import unnamed.DragSelectionManager;
import unnamed.EdgeToEdgeHelper;
import unnamed.EmptyViewBinding;
import unnamed.EqualityUtil;
import unnamed.GridSpanHelper;
import unnamed.IntentSenderParams;
import unnamed.ItemPositions;
import unnamed.ItemViewHolder;
import unnamed.LaunchOptions;
import unnamed.LifecycleScopes;
import unnamed.MediaAdapter;
import unnamed.MediaGroup;
import unnamed.MediaItem;
import unnamed.MediaListHost;
import unnamed.MediaUris;
import unnamed.MimeTypeRegistry;
import unnamed.NavigationClickListener;
import unnamed.OnMenuItemClickListener;
import unnamed.PreDrawCallback;
import unnamed.PrivacyLock;
import unnamed.RecycleBinListener;
import unnamed.RecycleBinResultCallback;
import unnamed.RecycleBinRunnable;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ScrollListener;
import unnamed.SelectionBar;
import unnamed.SelectionBars;
import unnamed.SelectionHost;
import unnamed.SelectionMode;
import unnamed.SharedElement;
import unnamed.ShortcutIntentFactory;
import unnamed.SimpleCallback;
import unnamed.StringPrefixUtils;
import unnamed.ThemeConstants;
import unnamed.TransitionEndListener;
import unnamed.TransitionOptions;
import unnamed.TrashAction;
import unnamed.TrashRequest;
import unnamed.UnexpectedBranchException;
import unnamed.WindowHelper;

public final class SystemRecycleBinActivity extends BaseActivity2 implements MediaListHost, SelectionHost {
    public static final int DEFAULT_MODE = 0;
    public final String TAG = "SystemRecycleBinActivity";
    public final int maxBatchSize = 100;
    /**
     * Both launchers are registered while the field initialisers run, before onCreate. AndroidX
     * only accepts registerForActivityResult before the activity reaches STARTED. trashLauncher
     * starts the viewer; deleteLauncher starts the system trash and delete dialogs.
     */
    public final ResultLauncher trashLauncher = (ResultLauncher) registerForActivityResult(new ResultContract(3), new RecycleBinResultCallback(this, 0));
    public final ResultLauncher deleteLauncher = (ResultLauncher) registerForActivityResult(new ResultContract(4), new RecycleBinResultCallback(this, 1));
    public Toolbar toolbar;
    public RecyclerViewForEmpty recyclerView;
    public TextView emptyText;
    public String currentFilePath = "";
    public Parcelable restoredRecyclerState;
    public boolean operationInProgress = false;
    public TrashRequest pendingTrashRequest;
    public String pendingUriString = "";
    public long pendingTransitionId = 0;
    public PreDrawCallback preDrawListener;
    public MenuItem shareMenuItem;

    public MenuItem photoSortMenuItem;
    public MenuItem photoGroupMenuItem;
    public MenuItem fileTypeFilterMenuItem;
    public MenuItem selectAllMenuItem;
    public MenuItem unSelectAllMenuItem;
    public MenuItem deleteMenuItem;
    public MenuItem restoreMenuItem;

    public SelectionBar selectionBar;
    public DragSelectionManager selectionManager;

    public static ArrayList filterItems(ArrayList items, DisplayOptions options) {
        // An empty filter list, or one with exactly four entries, counts as no filtering. Either
        // way a fresh copy is returned, never the caller's list.
        if (options.fileTypeFilters.size() != 0 && options.fileTypeFilters.size() != 4) {
            ArrayList filtered = new ArrayList<>(items.size());
            ArrayList filters = options.fileTypeFilters;

            for (Object object : items) {
                MediaItem item = (MediaItem) object;
                // Each branch that matches continues to the next item, so an item is added at most
                // once even if several filters match it.
                if (filters.contains(0) && item.mediaType == 3) {
                    filtered.add(item);
                    continue;
                }

                if (filters.contains(Constants.FILTER_IMAGE)) {
                    String mimeType = item.mimeType;
                    boolean isVideo = StringPrefixUtils.startsWith(mimeType, "video/", false);
                    boolean isGif = StringPrefixUtils.equalsText(mimeType, "image/gif");
                    boolean isOther = MimeTypeRegistry.getOtherTypes().contains(mimeType);
                    if (!isVideo && !isGif && !isOther) {
                        filtered.add(item);
                        continue;
                    }
                }

                if (filters.contains(Constants.FILTER_GIF) && StringPrefixUtils.equalsText(item.mimeType, "image/gif")) {
                    filtered.add(item);
                    continue;
                }

                if (filters.contains(Constants.FILTER_OTHER)) {
                    String mimeType = item.mimeType;
                    if (MimeTypeRegistry.getOtherTypes().contains(mimeType)) {
                        filtered.add(item);
                    }
                }
            }

            return filtered;
        }

        // No filter or every filter selected: keep all items
        return new ArrayList<>(items);
    }

    public static int countItems(RecyclerView view) {
        // The adapter must be a MediaAdapter, or the cast fails.
        MediaAdapter adapter = (MediaAdapter) view.getAdapter();
        int count = 0;
        for (Object group : adapter.groups) {
            count += ((MediaGroup) group).items.size();
        }

        return count;
    }

    public static ArrayList getSelectedItems(RecyclerView view) {
        MediaAdapter adapter = (MediaAdapter) view.getAdapter();
        ArrayList selected = new ArrayList<>();
        for (Object group : adapter.groups) {
            for (Object object : ((MediaGroup) group).items) {
                MediaItem item = (MediaItem) object;
                if (item.selected) {
                    selected.add(item);
                }
            }
        }

        return selected;
    }

    /**
     * A zero or negative span count falls back to 3 columns.
     */
    public static int getSpanCount(DisplayOptions options) {
        byte spanCount = options.spanCount;
        return spanCount > 0 ? spanCount : 3;
    }

    public static void updateMenuItems(Menu menu) {
        DisplayOptions options = AppPrefs.getDisplayOptions();
        // The switch entry is shown only on API 30 and above, where the system trash exists.
        menu.findItem(R.id.switch_recycle_bin).setVisible(Build.VERSION.SDK_INT >= 30);
        menu.findItem(R.id.photoGroupByYear).setChecked(options.groupMode == Constants.GROUP_BY_YEAR);
        menu.findItem(R.id.photoGroupByMonth).setChecked(options.groupMode == Constants.GROUP_BY_MONTH);
        // Group mode 0 is shown as grouping by day.
        menu.findItem(R.id.photoGroupByDay).setChecked(options.groupMode == 0);
        menu.findItem(R.id.photoGroupByHour).setChecked(options.groupMode == Constants.GROUP_BY_HOUR);
        menu.findItem(R.id.photoNoGroup).setChecked(options.groupMode == Constants.NO_GROUP);
    }

    @Override
    public final void onSelectionCleared() {
    }

    @Override
    public final boolean isSelectionEnabled() {
        return false;
    }

    public final void clearSelection(RecyclerView view) {
        MediaAdapter adapter = (MediaAdapter) view.getAdapter();
        for (Object group : adapter.groups) {
            for (Object object : ((MediaGroup) group).items) {
                MediaItem item = (MediaItem) object;
                if (item.selected) {
                    item.selected = false;
                }
            }
        }

        // Selection mode is left before the adapter refreshes, so the toolbar and menus are
        // already reset when the items rebind.
        this.setSelectionMode(false);
        this.refreshAdapter();
    }

    public final void clearPendingTransition() {
        PreDrawCallback listener = this.preDrawListener;
        if (listener == null) {
            return;
        }

        View view = this.recyclerView;
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on removal, so the listener is
            // only removed from a live one.
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(listener);
            }
        }

        // The pending path, id and listener are reset together, even when the view is already
        // gone.
        this.preDrawListener = null;
        this.pendingUriString = "";
        this.pendingTransitionId = 0L;
    }

    public final void applyLayout(DisplayOptions options) {
        RecyclerView view = this.recyclerView;
        BaseRecyclerAdapter adapter = view != null ? view.getAdapter() : null;
        if (!(adapter instanceof MediaAdapter)) {
            return;
        }

        MediaAdapter mediaAdapter = (MediaAdapter) adapter;
        RecyclerView view1 = this.recyclerView;
        ItemPositions layoutManager = view1 != null ? view1.getLayoutManager() : null;
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }

        GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
        int spanCount = getSpanCount(options);
        boolean singleColumn = spanCount == 1;
        // Two columns and one column both switch the adapter's column configuration. The second
        // flag is true only for a single column.
        mediaAdapter.configureColumns(getSpanCount(options) == 2 || singleColumn, singleColumn);
        GridSpanHelper.applySpanLookup(gridManager, mediaAdapter, mediaAdapter.spanLookup, getSpanCount(options));
    }

    /**
     * Returns the adapter position of the first item whose path matches, or -1. With headers
     * shown, each group adds one position first. For groups of 2 and 3 items, the second group's
     * first item is at position 4.
     */
    public final int findPosition(String targetPath) {
        RecyclerView view = this.recyclerView;
        BaseRecyclerAdapter adapter = view != null ? view.getAdapter() : null;
        if (adapter instanceof MediaAdapter) {
            MediaAdapter mediaAdapter = (MediaAdapter) adapter;
            int linearPos = 0;
            for (Object group : mediaAdapter.groups) {
                // Group headers take a position of their own
                if (mediaAdapter.showHeaders) {
                    ++linearPos;
                }

                for (Object object : ((MediaGroup) group).items) {
                    if (EqualityUtil.areEqual(((MediaItem) object).path, targetPath)) {
                        return linearPos;
                    }

                    ++linearPos;
                }
            }
        }

        return -1;
    }

    public final void launchNextTrashRequest() {
        // Below API 30 any pending request is dropped and neither of its callbacks is invoked.
        if (Build.VERSION.SDK_INT < 30) {
            this.pendingTrashRequest = null;
            return;
        }

        TrashRequest request = this.pendingTrashRequest;
        if (request == null) {
            return;
        }

        ArrayDeque batches = request.batches;
        if (batches.isEmpty()) {
            // pendingTrashRequest is cleared before onSuccess runs, so the callback is free to
            // enqueue a new request.
            this.pendingTrashRequest = null;
            request.onSuccess.invoke();
            return;
        }

        // Each call takes one batch off the queue. The rest of the batches stay in the request
        // until the next call.
        List batch = (List) batches.removeFirst();
        try {
            PendingIntent pendingIntent;
            switch (request.action.ordinal()) {
                case 0:
                    // Passing false asks the user to restore these items from the trash, not to
                    // trash them again.
                    pendingIntent = MediaStore.createTrashRequest(this.getContentResolver(), batch, false);
                    break;
                case 1:
                    pendingIntent = MediaStore.createDeleteRequest(this.getContentResolver(), batch);
                    break;
                default:
                    throw new UnexpectedBranchException();
            }

            IntentSender intentSender = pendingIntent.getIntentSender();
            IntentSenderParams senderRequest = new IntentSenderParams(intentSender, null, 0, 0);
            this.deleteLauncher.launch(senderRequest, null);
        } catch (Exception e) {
            Log.e(TAG, "launch system trash action failed", e);
            // A failed launch drops every remaining batch and reports onFailure once.
            this.pendingTrashRequest = null;
            request.onFailure.invoke();
        }
    }

    @Override
    public final void onItemClick(Object item) {
        this.openViewer((MediaItem) item);
    }

    @Override
    public final void notifyRangeChanged(int pos, int count) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            ((MediaAdapter) view.getAdapter()).notifyItemRangeChanged(pos, count);
        }
    }

    public final void openViewer(MediaItem curItem) {
        String curUriStr = curItem.uri;
        RecyclerView recycler = this.recyclerView;
        BaseRecyclerAdapter ri = recycler != null ? recycler.getAdapter() : null;
        if (!(ri instanceof MediaAdapter)) {
            return;
        }

        MediaAdapter adapter = (MediaAdapter) ri;
        ArrayList allItems = new ArrayList<>();
        for (Object group : adapter.groups) {
            allItems.addAll(((MediaGroup) group).items);
        }

        if (allItems.isEmpty()) {
            return;
        }

        // The viewer gets every item in display order, flattened across groups. The start index
        // points into this same list.
        ArrayList<Uri> uriList = new ArrayList<>(allItems.size());
        int startIdx = 0;
        int index = 0;
        for (Object object : allItems) {
            int current = index++;
            // The index only goes negative if the int wraps, which would make the start index
            // meaningless.
            if (current < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }

            MediaItem content = (MediaItem) object;
            uriList.add(Uri.parse(content.uri));
            // The loop does not stop at a match, so when several items match, the last one sets
            // the start index.
            if (content.id == curItem.id || EqualityUtil.areEqual(content.uri, curUriStr)) {
                startIdx = current;
            }
        }

        Intent viewerIntent = new Intent(this, RecycleBinViewPageActivity.class);
        String curFilePath = curItem.path;
        String curMimeType = curItem.mimeType;
        viewerIntent.setData(Uri.parse(curUriStr));
        viewerIntent.setType(CharUtils.isBlank(curMimeType) ? "*/*" : curMimeType);
        // Extra keys are looked up by their exact string on the receiving side, so they are passed
        // exactly as spelled.
        viewerIntent.putParcelableArrayListExtra("urls", uriList);
        viewerIntent.putExtra("postion", startIdx);
        viewerIntent.putExtra("from_system_recycle_bin", true);
        // The path is stored before launching, so getSharedElements can find the same tile when
        // the viewer returns.
        currentFilePath = curFilePath;
        viewerIntent.putExtra(Constants.EXTRA_USE_TRANSITION, true);
        ActionBarCompat.registerExitCallback(this, this);

        // A shared-element transition is used only when the tile's holder is currently bound.
        // Otherwise the viewer opens without one.
        int viewPos = this.findPosition(curFilePath);
        RecyclerView mRecyclerView;
        ItemViewHolder holder;
        View sharedView;
        if (viewPos >= 0 && (mRecyclerView = this.recyclerView) != null
                && (holder = mRecyclerView.M(viewPos)) != null && holder.itemView != null) {
            sharedView = holder.itemView.findViewById(R.id.p1image);
        } else {
            sharedView = null;
        }

        LaunchOptions options = sharedView != null
                ? TransitionOptions.makeSceneTransition(this, sharedView, sharedView.getTransitionName())
                : null;
        this.trashLauncher.launch(viewerIntent, options);
    }

    public final ArrayList queryTrashedMedia() throws IOException {
        // Trashed media can only be queried from API 30, so older devices always see an empty bin.
        if (Build.VERSION.SDK_INT < 30) {
            return new ArrayList<>();
        }

        ArrayList list = new ArrayList<>();
        String[] projection = new String[]{"_id", "media_type", "mime_type", "date_added", "date_modified", "datetaken", "_size", "duration", "date_expires", "orientation"};
        // These fill the IN clause with MediaStore media types 1 (image) and 3 (video). Audio and
        // other files never appear.
        String[] selectionArgs = new String[]{"1", "3"};
        Bundle args = new Bundle();
        args.putString("android:query-arg-sql-selection", "media_type IN (?, ?)");
        args.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
        args.putString("android:query-arg-sql-sort-order", "date_expires DESC, date_added DESC");
        // 3 is MediaStore.MATCH_ONLY, so only trashed rows come back. The default match would hide
        // trashed rows instead.
        args.putInt("android:query-arg-match-trashed", 3);

        Cursor cursor = this.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, args, null);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");
                int mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type");
                int dateAddedColumn = cursor.getColumnIndexOrThrow("date_added");
                int dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
                int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
                int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                int durationColumn = cursor.getColumnIndexOrThrow("duration");
                int dateExpiresColumn = cursor.getColumnIndexOrThrow("date_expires");
                // getColumnIndex returns -1 when the column is absent, and such rows get
                // orientation 0. Every other column is required and throws if missing.
                int orientationColumn = cursor.getColumnIndex("orientation");

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    byte mediaType = (byte) cursor.getInt(mediaTypeColumn);
                    String mime = cursor.getString(mimeTypeColumn);
                    // A null MIME type falls back to a wildcard of the row's media type, so the
                    // filters and the viewer intent always see a non-null type.
                    if (mime == null) {
                        if (mediaType == 3) {
                            mime = "video/*";
                        } else {
                            mime = "image/*";
                        }
                    }

                    // date_added, date_modified and date_expires are stored in seconds and scaled
                    // to milliseconds. datetaken is already in milliseconds and is used as read.
                    long dateModified = cursor.getLong(dateModifiedColumn) * 1000L;
                    long dateAdded = cursor.getLong(dateAddedColumn) * 1000L;
                    long dateTaken = cursor.getLong(dateTakenColumn);
                    long dateExpires = cursor.getLong(dateExpiresColumn) * 1000L;
                    // date_expires is converted from seconds to milliseconds above. 2592000000 ms
                    // is 30 × 86,400 s × 1,000. An expiry of 1,000,000,000 s therefore gives an
                    // estimated trash time of 997,408,000,000 ms.
                    if (dateExpires > 0L) {
                        // Estimate when the item was trashed from its expiry time (30 days earlier)
                        dateAdded = dateExpires - 2592000000L;
                    }

                    Uri uri = MediaUris.contentUriFor(id, mediaType);
                    // The item date is datetaken when it is set, otherwise date_modified.
                    long date = dateTaken > 0L ? dateTaken : dateModified;
                    list.add(new MediaItem(
                            uri.toString(),
                            id,
                            date,
                            dateModified,
                            dateAdded,
                            mime,
                            orientationColumn >= 0 ? cursor.getInt(orientationColumn) : 0,
                            cursor.getLong(sizeColumn),
                            -1L,
                            mediaType,
                            cursor.getLong(durationColumn),
                            uri.toString(),
                            uri.toString(),
                            false,
                            0,
                            "",
                            dateTaken > 0L
                    ));
                }
            } catch (Throwable e) {
                // On failure the cursor is closed with the exception attached, and the exception
                // is rethrown. The plain close below runs only after a clean pass.
                try {
                    throw e;
                } finally {
                    ActionBarCompat.closeFinally(cursor, e);
                }
            }

            cursor.close();
        }

        return list;
    }

    public final void loadData() {
        CoroutineLauncher.launch(LifecycleScopes.of(this), null, null, new ActivityCoroutine(this, null, 10), 3);
    }

    @Override
    public final void refreshAdapter() {
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            ((MediaAdapter) mRecyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    public final void requestDelete(
            ArrayList uris,
            TrashAction strategy,
            SimpleCallback onSuccess,
            SimpleCallback onFailure
    ) {
        // The checks run in this order: an old platform fails, an empty list succeeds at once, and
        // without the confirmation preference the dialog step is skipped.
        if (Build.VERSION.SDK_INT < 30) {
            onFailure.invoke();
        } else if (uris.isEmpty()) {
            onSuccess.invoke();
        } else if (!AppPrefs.confirmBeforeDelete()) {
            this.enqueueTrashRequests(uris, strategy, onSuccess, onFailure);
        } else if (this.operationInProgress) {
            CoroutineUtils.showToast(R.string.operation_in_progress);
        } else {
            // The flag is set before the dialog opens, so a second request made while it is
            // showing is turned away.
            this.operationInProgress = true;
            ConfirmDialogs.show(this,
                    new DeleteConfirmAction(this, uris, strategy, onSuccess, onFailure),
                    new DeleteConfirmAction(uris, this, strategy, onSuccess, onFailure)
            );
        }
    }

    public final void enqueueTrashRequests(
            ArrayList uris,
            TrashAction strategy,
            SimpleCallback onSuccess,
            SimpleCallback onFailure
    ) {
        // Only one request may be in flight. A second one is rejected through onFailure, not
        // merged into the first.
        if (this.pendingTrashRequest != null) {
            onFailure.invoke();
            return;
        }

        // Drop duplicates and split into batches for the system dialogs
        List unique = CollectionUtils.toList(CollectionUtils.toLinkedSet(uris));
        ArrayList batches = CollectionUtils.chunked(this.maxBatchSize, unique);
        ArrayDeque queue = new ArrayDeque<>(batches);
        this.pendingTrashRequest = new TrashRequest(strategy, queue, onSuccess, onFailure);
        this.launchNextTrashRequest();
    }

    @Override
    public final void onSelectPosition(int position) {
        RecyclerView mRecyclerView = this.recyclerView;
        BaseRecyclerAdapter ri = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
        MediaAdapter adapter = ri instanceof MediaAdapter ? (MediaAdapter) ri : null;
        DragSelectionManager manager = this.selectionManager;
        // In range mode, a tap while selecting extends the selection from the last selected
        // position to this one. A tap on the anchor itself starts a new drag selection instead.
        if ((manager != null ? manager.mode : null) == SelectionMode.RANGE && adapter != null && adapter.isInSelectionMode()) {
            int anchor = adapter.lastSelectedPosition;
            if (anchor != -1 && anchor != position) {
                adapter.selectRange(anchor, position);
                this.setSelectionMode(true);
                return;
            }
        }

        DragSelectionManager manager1 = this.selectionManager;
        if (manager1 != null) {
            manager1.startSelection(position, true);
        }

        this.setSelectionMode(true);
    }

    @Override
    public final SharedElement[] getSharedElements() {
        String filePath = currentFilePath;
        // Without a stored path, or once the item is gone from the list, no shared element is
        // offered.
        if (CharUtils.isBlank(filePath)) {
            return new SharedElement[0];
        }

        int pos = this.findPosition(filePath);
        if (pos < 0) {
            return new SharedElement[0];
        }

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            ItemPositions lm = recyclerView.getLayoutManager();
            if (lm != null) {
                RecyclerView ri = this.recyclerView;
                ItemViewHolder holder;
                View itemView;
                // If no holder is bound at that position, the layout manager is asked for the view
                // directly.
                if (ri == null || (holder = ri.M(pos)) == null || (itemView = holder.itemView) == null) {
                    itemView = lm.findViewByPosition(pos);
                }

                if (itemView != null) {
                    View image = itemView.findViewById(R.id.p1image);
                    if (image != null) {
                        // The transition name is built from the path's hash with a "recycle:"
                        // prefix. It is reassigned only when it differs.
                        String target = AddressFormatter.withPrefix(filePath.hashCode(), "recycle:");
                        if (!EqualityUtil.areEqual(image.getTransitionName(), target)) {
                            image.setTransitionName(target);
                        }

                        Bundle extras = new Bundle();
                        extras.putString("file_path", filePath);
                        return new SharedElement[]{new SharedElement(image, extras)};
                    }
                }

                return new SharedElement[0];
            }
        }

        return new SharedElement[0];
    }

    @Override
    public final void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Transition returnTransition = this.getWindow().getSharedElementReenterTransition();
        if (returnTransition == null) {
            returnTransition = this.getWindow().getSharedElementEnterTransition();
        }

        if (returnTransition == null) {
            // With no return transition there is no end event to wait for, so the follow-up is
            // posted to the decor view instead.
            this.getWindow().getDecorView().post(new RecycleBinRunnable(this, 1));
        } else {
            returnTransition.addListener(new TransitionEndListener(1, returnTransition, this));
        }

        ActionBarCompat.handleReenter(this, resultCode, data, new RecycleBinListener(this));
    }

    @Override
    public final void onBackPressed() {
        RecyclerViewForEmpty recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // The first back press with a selection only clears it. A later one finishes with
            // RESULT_OK (-1) and the original intent. When the list view is absent, back does
            // nothing.
            if (getSelectedItems(recyclerView).size() > 0) {
                this.clearSelection(recyclerView);
                return;
            }

            this.setResult(-1, this.getIntent());
            this.finish();
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout state is saved under "recycler_state" in onSaveInstanceState, and may be
        // absent.
        if (savedInstanceState != null) {
            this.restoredRecyclerState = savedInstanceState.getParcelable("recycler_state");
        }

        String password = MMKV.q(1, "privacy_album", "privacy_album").getString("password", "");
        boolean lockRequired;
        // The lock applies only when a password is stored and the lock preference is enabled.
        if (!(password == null ? "" : password).equals("")) {
            lockRequired = AppPrefs.prefs.getBoolean(AppPrefs.privacyLockKey, false);
        } else {
            lockRequired = false;
        }

        if (lockRequired) {
            PrivacyLock.show(this.getSupportFragmentManager(), 2, null, 4);
        }

        EdgeToEdgeHelper.enable(this);
        this.setContentView(R.layout.activity_photo_list_layout);
        LifecycleScopes.applyTheme(this);
        RecyclerViewFastScroller scroller = ShortcutIntentFactory.createFastScroller(this);
        toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
        this.setSupportActionBar(toolbar);
        View root = this.findViewById(android.R.id.content);
        this.selectionBar = SelectionBars.attach(root, toolbar, Arrays.copyOf(SelectionBar.DEFAULT_ITEMS, 3), true);
        ActionBarCompat actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBarCompat actionBar1 = this.getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.enableHomeButton();
        }

        ActionBarCompat actionBar2 = this.getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(this.getResources().getText(R.string.system_recycle_bin));
        }

        Toolbar bar = toolbar;
        if (bar != null) {
            bar.setNavigationOnClickListener(new NavigationClickListener(this));
        }

        bar = toolbar;
        if (bar != null) {
            bar.setTitle(R.string.system_recycle_bin);
        }

        this.recyclerView = (RecyclerViewForEmpty) this.findViewById(R.id.recycler);
        AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appBarLayout);
        RecyclerView listView = this.recyclerView;
        if (listView != null) {
            listView.m(new ScrollListener(this, 8));
        }

        ThemeConstants.bindScroller(this.recyclerView, appBarLayout, scroller, 8);
        View emptyRoot = EmptyViewBinding.inflate(this.getLayoutInflater(), null).root;
        RecyclerViewForEmpty emptyList = this.recyclerView;
        if (emptyList != null) {
            emptyList.setEmptyView(emptyRoot);
        }

        emptyList = this.recyclerView;
        if (emptyList != null) {
            emptyList.setupZoomListener(new RecycleBinListener(this));
        }

        ShortcutIntentFactory.setupInsets(this);
        ShortcutIntentFactory.attachRecyclerView(this, this.recyclerView);
        emptyText = (TextView) emptyRoot.findViewById(R.id.not_found);
        emptyText.setText(R.string.nothing);
        Button btn_not_found = (Button) emptyRoot.findViewById(R.id.not_found_button);
        btn_not_found.setVisibility(View.GONE);

        AppSettings settings = AppPrefs.settings;
        LifecycleScopes.setScrollFlags(this.toolbar, settings.collapseToolbar);

        // Dark theme or night mode uses the surface colour for the bars
        boolean lightBars = !(settings.themeMode == 1 || (this.getResources().getConfiguration().uiMode & 0x30) == 32);
        // Bars are dark under theme mode 1 or when uiMode's night bits (mask 0x30) equal
        // UI_MODE_NIGHT_YES (32).
        int barColor = lightBars ? R.color.background_color : R.color.main_bar_surface;
        WindowHelper.applyBarColors(this, this.toolbar, null, barColor, barColor, 2);
        if (!lightBars) {
            WindowHelper.tintAppBar(this, appBarLayout, this.toolbar, barColor);
        }

        WindowHelper.applyInsets(this, this.toolbar, this.recyclerView, 4);
        MediaAdapter adapter = new MediaAdapter(this);
        this.recyclerView.setAdapter(adapter);

        // The manager is built with the adapter already attached, and its mode follows the
        // path-selection setting.
        DragSelectionManager selection = new DragSelectionManager(this, adapter);
        if (AppPrefs.settings.usePathSelection) {
            selection.setMode(SelectionMode.PATH);
        } else {
            selection.setMode(SelectionMode.RANGE);
        }
        this.selectionManager = selection;
        this.recyclerView.k(this.selectionManager);

        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }

        byte spanCount = AppPrefs.getDisplayOptions().spanCount;
        // Only zero falls back to 3 here. applyLayout below applies the same span rule through
        // getSpanCount.
        byte initialSpanCount = spanCount != 0 ? spanCount : 3;
        StableGridLayoutManager layoutManager = new StableGridLayoutManager(initialSpanCount);
        this.recyclerView.setLayoutManager(layoutManager);

        // applyLayout does nothing unless both the MediaAdapter and a GridLayoutManager are set,
        // so it must run after both assignments above.
        applyLayout(AppPrefs.getDisplayOptions());
        // When locked, loading is deferred by one second behind the lock screen instead of
        // starting at once.
        if (lockRequired) {
            View lockedView = this.recyclerView;
            if (lockedView != null) {
                lockedView.postDelayed(new RecycleBinRunnable(this, 0), 1000L);
            }
        } else {
            loadData();
        }

        bar = this.toolbar;
        if (bar != null) {
            bar.setOnMenuItemClickListener(new OnMenuItemClickListener(this, 5));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recyclebin_toolbar, menu);
        this.shareMenuItem = menu.findItem(R.id.share);
        this.photoSortMenuItem = menu.findItem(R.id.photoSort);
        this.fileTypeFilterMenuItem = menu.findItem(R.id.fileTypeFilter);
        menu.findItem(R.id.albumSort);
        this.selectAllMenuItem = menu.findItem(R.id.select_all);
        this.unSelectAllMenuItem = menu.findItem(R.id.unSelectAll);
        this.deleteMenuItem = menu.findItem(R.id.delete);
        this.photoGroupMenuItem = menu.findItem(R.id.photoGroup);
        this.restoreMenuItem = menu.findItem(R.id.restore_file);
        updateMenuItems(menu);

        // Share is always hidden in this screen, whatever the menu resource declares.
        this.shareMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            updateMenuItems(menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        DragSelectionManager manager = this.selectionManager;
        if (manager != null) {
            boolean usePathSelection = AppPrefs.settings.usePathSelection;
            // The setting may have changed while the activity was paused, so the manager's mode is
            // brought back in line on resume.
            if (usePathSelection != (manager.mode == SelectionMode.PATH)) {
                this.selectionManager.setMode(usePathSelection ? SelectionMode.PATH : SelectionMode.RANGE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Parcelable layoutState = null;
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            ItemPositions layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutState = layoutManager.saveState();
            }
        }

        // A null state is stored when there is no layout manager, and onCreate reads it back as
        // null.
        outState.putParcelable("recycler_state", layoutState);
    }

    @Override
    public final void notifyItemRemoved(int position) {
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            ((MediaAdapter) mRecyclerView.getAdapter()).notifyItemChanged(position);
        }
    }

    @Override
    public final void setSelectionMode(boolean mode) {
        if (mode) {
            ((AppBarLayout) this.findViewById(R.id.appBarLayout)).f(true, false, true);
            Toolbar bar = this.toolbar;
            if (bar != null) {
                LifecycleScopes.setScrollFlags(bar, false);
            }
        } else {
            Toolbar bar = this.toolbar;
            if (bar != null) {
                LifecycleScopes.setScrollFlags(bar, AppPrefs.settings.collapseToolbar);
            }
        }

        MenuItem deleteItem = this.deleteMenuItem;
        if (deleteItem != null) {
            // Delete, unselect-all and restore are hidden in both modes. The selection bar carries
            // the selection actions.
            deleteItem.setVisible(false);
        }

        MenuItem selectAllItem = this.selectAllMenuItem;
        RecyclerViewForEmpty list;
        int total;
        // This is true only in selection mode with a non-empty list where every item is selected.
        // It turns the select-all action into deselect-all.
        boolean allSelected = mode && (list = this.recyclerView) != null
                && (total = countItems(list)) > 0 && getSelectedItems(list).size() == total;

        if (selectAllItem != null) {
            selectAllItem.setVisible(mode);
            if (mode) {
                selectAllItem.setShowAsAction(2);
                selectAllItem.setTitle(allSelected ? R.string.deselect_all : R.string.select_all);
            } else {
                selectAllItem.setShowAsAction(0);
                selectAllItem.setTitle(R.string.select_all);
            }
        }

        MenuItem unSelectAllItem = this.unSelectAllMenuItem;
        if (unSelectAllItem != null) {
            unSelectAllItem.setVisible(false);
        }

        MenuItem restoreItem = this.restoreMenuItem;
        if (restoreItem != null) {
            restoreItem.setVisible(false);
        }

        SelectionBar bar = this.selectionBar;
        if (bar != null) {
            bar.setActive(mode);
        }

        MenuItem shareItem = this.shareMenuItem;
        if (mode) {
            shareItem.setVisible(false);
            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                toolbar.setTitle("");
                RecyclerViewForEmpty recyclerView = this.recyclerView;
                if (recyclerView != null) {
                    ArrayList selectedItems = getSelectedItems(recyclerView);
                    if (selectedItems.size() > 0) {
                        CharSequence baseTitle = this.getResources().getText(R.string.selected);
                        int selected = selectedItems.size();
                        int count = countItems(recyclerView);
                        // For example, 3 of 10 items selected gives "<selected>(3/10)".
                        toolbar.setTitle(baseTitle + "(" + selected + "/" + count + ")");
                    } else {
                        toolbar.setTitle(this.getResources().getText(R.string.system_recycle_bin));
                        toolbar.setSubtitle(null);
                    }
                }
            }

            MenuItem sortItem = this.photoSortMenuItem;
            if (sortItem != null) {
                sortItem.setVisible(false);
            }

            MenuItem groupItem = this.photoGroupMenuItem;
            if (groupItem != null) {
                groupItem.setVisible(false);
            }

            MenuItem filterItem = this.fileTypeFilterMenuItem;
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
        } else {
            shareItem.setVisible(false);
            MenuItem sortItem = this.photoSortMenuItem;
            if (sortItem != null) {
                sortItem.setVisible(true);
            }

            MenuItem groupItem = this.photoGroupMenuItem;
            if (groupItem != null) {
                groupItem.setVisible(true);
            }

            MenuItem filterItem = this.fileTypeFilterMenuItem;
            if (filterItem != null) {
                filterItem.setVisible(true);
            }

            Toolbar toolbar = this.toolbar;
            if (toolbar != null) {
                toolbar.setTitle(this.getResources().getText(R.string.system_recycle_bin));
                toolbar.setSubtitle(null);
            }
        }

        Toolbar toolbar = this.toolbar;
        View view = this.recyclerView;
        // The toolbar is elevated only when the list can still scroll up, that is, when it is not
        // at the top.
        boolean elevated = view != null && view.canScrollVertically(-1);
        if (toolbar == null) {
            return;
        }

        WindowHelper.setElevated(toolbar, elevated);
    }

    @Override
    public final BaseActivity getSelf() {
        return this;
    }

    @Override
    public final void openItemById(long id, String uri) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            BaseRecyclerAdapter ri = view.getAdapter();
            MediaAdapter adapter = ri instanceof MediaAdapter ? (MediaAdapter) ri : null;
            // Requests are ignored while selecting. The first item matching either the URI or the
            // id is opened.
            if (adapter != null && !adapter.isInSelectionMode()) {
                MediaItem found = null;
                for (Object group : adapter.groups) {
                    for (Object object : ((MediaGroup) group).items) {
                        MediaItem item = (MediaItem) object;
                        if (EqualityUtil.areEqual(item.uri, uri) || item.id == id) {
                            found = item;
                            break;
                        }
                    }

                    if (found != null) {
                        break;
                    }
                }

                if (found != null) {
                    this.openViewer(found);
                }
            }
        }
    }
}
