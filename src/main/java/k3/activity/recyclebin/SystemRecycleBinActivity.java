/*
 * Lists media that the system has moved to the MediaStore trash, lets the user select items, open
 * them in a pager viewer and send them back to the system to be restored or permanently deleted.
 * On Android 11 (API 30) and later, queryTrashedMedia reads trashed image and video rows into
 * MediaItem objects. Counting, selection, position lookup and viewer launch all walk the adapter's
 * groups of MediaItem. Trash and delete work flows through requestDelete, enqueueTrashRequests and
 * launchNextTrashRequest. These share the single pendingTrashRequest and hand one batch at a time
 * to a system dialog. Opening the viewer records currentFilePath so that getSharedElements can
 * find the matching thumbnail for the return transition.
 */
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
import com.cytano.gallery.activity.latestimage.SharedElement;
import com.cytano.gallery.activity.latestimage.TransitionEndListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import app.album.api.LocalizedActivity;
import app.config.AppConfig;
import app.config.FastScrollerHelper;
import app.config.OtpVerifyDialog;
import app.config.PhotoTimeLineConfig;
import app.config.PinStorage;
import app.core.AppConstants;
import app.ui.binding.EmptyLayoutBinding;
import com.blankj.utilcode.util.ToastUtils;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.activity.recyclebin.viewpager.RecycleBinViewPageActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import sectioned.DragSelectionManager;
import sectioned.SelectionMode;
import java.util.LinkedHashSet;


public final class SystemRecycleBinActivity extends LocalizedActivity implements MediaListHost, SelectionHost {
    public static final int DEFAULT_MODE = 0;
    public final String TAG = "SystemRecycleBinActivity";
    /**
     * Largest number of URIs placed in one system request. enqueueTrashRequests chunks by this, so
     * 250 unique URIs become batches of 100, 100 and 50.
     */
    public final int maxBatchSize = 100;
    /**
     * Launches the viewer activity from openViewer, with scene transition options when a thumbnail
     * view was found.
     */
    public final ActivityResultLauncher<Intent> trashLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RecycleBinResultCallback(this, 0));
    /**
     * Launches the system confirmation dialogs built by launchNextTrashRequest, one batch per
     * launch.
     */
    public final ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new RecycleBinResultCallback(this, 1));
    public Toolbar toolbar;
    public RecyclerViewForEmpty recyclerView;
    public TextView emptyText;
    /**
     * Path of the item last opened in the viewer. openViewer sets it and getSharedElements reads
     * it to pick the thumbnail for the return transition; a blank value means no shared element is
     * offered.
     */
    public String currentFilePath = "";
    /**
     * Layout manager state read back in onCreate under the same key that onSaveInstanceState
     * writes; it may be null.
     */
    public Parcelable restoredRecyclerState;
    /**
     * Set when the delete confirmation dialog is shown. While it is true, requestDelete only shows
     * a toast and invokes neither callback.
     */
    public boolean operationInProgress = false;
    /**
     * The single in-flight batched request. While it is non-null, enqueueTrashRequests rejects new
     * work through its onFailure callback.
     */
    public TrashRequest pendingTrashRequest;
    public String pendingUriString = "";
    public long pendingTransitionId = 0;
    /**
     * Reset together with pendingUriString and pendingTransitionId by clearPendingTransition.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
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

    /**
     * Returns a new list of the items that match any selected filter type. The tests run in order,
     * and the continue after each match adds an item at most once. Filter value 0 keeps videos
     * (media type 3). filterImage keeps items whose MIME type is not video, GIF or one of the
     * registry's other types. filterGif keeps image/gif, and filterDng keeps the registry's other
     * types.
     */
    public static ArrayList filterItems(ArrayList items, PhotoTimeLineConfig options) {
        if (options.getFilterTypes().size() != 0 && options.getFilterTypes().size() != 4) {
            ArrayList filtered = new ArrayList<>(items.size());
            List filters = options.getFilterTypes();

            for (Object object : items) {
                MediaItem item = (MediaItem) object;
                if (filters.contains(0) && item.mediaType == 3) {
                    filtered.add(item);
                    continue;
                }

                if (filters.contains(AppConstants.filterImage)) {
                    String mimeType = item.mimeType;
                    // An item counts as a plain image only when it is none of the three other
                    // kinds. For example, image/jpeg passes, while image/gif and video/mp4 do not.
                    boolean isVideo = mimeType.startsWith("video/");
                    boolean isGif = "image/gif".equals(mimeType);
                    boolean isOther = MimeTypeRegistry.getOtherTypes().contains(mimeType);
                    if (!isVideo && !isGif && !isOther) {
                        filtered.add(item);
                        continue;
                    }
                }

                if (filters.contains(AppConstants.filterGif) && "image/gif".equals(item.mimeType)) {
                    filtered.add(item);
                    continue;
                }

                if (filters.contains(AppConstants.filterDng)) {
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

    /**
     * Sums item counts over all groups, so headers are not counted. The unchecked cast expects the
     * view's adapter to be a MediaAdapter.
     */
    public static int countItems(RecyclerView view) {
        MediaAdapter adapter = (MediaAdapter) view.getAdapter();
        int count = 0;
        for (Object group : adapter.groups) {
            count += ((MediaGroup) group).items.size();
        }

        return count;
    }

    /**
     * Collects items whose selected flag is set, in group order and then item order.
     */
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
     * Configured column count, falling back to 3 when the stored byte is zero or negative.
     */
    public static int getSpanCount(PhotoTimeLineConfig options) {
        byte spanCount = options.getSpanCount();
        return spanCount > 0 ? spanCount : 3;
    }

    /**
     * Syncs checkable menu state with the current timeline config, both when the menu is created
     * and each time it is prepared. The switch item is shown only on API 30 and later. Each group
     * item is checked when the config's group equals its constant, with 0 meaning group by day.
     */
    public static void updateMenuItems(Menu menu) {
        PhotoTimeLineConfig options = AppConfig.INSTANCE.getConfig().getTimeLineConfig();
        menu.findItem(R.id.switch_recycle_bin).setVisible(Build.VERSION.SDK_INT >= 30);
        menu.findItem(R.id.photoGroupByYear).setChecked(options.getGroup() == AppConstants.groupByYear);
        menu.findItem(R.id.photoGroupByMonth).setChecked(options.getGroup() == AppConstants.groupByMonth);
        menu.findItem(R.id.photoGroupByDay).setChecked(options.getGroup() == 0);
        menu.findItem(R.id.photoGroupByHour).setChecked(options.getGroup() == AppConstants.groupByHour);
        menu.findItem(R.id.photoGroupByMinute).setChecked(options.getGroup() == AppConstants.groupByMinute);
        menu.findItem(R.id.photoNoGroup).setChecked(options.getGroup() == TrashPrefs.NO_GROUP);
    }

    @Override
    public final void onSelectionCleared() {
    }

    @Override
    public final boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Clears every item's selected flag and leaves selection mode. It then redraws the whole list,
     * because the changed positions are not tracked.
     */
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

        this.setSelectionMode(false);
        this.refreshAdapter();
    }

    /**
     * Removes a pending pre-draw listener from the list's observer, then clears the pending URI
     * and id. With no listener set it returns early and leaves those two fields as they are.
     * isAlive is checked because ViewTreeObserver throws when used after it has died.
     */
    public final void clearPendingTransition() {
        ViewTreeObserver.OnPreDrawListener listener = this.preDrawListener;
        if (listener == null) {
            return;
        }

        View view = this.recyclerView;
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(listener);
            }
        }

        this.preDrawListener = null;
        this.pendingUriString = "";
        this.pendingTransitionId = 0L;
    }

    /**
     * Reapplies the column layout to the existing adapter and grid manager, and does nothing
     * unless both have the expected types. Span 1 calls configureColumns(true, true), span 2 calls
     * (true, false), and any other span calls (false, false). The span lookup for that count is
     * installed afterwards.
     */
    public final void applyLayout(PhotoTimeLineConfig options) {
        RecyclerView view = this.recyclerView;
        RecyclerView.Adapter adapter = view != null ? view.getAdapter() : null;
        if (!(adapter instanceof MediaAdapter)) {
            return;
        }

        MediaAdapter mediaAdapter = (MediaAdapter) adapter;
        RecyclerView view1 = this.recyclerView;
        RecyclerView.LayoutManager layoutManager = view1 != null ? view1.getLayoutManager() : null;
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }

        GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
        int spanCount = getSpanCount(options);
        boolean singleColumn = spanCount == 1;
        mediaAdapter.configureColumns(getSpanCount(options) == 2 || singleColumn, singleColumn);
        GridSpanHelper.applySpanLookup(gridManager, mediaAdapter, mediaAdapter.spanLookup, getSpanCount(options));
    }

    /**
     * Maps a file path to its adapter position by walking groups in display order, with one extra
     * slot per group when headers are shown. It returns -1 when no item matches. Example with
     * headers and groups of 2 and 3 items: the second item of the second group is at 5 (header 0,
     * items 1 and 2, header 3, items 4 and 5).
     */
    public final int findPosition(String targetPath) {
        RecyclerView view = this.recyclerView;
        RecyclerView.Adapter adapter = view != null ? view.getAdapter() : null;
        if (adapter instanceof MediaAdapter) {
            MediaAdapter mediaAdapter = (MediaAdapter) adapter;
            int linearPos = 0;
            for (Object group : mediaAdapter.groups) {
                // Group headers take a position of their own
                if (mediaAdapter.showHeaders) {
                    ++linearPos;
                }

                for (Object object : ((MediaGroup) group).items) {
                    if (Intrinsics.areEqual(((MediaItem) object).path, targetPath)) {
                        return linearPos;
                    }

                    ++linearPos;
                }
            }
        }

        return -1;
    }

    /**
     * Sends the next queued batch to the system and returns, so each call consumes at most one
     * batch. Below API 30 the request is dropped without calling either callback.
     */
    public final void launchNextTrashRequest() {
        if (Build.VERSION.SDK_INT < 30) {
            this.pendingTrashRequest = null;
            return;
        }

        TrashRequest request = this.pendingTrashRequest;
        if (request == null) {
            return;
        }

        ArrayDeque batches = request.batches;
        // When the queue is drained, the request is cleared before onSuccess runs. This lets the
        // callback start a new request without enqueueTrashRequests rejecting it.
        if (batches.isEmpty()) {
            this.pendingTrashRequest = null;
            request.onSuccess.invoke();
            return;
        }

        // Batches are taken from the front, so they go out in the order the URIs were first seen.
        List batch = (List) batches.removeFirst();
        try {
            PendingIntent pendingIntent;
            // Ordinal 0 asks the system to set the trashed flag to false, which restores the items
            // from the trash. Ordinal 1 asks for permanent deletion.
            switch (request.action.ordinal()) {
                case 0:
                    pendingIntent = MediaStore.createTrashRequest(this.getContentResolver(), batch, false);
                    break;
                case 1:
                    pendingIntent = MediaStore.createDeleteRequest(this.getContentResolver(), batch);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            IntentSender intentSender = pendingIntent.getIntentSender();
            IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intentSender).build();
            // The user's answer arrives through deleteLauncher's result callback; this method does
            // not wait for it.
            this.deleteLauncher.launch(senderRequest, null);
        } catch (Exception e) {
            Log.e(TAG, "launch system trash action failed", e);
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

    /**
     * Opens the pager viewer over every item in display order, starting at the clicked one. It
     * animates the item's thumbnail when that thumbnail is laid out.
     */
    public final void openViewer(MediaItem curItem) {
        String curUriStr = curItem.uri;
        RecyclerView recycler = this.recyclerView;
        RecyclerView.Adapter ri = recycler != null ? recycler.getAdapter() : null;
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

        ArrayList<Uri> uriList = new ArrayList<>(allItems.size());
        int startIdx = 0;
        int index = 0;
        // The start index is the last item whose id or URI equals the clicked item's, and it stays
        // 0 if none matches. The negative check guards against int overflow of the running index.
        for (Object object : allItems) {
            int current = index++;
            if (current < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            MediaItem content = (MediaItem) object;
            uriList.add(Uri.parse(content.uri));
            if (content.id == curItem.id || Intrinsics.areEqual(content.uri, curUriStr)) {
                startIdx = current;
            }
        }

        Intent viewerIntent = new Intent(this, RecycleBinViewPageActivity.class);
        String curFilePath = curItem.path;
        String curMimeType = curItem.mimeType;
        viewerIntent.setData(Uri.parse(curUriStr));
        viewerIntent.setType(StringsKt.isBlank(curMimeType) ? "*/*" : curMimeType);
        viewerIntent.putParcelableArrayListExtra("urls", uriList);
        viewerIntent.putExtra("postion", startIdx);
        viewerIntent.putExtra("from_system_recycle_bin", true);
        // Recorded so that getSharedElements can find this thumbnail again when the viewer
        // returns.
        currentFilePath = curFilePath;
        viewerIntent.putExtra("force_shared_enter_wait", true);
        setExitSharedElementCallback(new RecycleBinListener(this));

        // A view holder exists only for items currently laid out. An off-screen item therefore has
        // no shared view, and the viewer opens without scene transition options.
        int viewPos = this.findPosition(curFilePath);
        RecyclerView mRecyclerView;
        RecyclerView.ViewHolder holder;
        View sharedView;
        if (viewPos >= 0 && (mRecyclerView = this.recyclerView) != null
                && (holder = mRecyclerView.findViewHolderForAdapterPosition(viewPos)) != null && holder.itemView != null) {
            sharedView = holder.itemView.findViewById(R.id.p1image);
        } else {
            sharedView = null;
        }

        ActivityOptionsCompat options = sharedView != null
                ? ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView, sharedView.getTransitionName())
                : null;
        this.trashLauncher.launch(viewerIntent, options);
    }

    /**
     * Queries the external MediaStore files table for trashed images and videos, sorted by expiry
     * and then by date added, newest first, and maps each row to a MediaItem. Below API 30 it
     * returns an empty list, since matching trashed rows needs that level. A null cursor also
     * yields an empty list.
     */
    public final ArrayList queryTrashedMedia() throws IOException {
        if (Build.VERSION.SDK_INT < 30) {
            return new ArrayList<>();
        }

        ArrayList list = new ArrayList<>();
        String[] projection = new String[]{"_id", "media_type", "mime_type", "date_added", "date_modified", "datetaken", "_size", "duration", "date_expires", "orientation"};
        // The values 1 and 3 are the MediaStore image and video media types. The Bundle keys below
        // are the ContentResolver QUERY_ARG constants for selection, arguments and sort order.
        String[] selectionArgs = new String[]{"1", "3"};
        Bundle args = new Bundle();
        args.putString("android:query-arg-sql-selection", "media_type IN (?, ?)");
        args.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
        args.putString("android:query-arg-sql-sort-order", "date_expires DESC, date_added DESC");
        // Only trashed rows come back. The default match would hide trashed rows instead.
        args.putInt("android:query-arg-match-trashed", MediaStore.MATCH_ONLY);

        Cursor cursor = this.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, args, null);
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
                // getColumnIndex returns -1 when orientation is absent. The item then gets
                // orientation 0 instead of the query throwing.
                int orientationColumn = cursor.getColumnIndex("orientation");

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    byte mediaType = (byte) cursor.getInt(mediaTypeColumn);
                    String mime = cursor.getString(mimeTypeColumn);
                    // A missing MIME type falls back to a wildcard chosen from the media type, so
                    // later checks on mimeType never meet null.
                    if (mime == null) {
                        if (mediaType == 3) {
                            mime = "video/*";
                        } else {
                            mime = "image/*";
                        }
                    }

                    // date_added, date_modified and date_expires are stored in seconds and are
                    // scaled to milliseconds here; datetaken is already in milliseconds.
                    long dateModified = cursor.getLong(dateModifiedColumn) * 1000L;
                    long dateAdded = cursor.getLong(dateAddedColumn) * 1000L;
                    long dateTaken = cursor.getLong(dateTakenColumn);
                    long dateExpires = cursor.getLong(dateExpiresColumn) * 1000L;
                    // Example: a scaled expiry of 5,000,000,000 ms gives dateAdded 2,408,000,000
                    // ms, since 30 days is 2,592,000,000 ms. Rows without an expiry keep their
                    // real added date.
                    if (dateExpires > 0L) {
                        // Estimate when the item was trashed from its expiry time (30 days earlier)
                        dateAdded = dateExpires - 2592000000L;
                    }

                    Uri uri = MediaUris.contentUriFor(id, mediaType);
                    // The display date prefers the taken date and falls back to the modified time.
                    // The final constructor flag records whether a taken date existed.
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
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * onCreate calls this directly only when no lock is required.
     */
    public final void loadData() {
        ActivityCoroutine.load(this);
    }

    @Override
    public final void refreshAdapter() {
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            ((MediaAdapter) mRecyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Entry point for trashing, restoring or deleting a set of URIs, with checks in this order.
     * Below API 30 it fails, and an empty list succeeds at once. With confirmation turned off, the
     * URIs are enqueued directly. If a confirmation is already open, only a toast is shown.
     * Otherwise the operation is marked in progress and the dialog is shown with two actions
     * carrying the same request.
     */
    public final void requestDelete(
            ArrayList uris,
            TrashAction strategy,
            Function0<Unit> onSuccess,
            Function0<Unit> onFailure
    ) {
        if (Build.VERSION.SDK_INT < 30) {
            onFailure.invoke();
        } else if (uris.isEmpty()) {
            onSuccess.invoke();
        } else if (!TrashPrefs.confirmBeforeDelete()) {
            this.enqueueTrashRequests(uris, strategy, onSuccess, onFailure);
        } else if (this.operationInProgress) {
            ToastUtils.showShort(R.string.operation_in_progress);
        } else {
            this.operationInProgress = true;
            ConfirmDialogs.show(this,
                    new DeleteConfirmAction(this, uris, strategy, onSuccess, onFailure),
                    new DeleteConfirmAction(uris, this, strategy, onSuccess, onFailure)
            );
        }
    }

    /**
     * Starts one batched request unless another is still pending. In that case onFailure runs and
     * the new URIs are ignored.
     */
    public final void enqueueTrashRequests(
            ArrayList uris,
            TrashAction strategy,
            Function0<Unit> onSuccess,
            Function0<Unit> onFailure
    ) {
        if (this.pendingTrashRequest != null) {
            onFailure.invoke();
            return;
        }

        // Drop duplicates and split into batches for the system dialogs
        List unique = CollectionsKt.toList(new LinkedHashSet<>(uris));
        List batches = CollectionsKt.chunked(unique, this.maxBatchSize);
        ArrayDeque queue = new ArrayDeque<>(batches);
        this.pendingTrashRequest = new TrashRequest(strategy, queue, onSuccess, onFailure);
        this.launchNextTrashRequest();
    }

    /**
     * In range mode, when the adapter is already selecting and has an anchor other than this
     * position, everything between the anchor and this position is selected. Otherwise a new drag
     * selection starts here. Either way the toolbar switches to selection mode.
     */
    @Override
    public final void onSelectPosition(int position) {
        RecyclerView mRecyclerView = this.recyclerView;
        RecyclerView.Adapter ri = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
        MediaAdapter adapter = ri instanceof MediaAdapter ? (MediaAdapter) ri : null;
        DragSelectionManager manager = this.selectionManager;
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

    /**
     * Supplies the thumbnail for the shared-element return from the viewer, based on
     * currentFilePath. It returns an empty array when the path is blank, is no longer in the list,
     * or has no laid-out view.
     */
    @Override
    public final SharedElement[] getSharedElements() {
        String filePath = currentFilePath;
        if (StringsKt.isBlank(filePath)) {
            return new SharedElement[0];
        }

        int pos = this.findPosition(filePath);
        if (pos < 0) {
            return new SharedElement[0];
        }

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null) {
                RecyclerView ri = this.recyclerView;
                RecyclerView.ViewHolder holder;
                View itemView;
                // If no view holder is found, the layout manager's view at that position is tried
                // instead.
                if (ri == null || (holder = ri.findViewHolderForAdapterPosition(pos)) == null || (itemView = holder.itemView) == null) {
                    itemView = lm.findViewByPosition(pos);
                }

                if (itemView != null) {
                    View image = itemView.findViewById(R.id.p1image);
                    if (image != null) {
                        // The transition name is built from the path's hash and is only reassigned
                        // when it differs, so the same path always gets the same name.
                        String target = "recycle:" + filePath.hashCode();
                        if (!Intrinsics.areEqual(image.getTransitionName(), target)) {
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

    /**
     * A deferred runnable runs once the return transition ends. When no transition is set, it runs
     * from the decor view's message queue instead. The reenter result is handed to the listener
     * straight away. The reenter transition is preferred, with the enter transition used when none
     * is set.
     */
    @Override
    public final void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Transition returnTransition = this.getWindow().getSharedElementReenterTransition();
        if (returnTransition == null) {
            returnTransition = this.getWindow().getSharedElementEnterTransition();
        }

        if (returnTransition == null) {
            this.getWindow().getDecorView().post(new RecycleBinRunnable(this, 1));
        } else {
            returnTransition.addListener(new TransitionEndListener(returnTransition, new RecycleBinRunnable(this, 1)));
        }

        new RecycleBinListener(this).handleReenter(resultCode, data);
    }

    /**
     * Back first clears an active selection and consumes the press. Otherwise it returns RESULT_OK
     * (-1) with the launching intent and finishes. Nothing happens while recyclerView is null.
     */
    @Override
    public final void onBackPressed() {
        RecyclerViewForEmpty recyclerView = this.recyclerView;
        if (recyclerView != null) {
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
        // Without a saved bundle the restored state stays null.
        if (savedInstanceState != null) {
            this.restoredRecyclerState = savedInstanceState.getParcelable("recycler_state");
        }

        // A lock is needed only when a non-empty PIN is stored and the safe-check setting is on.
        // In that case the OTP dialog is shown and loading is deferred further below.
        String password = PinStorage.INSTANCE.getPin();
        boolean lockRequired;
        if (!(password == null ? "" : password).equals("")) {
            lockRequired = AppConfig.INSTANCE.isSafeCheck();
        } else {
            lockRequired = false;
        }

        if (lockRequired) {
            OtpVerifyDialog.Companion.show(this.getSupportFragmentManager(), OtpVerifyDialog.Companion.getRecycleBinType());
        }

        EdgeToEdge.enable(this);
        this.setContentView(R.layout.activity_photo_list_layout);
        toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
        this.setSupportActionBar(toolbar);
        View root = this.findViewById(android.R.id.content);
        // The selection bar attaches to the content root with the first three default items.
        this.selectionBar = SelectionBars.attach(root, toolbar, Arrays.copyOf(SelectionBar.DEFAULT_ITEMS, 3), true);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar actionBar1 = this.getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.setHomeButtonEnabled(true);
        }

        ActionBar actionBar2 = this.getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(this.getResources().getText(R.string.system_recycle_bin));
        }

        Toolbar bar = toolbar;
        if (bar != null) {
            bar.setNavigationOnClickListener(v -> onBackPressed());
        }

        bar = toolbar;
        if (bar != null) {
            bar.setTitle(R.string.system_recycle_bin);
        }

        this.recyclerView = (RecyclerViewForEmpty) this.findViewById(R.id.recycler);
        AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appBarLayout);
        RecyclerView listView = this.recyclerView;
        if (listView != null) {
            // Toolbar elevation tracks whether the list can still scroll up, which is true
            // whenever it is away from the top.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    TrashBars.setElevated(toolbar, rv.canScrollVertically(-1));
                }
            });
        }

        FastScrollerHelper.INSTANCE.create(this.recyclerView);
        // The empty view shows the nothing text with its action button hidden.
        View emptyRoot = EmptyLayoutBinding.inflate(this.getLayoutInflater()).getRoot();
        RecyclerViewForEmpty emptyList = this.recyclerView;
        if (emptyList != null) {
            emptyList.setEmptyView(emptyRoot);
        }

        emptyList = this.recyclerView;
        if (emptyList != null) {
            emptyList.setupZoomListener(new RecycleBinListener(this));
        }

        emptyText = (TextView) emptyRoot.findViewById(R.id.not_found);
        emptyText.setText(R.string.nothing);
        Button btn_not_found = (Button) emptyRoot.findViewById(R.id.not_found_button);
        btn_not_found.setVisibility(View.GONE);

        TrashBars.setScrollFlags(this.toolbar, false);

        // Dark theme or night mode uses the surface colour for the bars
        boolean lightBars = !(AppConfig.INSTANCE.getConfig().getThemeConfig().getMode() == 1 || (this.getResources().getConfiguration().uiMode & 0x30) == 32);
        int barColor = lightBars ? R.color.background_color : R.color.main_bar_surface;
        TrashBars.applyBarColors(this, this.toolbar, barColor);
        // With dark bars, the app bar background is also set to the same surface colour.
        if (!lightBars) {
            appBarLayout.setBackgroundColor(getColor(barColor));
        }

        TrashBars.applyInsets(this.toolbar, this.recyclerView);
        MediaAdapter adapter = new MediaAdapter(this);
        this.recyclerView.setAdapter(adapter);

        // The selection manager acts as the list's touch listener and holds the selection mode.
        // The mode follows the path-selection preference and is checked again in onResume.
        DragSelectionManager selection = new DragSelectionManager(adapter);
        if (TrashPrefs.usePathSelection()) {
            selection.setMode(SelectionMode.PATH);
        } else {
            selection.setMode(SelectionMode.RANGE);
        }
        this.selectionManager = selection;
        this.recyclerView.addOnItemTouchListener(this.selectionManager);

        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }

        // Only a stored count of 0 becomes 3 for the initial grid. applyLayout then configures the
        // adapter columns from the same config.
        byte spanCount = AppConfig.INSTANCE.getConfig().getTimeLineConfig().getSpanCount();
        byte initialSpanCount = spanCount != 0 ? spanCount : 3;
        StableGridLayoutManager layoutManager = new StableGridLayoutManager(initialSpanCount);
        this.recyclerView.setLayoutManager(layoutManager);

        applyLayout(AppConfig.INSTANCE.getConfig().getTimeLineConfig());
        // With a lock, loadData is not called here; a runnable is posted to run one second later
        // instead.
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
            bar.setOnMenuItemClickListener(new RecycleBinListener(this));
        }
    }

    /**
     * Caches menu items for setSelectionMode, and the share item is hidden here.
     */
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

        this.shareMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes directly, without clearing a selection the way onBackPressed does.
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

    /**
     * Reapplies the selection-mode preference if it changed while the activity was in the
     * background.
     */
    @Override
    public final void onResume() {
        super.onResume();
        DragSelectionManager manager = this.selectionManager;
        if (manager != null) {
            boolean usePathSelection = TrashPrefs.usePathSelection();
            if (usePathSelection != (manager.mode == SelectionMode.PATH)) {
                this.selectionManager.setMode(usePathSelection ? SelectionMode.PATH : SelectionMode.RANGE);
            }
        }
    }

    /**
     * A null state is stored when no layout manager is attached.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Parcelable layoutState = null;
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutState = layoutManager.onSaveInstanceState();
            }
        }

        outState.putParcelable("recycler_state", layoutState);
    }

    @Override
    public final void notifyItemRemoved(int position) {
        RecyclerView mRecyclerView = this.recyclerView;
        if (mRecyclerView != null) {
            ((MediaAdapter) mRecyclerView.getAdapter()).notifyItemChanged(position);
        }
    }

    /**
     * Shows or hides the selection UI: select-all, the selection bar, the title, and the sort,
     * group and filter items. Delete, unselect-all, restore and share stay hidden in both states.
     * The share item is used without a null check, so this expects onCreateOptionsMenu to have
     * run.
     */
    @Override
    public final void setSelectionMode(boolean mode) {
        if (mode) {
            ((AppBarLayout) this.findViewById(R.id.appBarLayout)).setExpanded(true, false);
            Toolbar bar = this.toolbar;
            if (bar != null) {
                TrashBars.setScrollFlags(bar, false);
            }
        } else {
            Toolbar bar = this.toolbar;
            if (bar != null) {
                TrashBars.setScrollFlags(bar, false);
            }
        }

        MenuItem deleteItem = this.deleteMenuItem;
        if (deleteItem != null) {
            deleteItem.setVisible(false);
        }

        MenuItem selectAllItem = this.selectAllMenuItem;
        RecyclerViewForEmpty list;
        int total;
        // All items count as selected only when at least one item exists and every item is
        // selected. For example, 5 of 5 turns the action into deselect all, while an empty list
        // keeps select all.
        boolean allSelected = mode && (list = this.recyclerView) != null
                && (total = countItems(list)) > 0 && getSelectedItems(list).size() == total;

        if (selectAllItem != null) {
            selectAllItem.setVisible(mode);
            if (mode) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS and 0 is SHOW_AS_ACTION_NEVER, so select-all
                // sits in the toolbar only during selection.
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
                        // Example: 3 of 10 selected gives the selected label followed by (3/10).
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

        // Elevation is recomputed from whether the list can scroll up, matching the scroll
        // listener set in onCreate.
        Toolbar toolbar = this.toolbar;
        View view = this.recyclerView;
        boolean elevated = view != null && view.canScrollVertically(-1);
        if (toolbar == null) {
            return;
        }

        TrashBars.setElevated(toolbar, elevated);
    }

    @Override
    public final AppCompatActivity getSelf() {
        return this;
    }

    /**
     * Opens the first item whose URI or id matches. The call is ignored during selection mode or
     * when nothing matches.
     */
    @Override
    public final void openItemById(long id, String uri) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            RecyclerView.Adapter ri = view.getAdapter();
            MediaAdapter adapter = ri instanceof MediaAdapter ? (MediaAdapter) ri : null;
            if (adapter != null && !adapter.isInSelectionMode()) {
                MediaItem found = null;
                for (Object group : adapter.groups) {
                    for (Object object : ((MediaGroup) group).items) {
                        MediaItem item = (MediaItem) object;
                        if (Intrinsics.areEqual(item.uri, uri) || item.id == id) {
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
