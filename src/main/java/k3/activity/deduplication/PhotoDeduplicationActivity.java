/*
 * Lists groups of duplicate photos and keeps the toolbar in step with which items are selected.
 * Selection lives on the items themselves: each DedupItem carries a selected flag, and
 * getSelectedItems, onBackPressed and updateToolbar all walk the adapter's groups() and then each
 * group's data list to read or clear it. submitItems sorts each group with DedupFilter and can
 * turn on the adapter's autoSelect. It then hands the groups to the adapter and redraws the
 * toolbar, and updateToolbar(false) turns autoSelect off again. onDestroy ends a running scan by
 * sending the shared ScanTracker session an event and resetting its status to NONE.
 */
package k3.activity.deduplication;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.internal.button.DialogActionButton;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import app.album.api.LocalizedActivity;
import app.config.AppConfig;
import app.config.OtpVerifyDialog;
import app.config.PinStorage;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import java.util.List;
import java.util.ListIterator;
import k3.activity.recyclebin.SelectionBar;
import k3.activity.recyclebin.TrashBars;
import kotlin.jvm.internal.Intrinsics;
import log.Logger;


public class PhotoDeduplicationActivity
        extends LocalizedActivity
        implements ActivityCallbacks {
    /**
     * Zero. updateToolbar compares the summary length to it to decide whether to remove the
     * subtitle.
     */
    public static final int NO_VALUE = 0;

    public final String TAG = "PhotoListAct";
    /**
     * Returned to the caller as the "changed" extra when back finishes the activity.
     */
    public boolean changed;
    /**
     * These three menu items are set in onCreateOptionsMenu and stay null until the menu exists,
     * so updateToolbar checks each one before use.
     */
    public MenuItem deleteItem;
    public MenuItem scanItem;
    public MenuItem autoSelectItem;
    /**
     * updateToolbar turns it on or off to match selection mode. It may be null, so it is checked
     * first.
     */
    public SelectionBar selectionHelper;
    /**
     * Its adapter is always cast to DedupAdapter, so any other adapter type throws
     * ClassCastException.
     */
    public RecyclerViewForEmpty recyclerView;
    /**
     * Read through getToolbar, which throws while this field is still null.
     */
    public Toolbar toolbar;

    public PhotoDeduplicationActivity() {
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final AppCompatActivity getOwnerActivity() {
        return this;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    /**
     * The delete and auto-select items are hidden in both modes. Only the scan item follows the
     * mode: it shows outside selection mode.
     */
    @Override
    public final void updateToolbar(boolean selectionMode) {
        // Leaving selection mode clears the autoSelect flag that submitItems may have set on the
        // adapter.
        if (!selectionMode) {
            ((DedupAdapter) recyclerView.getAdapter()).autoSelect = false;
        }
        if (deleteItem != null) {
            deleteItem.setVisible(false);
        }
        if (autoSelectItem != null) {
            autoSelectItem.setVisible(false);
        }
        if (scanItem != null) {
            scanItem.setVisible(!selectionMode);
        }
        if (selectionHelper != null) {
            selectionHelper.setActive(selectionMode);
        }
        // Selection mode expands the app bar without animation and removes the back arrow. Normal
        // mode puts the back arrow back.
        if (selectionMode) {
            ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(true,
                    false);
            getToolbar().setNavigationIcon(null);
        } else {
            getToolbar().setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        }
        if (selectionMode) {
            this.getToolbar();
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                ArrayList<DedupItem> selectedItems = getSelectedItems(recyclerView);
                // With items selected the title counts them against all items in all groups. For
                // example, 3 selected across groups of 2 and 4 items gives "<selected text>(3/6)".
                // With none selected the title falls back to the screen name.
                if (selectedItems.size() > 0) {
                    Toolbar toolbar = this.getToolbar();
                    CharSequence selectedText = getResources().getText(R.string.selected);
                    int selectedCount = selectedItems.size();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    adapter.getClass();
                    ListIterator groups = ((DedupAdapter) adapter).groups().listIterator(0);
                    // Total number of items over all duplicate groups
                    int totalCount = 0;
                    while (groups.hasNext()) {
                        totalCount += ((DedupGroup) groups.next()).data.size();
                    }
                    toolbar.setTitle(selectedText + "(" + selectedCount + "/" + totalCount
                            + ")");
                    this.getToolbar().setSubtitle("");
                } else {
                    this.getToolbar().setTitle(R.string.photo_deduplication);
                }
            }
        } else {
            this.getToolbar();
            this.getToolbar().setTitle(R.string.photo_deduplication);
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.getClass();
                // An empty summary sets the subtitle to null, which removes it rather than leaving
                // a blank line.
                String summc = ((DedupAdapter) adapter).summary();
                if ((summc.length() == NO_VALUE)) {
                    this.getToolbar().setSubtitle(null);
                } else {
                    this.getToolbar().setSubtitle(summc);
                }
            }
        }
        Toolbar toolbar = this.getToolbar();
        View listView = this.recyclerView;
        // The toolbar is raised only when the list can still scroll up, that is, when it is not at
        // the top.
        TrashBars.setElevated(toolbar, listView != null && listView.canScrollVertically(-1));
    }

    @Override
    public final void onSelected(Object data) {
        DedupItem item = (DedupItem) data;
    }

    @Override
    public final void onLongPressed(int position) {
        // A long press at any position just enters selection mode; the position is not used.
        this.updateToolbar(true);
    }

    /**
     * Back works in two steps. If items are selected, it clears them and stays on the screen.
     * Otherwise it returns the result and finishes. While recyclerView is null, back does nothing.
     */
    @Override
    public final void onBackPressed() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // While items are selected, back clears the selection instead of leaving
            if (this.getSelectedItems(recyclerView).size() > 0) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.getClass();
                ListIterator groups = ((DedupAdapter) adapter).groups().listIterator(0);
                // Flags are cleared in place. The full data-change notify that follows redraws
                // every row so the check marks disappear.
                while (groups.hasNext()) {
                    ListIterator items = ((DedupGroup) groups.next()).data.listIterator(0);

                    while (items.hasNext()) {
                        DedupItem item = (DedupItem) items.next();
                        if (item.selected) {
                            item.selected = false;
                        }
                    }
                }

                this.updateToolbar(false);
                this.notifyDataChanged();
                return;
            }
            // The "changed" flag is sent back on the launching intent. Glide requests are paused
            // before the activity finishes.
            this.getIntent().putExtra("changed", this.changed);
            this.setResult(-1, this.getIntent());
            Glide.with(this).pauseRequests();
            this.finish();
            super.onBackPressed();
        }
    }

    @Override
    public final void notifyItemChanged(int position) {
        // This helper and the two below pass the change to the adapter and do nothing while the
        // list or its adapter is missing.
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public final void notifyDataChanged() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void notifyRangeChanged(int offsetStart, int itemCount) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(offsetStart, itemCount);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a PIN is stored and the safe check is on, an OTP verification dialog opens over the
        // screen. The layout still loads underneath it.
        if (!PinStorage.INSTANCE.getPin().isEmpty() && AppConfig.INSTANCE.isSafeCheck()) OtpVerifyDialog.Companion.show(getSupportFragmentManager(), OtpVerifyDialog.Companion.getPrivateSpaceType());
        setContentView(R.layout.activity_photo_list_layout);
        new InflateCallback(this).onInflateFinished(findViewById(android.R.id.content));
        // Any result from this launcher triggers a full list refresh.
        this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> notifyDataChanged());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.getClass();
        // The item references are kept so updateToolbar can change their visibility later.
        this.getMenuInflater().inflate(R.menu.photo_deduplication_menu, menu);
        this.deleteItem = menu.findItem(R.id.delete);
        this.scanItem = menu.findItem(R.id.scan_photos);
        this.autoSelectItem = menu.findItem(R.id.auto_select);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Any active scan session first gets a cancel event. Then the tracker drops the session
        // and reports NONE.
        ScanState state = ScanTracker.state;
        ScanSession session = state.activeSession;
        if (session != null) {
            session.emit(ScanEvent.create("用户取消扫描", null));
        }

        state.activeSession = null;
        state.status.setValue(ScanStatus.NONE);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        // A matching item finishes the activity directly, without the selection clearing and
        // "changed" extra that onBackPressed applies.
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.getClass();
        boolean prepared = super.onPrepareOptionsMenu(menu);
        MenuItem scanPhotosItem = menu.findItem(R.id.scan_photos);
        // The scan item is made visible each time the menu is prepared, whatever updateToolbar
        // last set.
        scanPhotosItem.setVisible(true);
        return prepared;
    }

    @Override
    public final void onResult(long id, String value) {

    }

    /**
     * Never returns null. An unset toolbar raises Kotlin's uninitialized-property exception
     * instead.
     */
    public final Toolbar getToolbar() {
        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        } else {
            return toolbar;
        }
    }

    /**
     * These fields are filled by showScanDialog from the dialog's custom view and action buttons.
     * They stay null before it runs or when building the dialog fails.
     */
    public MaterialDialog scanDialog;
    public ProgressBar progressBar;
    public TextView currentFileText;
    public TextView statusText;
    public DialogActionButton positiveButton;
    public DialogActionButton negativeButton;

    /**
     * The dialog ignores taps outside it and does not close itself when a button is pressed, so
     * the button listeners decide when it goes. Views are looked up only after customView attaches
     * the progress layout. Any exception is logged and leaves scanDialog unchanged.
     */
    public final void showScanDialog() {
        try {
            MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
            String message = this.getString(R.string.scan_duplicate_photos);
            dialog.title(null, message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.noAutoDismiss();
            DialogCustomViewExtKt.customView(dialog, R.layout.deduplication_progress, null, false, false, false, false);
            this.progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
            this.currentFileText = (TextView) dialog.findViewById(R.id
                    .currentFileText);
            this.statusText = (TextView) dialog.findViewById(R.id.tv_status);
            this.positiveButton = DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE);
            this.negativeButton = DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE);
            dialog.positiveButton(R.string.start, null, new IndexedListener(this, 25));
            dialog.negativeButton(android.R.string.cancel, null, new SpeechHandler(24, this, dialog));
            dialog.show();
            this.scanDialog = dialog;
        } catch (Exception exception) {
            Logger.Tagged logger = Logger.INSTANCE.tag(this.TAG);
            logger.error(exception, "显示升级dialog失败");
        }

    }

    /**
     * Collects the selected items in group order, then item order within each group. Returns an
     * empty list when nothing is selected. getClass() on a null list or adapter throws
     * NullPointerException.
     */
    public final ArrayList<DedupItem> getSelectedItems(RecyclerView recyclerView) {
        recyclerView.getClass();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.getClass();
        DedupAdapter groupAdapter = (DedupAdapter) adapter;
        ArrayList<DedupItem> list = new ArrayList<>();

        ListIterator items = groupAdapter.groups().listIterator(0);

        while (items.hasNext()) {
            Object group = items.next();
            ListIterator itemSequence = ((DedupGroup) group).data.listIterator(0);
            while (itemSequence.hasNext()) {
                DedupItem dedupItem = (DedupItem) itemSequence.next();
                if (dedupItem.selected) {
                    list.add(dedupItem);
                }
            }
        }

        return list;
    }

    /**
     * Each group with more than one item is sorted in place with the DedupFilter comparator, so
     * the caller's lists change too. With autoSelect set, the adapter flag is turned on and the
     * toolbar enters selection mode. Nothing happens while recyclerView is null.
     */
    public final void submitItems(List<DedupGroup> itemsData, boolean autoSelect) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.getClass();
            DedupAdapter groupAdapter = (DedupAdapter) adapter;

            ListIterator items = itemsData.listIterator(0);
            while (items.hasNext()) {
                Object group = items.next();
                List<DedupItem> data = ((DedupGroup) group).data;
                if (data.size() > 1) {
                    DedupFilter filter = DedupFilter.INSTANCE;
                    java.util.Collections.sort(data, filter);
                }
            }
            if (autoSelect) {
                DedupAdapter dedupAdapter = (DedupAdapter) groupAdapter;
                dedupAdapter.autoSelect = true;
            }

            groupAdapter.setData(itemsData, true);
            this.updateToolbar(autoSelect);
        }
    }
}
