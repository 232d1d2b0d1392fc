/*
 * Shows a grid of the photos and videos stored under one privacy-storage path, which arrives as
 * the "file_path" intent extra. onCreate sets up the toolbar, selection bar, system-bar colours
 * and recycler, then setupAdapter installs a PhotoAdapter, a SelectionManager and a grid layout
 * and starts an asynchronous LoadCoroutine. Selection state is held as the `selected` flag on each
 * PhotoItem in the adapter's sections. The static counting and selection helpers walk those
 * sections, and updateSelectionMode rebuilds menu visibility, toolbar title and elevation from
 * them. Tapping an item opens the view pager with a shared-element transition; getSharedElements
 * uses the same "folder/name" path to find the grid view again when the user comes back. onPause
 * raises needsReload, which the next onStart consumes with compareAndSet to reload once.
 */
package k3.activity.privacy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import k3.activity.RecyclerViewForEmpty;
import k3.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity;

import unnamed.ActivityHelper;
import unnamed.ActivityLauncher;
import unnamed.ActivityResultCallback;
import unnamed.AddressFormatter;
import unnamed.AppInfo;
import unnamed.AppPrefs;
import unnamed.ArchiveUtils;
import unnamed.BaseActivity;
import unnamed.BaseActivity2;
import unnamed.BooleanRef;
import unnamed.CharUtils;
import unnamed.Constants;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineUtils;
import unnamed.DefaultDispatchers;
import unnamed.DelayedTask;
import unnamed.EdgeToEdgeHelper;
import unnamed.EmptyViewBinding;
import unnamed.EqualityUtil;
import unnamed.FileItem;
import unnamed.GridHelper;
import unnamed.HostProvider;
import unnamed.IntRef;
import unnamed.ItemListener;
import unnamed.LifecycleScopes;
import unnamed.LoadCoroutine;
import unnamed.LocaleUtils;
import unnamed.MenuClickListener;
import unnamed.MimeTypeUtils;
import unnamed.NavigationClickListener;
import unnamed.PhotoAdapter;
import unnamed.PhotoItem;
import unnamed.PhotoSection;
import unnamed.PostHelper;
import unnamed.PreDrawListener;
import unnamed.PrivacyPaths;
import unnamed.RecyclerAdapter;
import unnamed.RecyclerLayoutManager;
import unnamed.ReenterListener;
import unnamed.ScrollListener;
import unnamed.SelectionBar;
import unnamed.SelectionManager;
import unnamed.SelectionMode;
import unnamed.ShareRunnable;
import unnamed.SharedElement;
import unnamed.ShortcutIntentFactory;
import unnamed.StartActivityContract;
import unnamed.StorageUtils;
import unnamed.StringPrefixUtils;
import unnamed.ThemeConstants;
import unnamed.TransitionEndListener;
import unnamed.TransitionHelper;
import unnamed.TransitionOptions;
import unnamed.UnselectCoroutine;
import unnamed.ViewHolderBase;
import unnamed.ViewSettings;
import unnamed.ViewUtils;
import unnamed.WindowHelper;

/**
 * Implements ItemListener so the PhotoAdapter built in setupAdapter can call back into this
 * activity for clicks, range selection, removals and refreshes. Implements HostProvider by
 * returning itself from getHost.
 */
public class PrivacyPhotoListActivity extends BaseActivity2 implements ItemListener, HostProvider {

    public static final int ZERO_VALUE = 0b0;

    /**
     * Set to true in every onPause and cleared atomically by onStart, so a reload runs once per
     * pause/start cycle. It starts false, so the first onStart after onCreate adds no load beyond
     * the one setupAdapter already starts.
     */
    public final java.util.concurrent.atomic.AtomicBoolean needsReload
            = new java.util.concurrent.atomic.AtomicBoolean(false);

    public androidx.appcompat.widget.Toolbar toolbar;
    public RecyclerViewForEmpty recyclerView;

    /**
     * Sent back under EXTRA_RESULT_CHANGED when a back press finishes the activity.
     */
    public boolean resultSet;

    /**
     * Holds the "folder/name" path of the item last tapped. getSharedElements looks this path up
     * to find the grid view on return; while it is blank, no shared element is offered.
     */
    public java.lang.String currentPath =
            "";

    /**
     * Registered in onCreate. onItemClick uses it to start the view pager together with the
     * scene-transition options.
     */
    public ActivityLauncher launcher;

    /**
     * Taken from the inflated empty view in setupAdapter and made visible there.
     */
    public android.view.View loadingIndicator;

    /**
     * Created in setupAdapter around the adapter. Its mode is PATH when privacyPhotoMode is on and
     * RANGE otherwise, and onResume re-applies this rule.
     */
    public SelectionManager selectionManager;

    public RecyclerViewFastScroller fastScroller;

    /**
     * Restored from the "recycler_state" key in onCreate; onSaveInstanceState writes that key from
     * the layout manager's saved state.
     */
    public android.os.Parcelable recyclerState;

    /**
     * The path from the intent. It supplies the toolbar title, and shareFiles compares it with
     * each item's "folder/name" to find the item to share. onCreate dereferences it, so the extra
     * must be present.
     */
    public java.lang.String filePath;

    /**
     * Reset to "" by cancelTransition together with transitionId when a pending pre-draw listener
     * is removed.
     */
    public java.lang.String transitionName =
            "";
    public long transitionId;

    public int pendingCount;

    /**
     * This and the other MenuItem fields stay null until onCreateOptionsMenu runs, which is why
     * every use in updateSelectionMode checks for null first.
     */
    public android.view.MenuItem shareItem;

    public android.view.MenuItem moveToPrivacyAlbumItem;

    public android.view.MenuItem photoSortItem;

    public android.view.MenuItem fileTypeFilterItem;

    /**
     * Read through getNotFoundTextView, which throws if this is still null, that is, before
     * setupAdapter has run.
     */
    public android.widget.TextView notFoundTextView;

    /**
     * Attached in onCreate. updateSelectionMode switches it between selection and normal mode.
     */
    public SelectionBar selectionBar;

    public android.view.MenuItem selectAllItem;

    public android.view.MenuItem unSelectAllItem;

    public android.view.MenuItem deleteItem;

    public android.view.MenuItem moveOutPrivacyAlbumItem;

    public android.view.MenuItem showFileNameItem;

    /**
     * The order matters here: state restore, edge-to-edge, setContentView before any findViewById,
     * result-launcher registration, toolbar and bars, recycler, and finally setupAdapter, which
     * needs the recycler and toolbar to exist.
     */
    @Override
    public final void onCreate(
            final android.os.Bundle savedInstanceState
    ) {
        super.onCreate(
                savedInstanceState
        );
        // Only non-null when the activity is being re-created, for example after a configuration
        // change.
        if (savedInstanceState != null) {
            this.recyclerState = savedInstanceState.getParcelable(
                    "recycler_state"
            );
        }
        EdgeToEdgeHelper.enable(this);
        this.setContentView(
                R.layout.activity_photo_list_layout
        );
        LocaleUtils.apply(this);
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why this registration happens in onCreate.
        this.launcher = (ActivityLauncher) this.registerForActivityResult(
                new StartActivityContract(3),
                new ActivityResultCallback(this, 9)
        );
        LifecycleScopes.initLifecycle(this);
        var path = this.getIntent().getStringExtra(
                "file_path"
        );
        this.filePath = path;
        this.toolbar = this.findViewById(R.id.my_toolbar);
        this.setSupportActionBar(this.toolbar);
        final var contentView = this.findViewById(
                android.R.id.content
        );
        // These getClass calls act as null checks: they throw NullPointerException if the content
        // view or toolbar is missing, before either one is passed on.
        contentView.getClass();
        this.toolbar.getClass();
        // Arrays.copyOf passes a new four-element array copied from DEFAULT_INSETS, not the shared
        // static array itself.
        this.selectionBar = ViewUtils.attachSelectionBar(
                contentView,
                this.toolbar,
                Arrays.copyOf(SelectionBar.DEFAULT_INSETS, 4),
                true
        );
        // Each of these three steps fetches the action bar again and skips itself when there is
        // none.
        var actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hideTitle();
        }
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Throws if the "file_path" extra was absent. Otherwise the title is the display form
            // of the path's file name.
            path = this.filePath;
            path.getClass();
            actionBar.setTitle(
                    MimeTypeUtils.toDisplayName(MimeTypeUtils.getFileName(path))
            );
        }
        if (this.toolbar != null) {
            this.toolbar.setNavigationOnClickListener(
                    new NavigationClickListener(this)
            );
        }
        final AppBarLayout appBarLayout = this.findViewById(R.id.appBarLayout);
        final var appSettings = AppPrefs.settings;
        // Saved here because updateSelectionMode restores this same inset preference when
        // selection mode ends.
        final var shouldDrawUnderStatusBar = appSettings.shouldDrawUnderStatusBar;
        this.toolbar.getClass();
        LifecycleScopes.setStatusBarInset(
                this.toolbar,
                shouldDrawUnderStatusBar
        );
        // theme mode 1 or the system night mode selects the dark bar colour
        var lightStatusBar = !(appSettings.themeMode == 1
                || (this.getResources().getConfiguration().uiMode & 0x30) == 32);
        // Light mode uses the plain background colour and dark mode uses the bar surface colour.
        // The same resource is passed for both system-bar colour arguments below.
        var topBarColorRes = lightStatusBar ?
                R.color.background_color :
                R.color.main_bar_surface;
        this.toolbar.getClass();
        WindowHelper.setSystemBars(
                this,
                this.toolbar,
                null,
                topBarColorRes,
                topBarColorRes,
                2
        );
        // Only in dark mode are the app bar layout and toolbar also painted with the bar surface
        // colour.
        if (!lightStatusBar) {
            appBarLayout.getClass();
            this.toolbar.getClass();
            WindowHelper.applyLayoutColor(
                    this,
                    appBarLayout,
                    this.toolbar,
                    topBarColorRes
            );
        }
        this.recyclerView = this.findViewById(R.id.recycler);
        // setupAdapter creates the fast scroller again only if this call left it null.
        this.fastScroller = ShortcutIntentFactory.createFastScroller(this);
        if (this.recyclerView != null) {
            this.recyclerView.m(
                    new ScrollListener(
                            this,
                            6
                    ));
        }
        ShortcutIntentFactory.setupWindow(this);
        this.recyclerView.getClass();
        ShortcutIntentFactory.attachRecyclerView(
                this,
                this.recyclerView
        );
        this.recyclerView.getClass();
        // Connects the recycler, the app bar and the fast scroller for scroll behaviour.
        ThemeConstants.setupScrolling(
                this.recyclerView,
                appBarLayout,
                this.fastScroller,
                8
        );
        WindowHelper.applyPadding(
                this,
                this.toolbar,
                this.recyclerView,
                4
        );
        if (this.recyclerView != null) {
            this.recyclerView.setupZoomListener(
                    new ReenterListener(this)
            );
        }
        // Passes this activity as the adapter's ItemListener. This call also starts the first
        // asynchronous load.
        this.setupAdapter(this);
        if (this.toolbar != null) {
            this.toolbar.setOnMenuItemClickListener(
                    new MenuClickListener(
                            18,
                            this,
                            this
                    ));
        }
    }

    /**
     * Throws any Throwable, checked exceptions included, without wrapping it. The unchecked cast
     * to T means nothing has to be declared. The RuntimeException return type lets callers write
     * `throw rethrow(t)` so the compiler sees the branch end. shareFiles uses it for the
     * IOException that getCanonicalPath can throw.
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(
            java.lang.Throwable throwable
    ) throws T {
        throw (T) throwable;
    }

    /**
     * Removes a pending pre-draw listener and clears the transition name and id. Nothing changes
     * when either the recycler or the listener is null. onPause calls this so a transition is not
     * left waiting for a draw.
     */
    public final void cancelTransition() {
        var view = this.recyclerView;
        if (view != null) {
            var listener = this.preDrawListener;
            if (listener != null) {
                // Calling remove on a ViewTreeObserver that is no longer alive throws
                // IllegalStateException, so liveness is checked first. The field is cleared either
                // way.
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnPreDrawListener(
                            listener
                    );
                }
                this.preDrawListener = null;
                this.transitionName = "";
                this.transitionId = 0L;
            }
        }
    }

    /**
     * Cleared by cancelTransition once it has been detached from the recycler's view tree.
     */
    public PreDrawListener preDrawListener;

    @Override
    public final void onStart() {
        super.onStart();
        // compareAndSet reads the flag and clears it in one step, so a repeated onStart with no
        // onPause between them does not load again. Unlike startLoading, no dispatcher is passed
        // here.
        if (this.needsReload.compareAndSet(
                true,
                false
        )) {
            CoroutineLauncher.launch(
                    this.getLifecycleScope(),
                    null,
                    null,
                    new LoadCoroutine(
                            this,
                            null,
                            0
                    ),
                    3
            );
        }
    }

    @Override
    public final BaseActivity getHost() {
        return this;
    }

    /**
     * The privacyPhotoMode setting can change while the activity is in the background. For
     * example, with the setting true and the mode RANGE, the comparison is true != false, so
     * setMode(PATH) runs. When the two already agree, nothing is reset.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.selectionManager != null) {
            final var privacyPhotoMode = AppPrefs.settings.privacyPhotoMode;
            var selectionMode = this.selectionManager.mode;
            if (privacyPhotoMode != (selectionMode ==
                    SelectionMode.PATH)) {
                this.selectionManager.setMode(
                        (privacyPhotoMode ?
                                SelectionMode.PATH :
                                SelectionMode.RANGE
                        ));
            }
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // FLAG_SECURE keeps the window out of screenshots and blanks its thumbnail in the recents
        // screen. Here it is set as the user leaves.
        if (AppPrefs.settings.hideRecentsApps) {
            // 8192 is FLAG_SECURE
            this.getWindow().addFlags(
                    8192
            );
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // With the preference on, the window is secure while it has no focus, for example when the
        // recents screen is showing, and becomes unsecure again when focus returns.
        if (AppPrefs.settings.hideRecentsApps) {
            if (hasFocus) {
                this.getWindow().clearFlags(
                        8192
                );
            } else {
                this.getWindow().addFlags(
                        8192
                );
            }
        }
    }

    @Override
    public final void onItemClick(java.lang.Object item) {
        PhotoItem photo = (PhotoItem) item;
        // Stored so getSharedElements can find the same grid view when the pager returns.
        // indexOfPath matches it against each item's folder + "/" + name.
        this.currentPath = AddressFormatter.join(
                photo.folder,
                "/",
                photo.name
        );
        var intent = new android.content.Intent(
                this,
                PrivacyPhotoViewPagerActivity.class
        );
        intent.putExtra(
                Constants.EXTRA_FILE_PATH,
                this.currentPath
        );
        // The pager receives the grid's column count, which falls back to 3 when the stored span
        // is 0 or negative.
        intent.putExtra(
                Constants.EXTRA_SPAN_COUNT,
                PrivacyPhotoListActivity.getSpanCount(
                        AppPrefs.getViewSettings()
                ));
        intent.putExtra(
                Constants.EXTRA_FROM_PRIVACY,
                true
        );
        ActivityHelper.prepareTransition(
                this,
                this
        );
        // The tapped item's image view becomes the shared element only when its view holder
        // exists. Otherwise options stays null and the pager opens without a scene transition.
        var position = this.indexOfPath(
                this.currentPath
        );
        View imageView = null;
        ViewHolderBase viewHolder;
        if (position >= 0 && this.recyclerView != null
                && (viewHolder = this.recyclerView.M(position)) != null
                && viewHolder.itemView != null) {
            imageView = viewHolder.itemView.findViewById(
                    R.id.p1image
            );
        }
        TransitionOptions options = null;
        if (imageView != null) {
            options = TransitionHelper.makeSceneTransition(
                    this,
                    imageView,
                    imageView.getTransitionName()
            );
        }
        // If no activity handles the intent, a toast is shown instead of a crash. When the
        // launcher is null, nothing is launched.
        if (this.launcher != null) {
            try {
                this.launcher.launch(
                        intent,
                        options
                );
            } catch (ActivityNotFoundException e) {
                CoroutineUtils.showToast(
                        R.string.the_activity_not_found
                );
            }
        }
    }

    /**
     * The adapter callback for a removed item; only that position is refreshed. The cast expects
     * the recycler's adapter to be the PhotoAdapter set in setupAdapter.
     */
    @Override
    public final void onItemRemoved(int position) {
        if (this.recyclerView != null) {
            var adapter = (PhotoAdapter) this.recyclerView.getAdapter();
            adapter.getClass();
            adapter.refreshItem(
                    position
            );
        }
    }

    /**
     * Refreshes the moved range through the same PhotoAdapter cast.
     */
    @Override
    public final void onItemRangeMoved(
            int fromPosition,
            int toPosition
    ) {
        if (this.recyclerView != null) {
            var adapter = (PhotoAdapter) this.recyclerView.getAdapter();
            adapter.getClass();
            adapter.refreshRange(
                    fromPosition,
                    toPosition
            );
        }
    }

    /**
     * In RANGE mode, with the adapter already selecting and a previous click recorded
     * (lastClickPosition not -1) at a different position, this marks every selectable non-header
     * position from the earlier click to this one, inclusive. This position then becomes the new
     * anchor. Example: anchor 2 and position 6 visit indexes 2 to 6 and skip headers. In every
     * other case, including PATH mode and a first long-press, only this one position is selected
     * through the SelectionManager.
     */
    @Override
    public final void onRangeSelect(final int position) {
        RecyclerAdapter adapter = null;
        if (this.recyclerView != null) {
            adapter = this.recyclerView.getAdapter();
        }
        PhotoAdapter photoAdapter = null;
        if (adapter instanceof PhotoAdapter) {
            photoAdapter = (PhotoAdapter) adapter;
        }
        SelectionMode noMode = null;
        // A missing SelectionManager gives a null mode, which never equals RANGE, so the
        // single-select path is taken.
        if ((this.selectionManager != null ?
                this.selectionManager.mode :
                noMode) ==
                SelectionMode.RANGE && photoAdapter != null && photoAdapter.isSelectionMode()) {
            final var lastClickPosition = photoAdapter.lastClickPosition;
            if (lastClickPosition != -1 && lastClickPosition != position) {
                for (int index = Math.min(
                        lastClickPosition,
                        position
                ), end = Math.max(
                        lastClickPosition,
                        position
                ); index <= end; ++index) {
                    // The bounds check protects the sectionIndexes and itemIndexes lookups. These
                    // arrays turn a flat adapter position into a section index and an item index
                    // within that section.
                    if (index >= 0 && index < photoAdapter.positionCount && !photoAdapter.isHeader(
                            index
                    ) && photoAdapter.isSelectable(
                            index
                    )) {
                        var sectionIndex = photoAdapter.sectionIndexes[index];
                        var itemIndex = photoAdapter.itemIndexes[index];
                        var item = (PhotoItem) ((PhotoSection) photoAdapter.sections.get(sectionIndex)).items.get(
                                itemIndex
                        );
                        item.selected = true;
                    }
                }
                photoAdapter.lastClickPosition = position;
                // The adapter is refreshed once after the loop rather than once per item.
                photoAdapter.refresh();
                if (photoAdapter.listener != null) {
                    photoAdapter.listener.updateSelectionMode(
                            true
                    );
                }
                this.updateSelectionMode(
                        true
                );
                return;
            }
        }
        if (this.selectionManager != null) {
            this.selectionManager.select(
                    position,
                    true
            );
        }
        this.updateSelectionMode(
                true
        );
    }

    /**
     * Work after returning from the pager waits for the shared-element re-enter transition,
     * falling back to the enter transition. With neither present, a DelayedTask is posted to the
     * decor view's message queue instead.
     */
    @Override
    public final void onActivityReenter(
            int resultCode,
            android.content.Intent data
    ) {
        super.onActivityReenter(
                resultCode,
                data
        );
        var e = this.getWindow().getSharedElementReenterTransition();
        if (e == null) {
            e = this.getWindow().getSharedElementEnterTransition();
        }
        if (e == null) {
            this.getWindow().getDecorView().post(
                    new DelayedTask(
                            this,
                            5
                    ));
        } else {
            // The BooleanRef is shared with the end listener, together with the transition and
            // this activity.
            var done = new BooleanRef();
            e.addListener(
                    new TransitionEndListener(
                            done,
                            e,
                            this,
                            3
                    ));
        }
        // Passes the returned result code and data on with a ReenterListener bound to this
        // activity.
        ActivityHelper.onReenter(
                this,
                resultCode,
                data,
                new ReenterListener(this)
        );
    }

    /**
     * Builds the adapter, selection manager, grid layout and empty view, then starts the load.
     * Grouping by folder needs both a group mode other than -1 and a sort mode other than 0. For
     * example, groupMode 0 with sortMode 2 groups; any groupMode with sortMode 0 does not.
     */
    public final void setupAdapter(final ItemListener host) {
        var viewSettings = AppPrefs.getViewSettings();
        var groupByFolder = viewSettings.groupMode != -1 && viewSettings.sortMode != 0;
        var adapter = new PhotoAdapter(
                host,
                groupByFolder
        );
        this.recyclerView.getClass();
        // The adapter must be set before the SelectionManager is created, because the manager
        // wraps this adapter instance.
        this.recyclerView.setAdapter(
                adapter
        );
        this.selectionManager = new SelectionManager(
                this,
                adapter
        );
        if (AppPrefs.settings.privacyPhotoMode) {
            this.selectionManager.setMode(
                    SelectionMode.PATH
            );
        } else {
            this.selectionManager.setMode(
                    SelectionMode.RANGE
            );
        }
        this.recyclerView.getClass();
        this.recyclerView.k(
                this.selectionManager
        );
        if (this.fastScroller == null) {
            this.fastScroller = ShortcutIntentFactory.createFastScroller(this);
        }
        if (this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(
                    true
            );
        }
        // A stored span of 0 falls back to 3 columns. For example, spanCount 4 gives a four-column
        // grid.
        var spanCount = viewSettings.spanCount;
        var position = 3;
        if (spanCount != (byte) 0) {
            position = spanCount;
        }
        var layoutManager = new StableGridLayoutManager(
                position
        );
        this.recyclerView.getClass();
        this.recyclerView.setLayoutManager(
                layoutManager
        );
        // Runs after the layout manager is installed because updateGridSpan does nothing unless
        // the adapter is a PhotoAdapter and the layout manager is a GridLayoutManager.
        this.updateGridSpan(
                viewSettings
        );
        var inflater = this.getLayoutInflater();
        // Inflated with no parent and handed to the recycler as its empty view. The loading
        // indicator is shown and the not-found text hidden, and the not-found button is hidden as
        // well.
        View rootView = EmptyViewBinding.inflate(
                inflater,
                null
        ).root;
        rootView.getClass();
        if (this.recyclerView != null) {
            this.recyclerView.setEmptyView(
                    rootView
            );
        }
        View notFoundView = rootView.findViewById(
                R.id.not_found
        );
        notFoundView.getClass();
        this.notFoundTextView = (android.widget.TextView) notFoundView;
        View indicator = rootView.findViewById(
                R.id.loading_indicator
        );
        indicator.getClass();
        this.loadingIndicator = indicator;
        indicator.setVisibility(
                android.view.View.VISIBLE
        );
        this.getNotFoundTextView().setVisibility(
                android.view.View.GONE
        );
        // getNotFoundTextView was already used above, so notFoundTextView must be assigned before
        // this point.
        this.updateTitleAndCount();
        this.getNotFoundTextView().setText(R.string.nothing);
        ((Button) rootView.findViewById(
                R.id.not_found_button
        )).setVisibility(
                android.view.View.GONE
        );
        this.startLoading();
    }

    /**
     * Launches LoadCoroutine in this activity's lifecycle scope on the default dispatcher.
     */
    public final void startLoading() {
        var LifecycleScope = LifecycleScopes.lifecycleScope(this);
        var DefaultDispatcher = DefaultDispatchers.dispatcher;
        CoroutineLauncher.launch(
                LifecycleScope,
                DefaultDispatcher,
                null,
                new LoadCoroutine(
                        this,
                        null,
                        1
                ),
                2
        );
    }

    /**
     * Sets the toolbar title from filePath and the subtitle from counts over all sections. Any
     * item whose MIME type does not start with "image/" is counted as a video, unknown types
     * included. Example: 3 images and 2 videos give "3" plus count_photo, then " 、", then "2" plus
     * count_video. The separator appears only when an image part comes before it. With no items,
     * the subtitle is cleared.
     */
    public final void updateTitleAndCount() {
        if (this.toolbar != null) {
            var title = this.filePath;
            title.getClass();
            this.toolbar.setTitle(
                    MimeTypeUtils.toDisplayName(MimeTypeUtils.getFileName(title))
            );
        }

        var recycler = this.recyclerView;
        recycler.getClass();
        var adapter = recycler.getAdapter();
        adapter.getClass();
        ArrayList sections = ((PhotoAdapter) adapter).sections;
        long videoCount = 0L;
        int imageCount = 0;
        for (Object section : sections) {
            for (Object element : ((PhotoSection) section).items) {
                if (StringPrefixUtils.startsWith(
                        MimeTypeUtils.getMimeType(((PhotoItem) element).name),
                        "image/",
                        false
                )) {
                    ++imageCount;
                    continue;
                }
                videoCount += 1L;
            }
        }

        final var subtitle = new java.lang.StringBuilder();
        if (imageCount > 0) {
            subtitle.append(imageCount +
                    ViewUtils.getString(this, R.string.count_photo));
        }

        if (videoCount > 0L) {
            subtitle.append(subtitle.length() > 0 ? " 、" : "");
            subtitle.append(videoCount + ViewUtils.getString(this, R.string.count_video));
        }

        if (subtitle.length() > 0) {
            if (this.toolbar != null) {
                this.toolbar.setSubtitle(subtitle.toString());
                return;
            }
        } else if (this.toolbar != null) {
            this.toolbar.setSubtitle((CharSequence) null);
        }
    }

    /**
     * Throws through throwUninitialized when the field is still null, that is, before setupAdapter
     * has run. `throw null` ends the branch in case that call returns.
     */
    public final TextView getNotFoundTextView() {
        TextView view = this.notFoundTextView;
        if (view == null) {
            EqualityUtil.throwUninitialized("notFoundTextView");
            throw null;
        }
        return view;
    }

    /**
     * Clears the flag on every item, leaves selection mode and refreshes the adapter.
     * onBackPressed uses this so the first back press only ends a selection.
     */
    public final void clearSelection(androidx.recyclerview.widget.RecyclerView recyclerView) {
        var adapter = recyclerView.getAdapter();
        adapter.getClass();
        ArrayList sections = ((PhotoAdapter) adapter).sections;
        for (Object section : sections) {
            for (Object element : ((PhotoSection) section).items) {
                PhotoItem item = (PhotoItem) element;
                if (item.selected) {
                    item.selected = false;
                }
            }
        }
        this.updateSelectionMode(false);
        this.notifyDataChanged();
    }

    /**
     * Rebuilds toolbar and menu state for the given mode. Delete, unselect-all and both move items
     * are hidden in either mode, and share is hidden in both branches. Select-all is visible only
     * while selecting. The sort and file-type filter items are visible only outside selection
     * mode.
     */
    @Override
    public final void updateSelectionMode(final boolean isSelectionMode) {
        boolean elevated = true;
        // Entering selection mode also drops the status-bar inset on the toolbar. On exit, the
        // inset goes back to the user's preference.
        if (isSelectionMode) {
            ((AppBarLayout) this.findViewById(R.id.appBarLayout)).f(true, false, true);
            if (this.toolbar != null) {
                LifecycleScopes.setStatusBarInset(
                        this.toolbar,
                        false
                );
            }
        } else {
            if (this.toolbar != null) {
                LifecycleScopes.setStatusBarInset(
                        this.toolbar,
                        AppPrefs.settings.shouldDrawUnderStatusBar
                );
            }
        }
        android.view.MenuItem menuItem = this.deleteItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        var selectAllItem = this.selectAllItem;
        RecyclerViewForEmpty recycler;
        int totalCount;
        boolean allSelected;
        // All items count as selected only when there is at least one item and every item is
        // selected. For example, 5 selected out of 5 shows deselect_all, while an empty grid keeps
        // select_all.
        if (isSelectionMode && (recycler = this.recyclerView) != null
                && (totalCount = countAllItems(recycler)) > 0
                && getSelectedItems(recycler).size() == totalCount) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        if (selectAllItem != null) {
            selectAllItem.setVisible(isSelectionMode);
            if (isSelectionMode) {
                // SHOW_AS_ACTION_ALWAYS (2) keeps select-all in the toolbar while selecting;
                // SHOW_AS_ACTION_NEVER (0) puts it back in the overflow.
                selectAllItem.setShowAsAction(
                        2
                );
                selectAllItem.setTitle(
                        allSelected ?
                                R.string.deselect_all :
                                R.string.select_all
                );
            } else {
                selectAllItem.setShowAsAction(
                        0
                );
                selectAllItem.setTitle(
                        R.string.select_all
                );
            }
        }

        menuItem = this.unSelectAllItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.moveOutPrivacyAlbumItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.moveToPrivacyAlbumItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.showFileNameItem;
        if (menuItem != null) {
            menuItem.setVisible(!isSelectionMode);
        }

        menuItem = this.showFileNameItem;
        if (menuItem != null) {
            menuItem.setChecked(AppPrefs.getViewSettings().showFileName);
        }

        if (this.selectionBar != null) {
            this.selectionBar.setSelectionMode(isSelectionMode);
        }

        var shareItem = this.shareItem;
        if (isSelectionMode) {
            if (shareItem != null) {
                shareItem.setVisible(false);
            }

            var titleToolbar = this.toolbar;
            if (titleToolbar != null) {
                // The title is cleared first. With a selection it becomes, for example,
                // selected(2/5) with no subtitle. With nothing selected, updateTitleAndCount
                // restores the path title and the counts.
                titleToolbar.setTitle("");
                var selectedRecycler = this.recyclerView;
                if (selectedRecycler != null) {
                    ArrayList selected = getSelectedItems(selectedRecycler);
                    if (selected.size() > 0) {
                        CharSequence text = this.getResources().getText(R.string.selected);
                        int selectedCount = selected.size();
                        int allCount = countAllItems(selectedRecycler);
                        titleToolbar.setTitle(text + "(" + selectedCount + "/" + allCount + ")");
                        var subtitleToolbar = this.toolbar;
                        subtitleToolbar.getClass();
                        subtitleToolbar.setSubtitle((CharSequence) null);
                    } else {
                        this.updateTitleAndCount();
                    }
                }
            }

            menuItem = this.photoSortItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = this.fileTypeFilterItem;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        } else {
            if (shareItem != null) {
                shareItem.setVisible(false);
            }

            menuItem = this.photoSortItem;
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            menuItem = this.fileTypeFilterItem;
            if (menuItem != null) {
                menuItem.setVisible(true);
            }

            if (this.toolbar != null) {
                this.updateTitleAndCount();
            }
        }

        // The toolbar is elevated only when the recycler can still scroll up, that is, when its
        // content is scrolled away from the top. Without a recycler, it is not elevated.
        Toolbar elevationToolbar = this.toolbar;
        View view = this.recyclerView;
        if (view == null || !view.canScrollVertically(
                -1)) {
            elevated = false;
        }
        if (elevationToolbar == null) {
            return;
        }
        WindowHelper.setElevated(
                elevationToolbar,
                elevated
        );
    }

    /**
     * Refreshes the whole PhotoAdapter. It is called after bulk changes to selected flags, as in
     * clearSelection.
     */
    @Override
    public final void notifyDataChanged() {
        if (this.recyclerView != null) {
            var adapter = (PhotoAdapter) this.recyclerView.getAdapter();
            adapter.getClass();
            adapter.refresh();
        }
    }

    /**
     * Passes the column count to the adapter and the grid. A span of 1 sets both display flags. A
     * span of 2 sets only the first flag. For example, span 4 calls setDisplayMode(false, false).
     * Nothing happens without a PhotoAdapter and a GridLayoutManager.
     */
    public final void updateGridSpan(final ViewSettings settings) {
        PhotoAdapter adapter = null;
        if (this.recyclerView != null) {
            RecyclerAdapter recyclerAdapter = this.recyclerView.getAdapter();
            if (recyclerAdapter instanceof PhotoAdapter) {
                adapter = (PhotoAdapter) recyclerAdapter;
            }
        }

        PhotoAdapter photoAdapter = adapter;
        if (photoAdapter == null) {
            return;
        } else {
            RecyclerLayoutManager layoutManager = null;
            if (this.recyclerView != null) {
                layoutManager = this.recyclerView.getLayoutManager();
            }

            GridLayoutManager gridLayoutManager = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
            if (gridLayoutManager == null) {
                return;
            } else {
                boolean isSingleColumn = getSpanCount(settings) == 1;
                photoAdapter.setDisplayMode(getSpanCount(settings) == 2 || isSingleColumn, isSingleColumn);
                var config = photoAdapter.spanConfig;
                config.getClass();
                GridHelper.applySpan(gridLayoutManager, photoAdapter, config, getSpanCount(settings));
            }
        }
    }

    /**
     * Turns "folder/name" into a flat adapter position by exact string comparison. When headers
     * are shown, each section takes one position before its items. Example: sections A (2 items)
     * and B (3 items) with headers; B's second item is at 5 (A header 0, A items 1 and 2, B header
     * 3, B items 4 to 6). Without headers it would be at 3. Returns -1 when there is no match or
     * no adapter.
     */
    public final int indexOfPath(String path) {
        RecyclerAdapter recyclerAdapter = null;
        if (this.recyclerView != null) {
            recyclerAdapter = this.recyclerView.getAdapter();
        }

        PhotoAdapter photoAdapter = null;
        if (recyclerAdapter instanceof PhotoAdapter) {
            photoAdapter = (PhotoAdapter) recyclerAdapter;
        }

        if (photoAdapter == null) {
            return -1;
        } else {
            boolean showHeaders = photoAdapter.showHeaders;
            ArrayList sections = photoAdapter.sections;
            int index = 0;
            Iterator sectionIterator = sections.iterator();

            while (sectionIterator.hasNext()) {
                PhotoSection section = (PhotoSection) sectionIterator.next();
                if (showHeaders) {
                    ++index;
                }

                Iterator itemIterator = section.items.iterator();

                while (itemIterator.hasNext()) {
                    PhotoItem it = (PhotoItem) itemIterator.next();
                    if ((it.folder + "/" + it.name).equals(path)) {
                        return index;
                    }

                    ++index;
                }
            }

            return -1;
        }
    }

    /**
     * Stores the layout manager's state under "recycler_state", the key onCreate reads back. null
     * is stored when there is no recycler or no layout manager.
     */
    @Override
    public final void onSaveInstanceState(final android.os.Bundle outState) {
        outState.getClass();
        super.onSaveInstanceState(
                outState
        );
        var recyclerState = this.recyclerView;
        android.os.Parcelable state = null;
        if (recyclerState != null) {
            var manager = recyclerState.getLayoutManager();
            if (manager != null) {
                state = manager.onSaveInstanceState();
            }
        }
        outState.putParcelable(
                "recycler_state",
                state
        );
    }

    /**
     * Gives the pager's return transition the grid image for currentPath. A blank path, an unknown
     * path or an off-screen item gives an empty array. The view holder's item view is tried first,
     * then the layout manager's view at that position.
     */
    @Override
    public final SharedElement[] getSharedElements() {
        var currentPath = this.currentPath;
        if (CharUtils.isBlank(currentPath)) {
            return new SharedElement[0];
        }
        var position = this.indexOfPath(currentPath);
        if (position < 0) {
            return new SharedElement[0];
        }
        if (this.recyclerView != null) {
            var manager = this.recyclerView.getLayoutManager();
            if (manager != null) {
                ViewHolderBase viewHolder =
                        this.recyclerView != null
                                ? this.recyclerView.M(
                                position)
                                : null;
                android.view.View itemView;
                if (viewHolder != null && viewHolder.itemView != null) {
                    itemView = viewHolder.itemView;
                } else {
                    itemView = null;
                }
                itemView = itemView != null ?
                        itemView :
                        manager.findViewByPosition(
                                position
                        );
                if (itemView != null) {
                    View view = itemView.findViewById(
                            R.id.p1image
                    );
                    if (view != null) {
                        // The image's transition name is set to "privacy:" plus the path, and only
                        // rewritten when it differs. The element's Bundle carries the same path
                        // under "file_path".
                        var sharedName = "privacy:" + currentPath;

                        if (!EqualityUtil.areEqual(
                                view.getTransitionName(),
                                sharedName
                        )) {
                            view.setTransitionName(
                                    sharedName
                            );
                        }
                        var element =
                                new SharedElement[1];
                        var args = new android.os.Bundle();
                        args.putString(
                                "file_path",
                                currentPath
                        );
                        element[0] =
                                new SharedElement(view, args);
                        return element;
                    }
                }
                return new SharedElement[0];
            }
        }
        return new SharedElement[0];
    }

    /**
     * Marks a reload for the next onStart and drops any pending pre-draw transition listener. It
     * also launches an UnselectCoroutine in the lifecycle scope.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.needsReload.set(true);
        this.cancelTransition();
        CoroutineLauncher.launch(
                this.getLifecycleScope(),
                null,
                null,
                new UnselectCoroutine(
                        this,
                        null,
                        2
                ),
                3
        );
    }

    /**
     * Returns false whatever the current selection state is.
     */
    @Override
    public final boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Caches the menu items that updateSelectionMode shows and hides. The show-file-name check
     * mark follows the view settings, and share starts hidden.
     */
    @Override
    public final boolean onCreateOptionsMenu(final android.view.Menu menu) {
        menu.getClass();
        var menuInflater = this.getMenuInflater();
        menuInflater.inflate(
                R.menu.privacy_photo_list_menu,
                menu
        );
        this.shareItem = menu.findItem(
                R.id.share
        );
        this.moveToPrivacyAlbumItem = menu.findItem(
                R.id.move_to_privacy_album
        );
        this.photoSortItem = menu.findItem(
                R.id.photoSort
        );
        this.fileTypeFilterItem = menu.findItem(
                R.id.fileTypeFilter
        );
        menu.findItem(
                R.id.albumSort
        );
        this.selectAllItem = menu.findItem(
                R.id.select_all
        );
        this.unSelectAllItem = menu.findItem(
                R.id.unSelectAll
        );
        this.deleteItem = menu.findItem(
                R.id.delete
        );
        this.moveOutPrivacyAlbumItem = menu.findItem(
                R.id.move_out_privacy_album
        );
        this.showFileNameItem = menu.findItem(
                R.id.show_file_name
        );
        android.view.MenuItem menuItem = this.showFileNameItem;
        if (menuItem != null) {
            boolean showFileName = AppPrefs.getViewSettings().showFileName;
            menuItem.setChecked(
                    showFileName
            );
        }
        if (this.shareItem != null) {
            this.shareItem.setVisible(
                    false
            );
        }

        boolean created = super.onCreateOptionsMenu(menu);
        return created;
    }

    /**
     * The first back press with a selection only clears it. Without a selection, the activity
     * finishes with -1 (RESULT_OK), and the result intent is this activity's own intent carrying
     * EXTRA_RESULT_CHANGED.
     */
    @Override
    public final void onBackPressed() {
        if (this.recyclerView != null) {
            androidx.recyclerview.widget.RecyclerView recyclerView =
                    this.recyclerView;
            var selected = getSelectedItems(recyclerView);
            if (selected.size() > 0) {
                this.clearSelection(recyclerView);
            } else {
                this.getIntent()
                        .putExtra(
                                Constants.EXTRA_RESULT_CHANGED,
                                this.resultSet
                        );
                this.setResult(
                        -1,
                        this.getIntent()
                );
                this.finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * Turns the stored byte span into a column count: any value above 0 is used as is, and 0 or a
     * negative value gives 3. Examples: 4 gives 4, and -1 gives 3.
     */
    public static int getSpanCount(ViewSettings settings) {
        byte spanCount = settings.spanCount;
        Integer value = spanCount <= 0 ? null : (int) spanCount;
        if (value != null) {
            return value;
        }

        return 3;
    }

    @Override
    public final boolean onOptionsItemSelected(final android.view.MenuItem item) {
        item.getClass();
        var itemId = item.getItemId();
        boolean handled = false;
        // This item id finishes the activity. Every other id goes to the superclass.
        if (itemId == 16908332) {
            this.finish();
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Counts items across all sections; header positions are not included.
     */
    public static int countAllItems(androidx.recyclerview.widget.RecyclerView recyclerView) {
        var adapter = recyclerView.getAdapter();
        adapter.getClass();
        var sections = ((PhotoAdapter) adapter).sections;
        var sectionIterator = sections.iterator();
        int total = 0;
        while (sectionIterator.hasNext()) {
            Object sectionRaw = sectionIterator.next();
            for (var item : ((PhotoSection) sectionRaw).items) {
                total++;
            }
        }
        return total;
    }

    /**
     * Collects the items whose selected flag is set, in section order and then item order. An
     * empty list means nothing is selected.
     */
    public static java.util.ArrayList getSelectedItems(androidx.recyclerview.widget.RecyclerView recyclerView) {
        var adapter = (PhotoAdapter) recyclerView.getAdapter();
        adapter.getClass();
        var selectedItems = new ArrayList<PhotoItem>();

        var sections = adapter.sections;

        for (var sectionRaw : sections) {
            var photoSection = (PhotoSection) sectionRaw;
            var photos = photoSection.items;
            for (var photoRaw : photos) {
                var photoItem = (PhotoItem) photoRaw;
                if (photoItem.selected) {
                    selectedItems.add(photoItem);
                }
            }
        }

        return selectedItems;
    }

    /**
     * With no file types chosen, or with a set of size 4, every item is kept in a new copy of the
     * list. Otherwise each item, which must be a FileItem, is checked in order: type 0 means a
     * "video/" MIME type, then image, document and archive. The item is kept at the first match.
     * Example: a set holding only 0 keeps just names with a video MIME type.
     */
    public static java.util.ArrayList filterByFileType(
            final java.util.List items,
            final ViewSettings viewSettings
    ) {
        if (viewSettings.fileTypes.size() != 0 && viewSettings.fileTypes.size() != 4) {
            var result = new java.util.ArrayList(items.size());
            var selected = viewSettings.fileTypes;

            for (var item : items) {
                item.getClass();
                var fileItem = (FileItem) item;
                var fileName = fileItem.name;
                boolean shouldInclude = false;
                if (selected.contains(0)) {
                    fileName.getClass();
                    if (StringPrefixUtils.startsWith(MimeTypeUtils.getMimeType(fileName), "video/", false)) {
                        shouldInclude = true;
                    }
                }
                if (!shouldInclude && selected.contains(Constants.FILE_TYPE_IMAGE)) {
                    shouldInclude = MimeTypeUtils.isImageFile(fileName);
                }
                if (!shouldInclude && selected.contains(Constants.FILE_TYPE_DOCUMENT)) {
                    shouldInclude = MimeTypeUtils.isDocumentFile(fileName);
                }
                if (!shouldInclude && selected.contains(Constants.FILE_TYPE_ARCHIVE)) {
                    fileName.getClass();
                    shouldInclude = ArchiveUtils.isArchiveFile(fileName);
                }
                if (shouldInclude) {
                    result.add(fileItem);
                }
            }

            return result;
        } else {
            return new java.util.ArrayList(items);
        }
    }

    /**
     * Works only when the adapter is not in selection mode. It builds content URIs, through the
     * app's "<package>.fileprovider" authority, for every item whose MIME type does not start with
     * "image". targetIndex records where the item matching filePath falls in that list. The URI
     * for encryptedPath and the list go to a ShareRunnable posted through PostHelper. Any checked
     * exception, such as an IOException from getCanonicalPath, is rethrown unwrapped.
     */
    @Override
    public final void shareFiles(
            final long ptr,
            final java.lang.String encryptedPath
    ) {
        try {
            encryptedPath.getClass();
            if (this.recyclerView != null) {
                androidx.recyclerview.widget.RecyclerView recyclerView =
                        this.recyclerView;
                var recyclerAdapter = recyclerView.getAdapter();
                PhotoAdapter adapter = recyclerAdapter instanceof PhotoAdapter ? (PhotoAdapter) recyclerAdapter : null;
                if (adapter != null && !adapter.isSelectionMode()) {
                    ArrayList allFiles = new ArrayList();
                    IntRef targetIndex = new IntRef();
                    ArrayList sections = adapter.sections;
                    sections.getClass();
                    for (Object sectionRaw : sections) {
                        var photoSection = (PhotoSection) sectionRaw;
                        ArrayList photos = photoSection.items;

                        for (Object itemRaw : photos) {
                            var photoItem = (PhotoItem) itemRaw;
                            java.lang.String itemName = photoItem.name;
                            java.lang.String folderName = photoItem.folder;
                            // images are left out of the shared list
                            boolean skipImage = StringPrefixUtils.startsWith(MimeTypeUtils.getMimeType(itemName), "image", false);
                            if (skipImage) {
                                continue;
                            }
                            // Set from the list size before adding, so it is the index this item's
                            // URI will have. If no item matches, targetIndex is not set here.
                            if (EqualityUtil.areEqual(this.filePath, folderName + "/" + itemName)) {
                                targetIndex.value = allFiles.size();
                            }
                            String canonicalPath = StorageUtils.getPrivacyDir().getCanonicalPath();
                            canonicalPath.getClass();
                            var privacyFilePath = PrivacyPaths.resolve(canonicalPath, folderName, itemName);
                            var realFile = new File(privacyFilePath);
                            String authority = AddressFormatter.concat(AppInfo.getPackageName(), ".fileprovider");
                            // FileProvider.getUriForFile throws IllegalArgumentException for a
                            // file outside the provider's configured roots.
                            Uri uri = FileProvider.getUriForFile(CoroutineLauncher.appContext(), authority, realFile);
                            uri.getClass();
                            allFiles.add(uri);
                        }
                    }
                    // Split on "/" into at most 6 parts, of which only the first two are used, as
                    // folder and name. For example, "a/b.mp4" gives "a" and "b.mp4". An input with
                    // no "/" makes get(1) throw.
                    List splitParts = CharUtils.split(
                            encryptedPath,
                            new java.lang.String[]{"/"},
                            6
                    );
                    String canonicalPath = StorageUtils.getPrivacyDir().getCanonicalPath();
                    canonicalPath.getClass();
                    var pathParts = PrivacyPaths.resolve(
                            canonicalPath,
                            (java.lang.String) splitParts.get(0),
                            (java.lang.String) splitParts.get(1)
                    );
                    var decodedPathFile = new File(pathParts);
                    String authority = AddressFormatter.concat(AppInfo.getPackageName(), ".fileprovider");
                    Uri shareUri = FileProvider.getUriForFile(CoroutineLauncher.appContext(), authority, decodedPathFile);
                    shareUri.getClass();
                    var shareFileRunnable =
                            new ShareRunnable(
                                    this,
                                    shareUri,
                                    encryptedPath,
                                    targetIndex,
                                    allFiles,
                                    6
                            );
                    PostHelper.post(this, shareFileRunnable);
                    return;
                }
            }
        } catch (java.lang.Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Nothing needs to happen here when the empty state is cleared.
     */
    @Override
    public final void onEmptyStateCleared() {
    }
}
