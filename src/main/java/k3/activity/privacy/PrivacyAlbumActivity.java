/*
 * Shows the private album as a selectable grid behind a PIN gate, and also accepts images shared
 * into it. onCreate first collects the URIs of SEND and SEND_MULTIPLE intents and hands them to
 * ShareHandler; otherwise, while the view model is not unlocked, it shows or reattaches a PIN
 * fragment. It then builds the RecyclerViewForEmpty with its empty view, fast scroller, selection
 * touch listener, grid layout manager and PrivacyAlbumAdapter, and observes the view model's
 * loadingState. setSelectionMode keeps the menu, selection bar and toolbar title in step with
 * selection, and onBackPressed leaves selection mode before it finishes. The pause and resume
 * hooks launch background blocks, and the task preview is hidden with FLAG_SECURE when the setting
 * asks for it.
 */
package k3.activity.privacy;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.qtalk.recyclerviewfastscroller.RecyclerViewFastScroller;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import k3.activity.RecyclerViewForEmpty;
import k3.activity.browsing.ComicBrowserActivity;
import k3.activity.browsing.ComicPhotoActivity;

import unnamed.AppSettings;
import unnamed.AppPrefs;
import unnamed.DefaultDispatchers;
import unnamed.MainDispatchers;
import unnamed.EqualityUtil;
import unnamed.EdgeToEdgeHelper;
import unnamed.ThemeConstants;
import unnamed.BaseActivity2;
import unnamed.ComponentFragmentManager;
import unnamed.CoroutineLauncher;
import unnamed.LifecycleScopes;
import unnamed.MenuItemHandler;
import unnamed.ShortcutIntentFactory;
import unnamed.WindowHelper;
import unnamed.ItemPositions;
import unnamed.Constants;
import unnamed.LocaleUtils;
import unnamed.StateObserver;
import unnamed.PinDialogFragment;
import unnamed.PinInputFragment;
import unnamed.SelectionBar;
import unnamed.SelectionBarFactory;
import unnamed.SupportBar;
import unnamed.TouchMode;
import unnamed.SelectionTouchListener;
import unnamed.ActivityLauncher;
import unnamed.StartActivityContract;
import unnamed.ActivityResultCallback;
import unnamed.PrivacyAlbumViewModel;
import unnamed.ReflectionFactory;
import unnamed.ActivityDelegate;
import unnamed.ViewModelSource;
import unnamed.PrivacyItem;
import unnamed.ItemIterator;
import unnamed.EmptyStateBinding;
import unnamed.ScrollCallback;
import unnamed.ObservableState;
import unnamed.ObserverAdapter;
import unnamed.PostedRunnable;
import unnamed.ZoomCallback;
import unnamed.NavigationClickListener;
import unnamed.PinDialogs;
import unnamed.ShareHandler;
import unnamed.PrivacyCallback;
import unnamed.AdapterCallback;
import unnamed.PrivacyAlbumAdapter;
import unnamed.PauseBlock;
import unnamed.ResumeBlock;

public final class PrivacyAlbumActivity extends BaseActivity2 {

    public static final int DEFAULT_STATE;

    public RecyclerViewForEmpty recycleView;
    public PrivacyAlbumAdapter adapter;
    public SelectionBar selectionBar;
    /**
     * Layout-manager state read from the "recycler_state" key that onSaveInstanceState writes;
     * assigned only when the bundle holds a non-null value.
     */
    public Parcelable savedRecyclerState;
    public SelectionTouchListener touchListener;
    public int savedIndex;

    public ActivityLauncher launcher;

    /**
     * Set in onPause and cleared by compareAndSet in onResume, so ResumeBlock runs only on a
     * resume that follows a pause, not on the first resume after onCreate.
     */
    public final AtomicBoolean wasPaused;
    /**
     * Built in the constructor from ViewModelSource variants 0, 1 and 2; read through
     * getViewModel.
     */
    public final ActivityDelegate viewModel;
    /**
     * These menu items stay null until onCreateOptionsMenu runs, which is why setSelectionMode
     * checks each one before using it.
     */
    public MenuItem hideCoverItem;
    public MenuItem hidePreviewItem;
    public MenuItem changePinItem;
    public MenuItem deleteItem;
    public MenuItem removeItem;
    public MenuItem moveItem;
    public Toolbar toolbarView;

    static {
        DEFAULT_STATE = 0;
    }

    public PrivacyAlbumActivity() {
        ViewModelSource factorySource = new ViewModelSource(this, 0);
        viewModel = new ActivityDelegate(ReflectionFactory.a(PrivacyAlbumViewModel.class),
                new ViewModelSource(this, 1), factorySource, new ViewModelSource(this, 2));
        wasPaused = new AtomicBoolean(false);
    }

    @Override
    public final void setupContent() {
    }

    @Override
    public final boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Returns the adapter created in onCreate. If it has not been assigned yet, the method ends in
     * EqualityUtil.b0 followed by throw null, so callers never get null back; getRecycleView and
     * getToolbar follow the same pattern.
     */
    public final PrivacyAlbumAdapter getAdapter() {
        PrivacyAlbumAdapter currentAdapter = adapter;
        if (currentAdapter != null) {
            return currentAdapter;
        }
        EqualityUtil.b0("adapter");
        throw null;
    }

    public final RecyclerViewForEmpty getRecycleView() {
        RecyclerViewForEmpty currentRecycleView = recycleView;
        if (currentRecycleView != null) {
            return currentRecycleView;
        }
        EqualityUtil.b0("recycleView");
        throw null;
    }

    public final Toolbar getToolbar() {
        Toolbar currentToolbar = toolbarView;
        if (currentToolbar != null) {
            return currentToolbar;
        }
        EqualityUtil.b0("toolbar");
        throw null;
    }

    /**
     * Casts the delegate's value, so every caller shares the same PrivacyAlbumViewModel instance
     * that the delegate returns.
     */
    public final PrivacyAlbumViewModel getViewModel() {
        return (PrivacyAlbumViewModel) viewModel.getValue();
    }

    /**
     * A stored browse style outside 0..2 falls back to 1. Style 2 opens ComicBrowserActivity and
     * any other style opens ComicPhotoActivity; for example, a stored 5 becomes 1 and opens
     * ComicPhotoActivity.
     */
    public final void openAlbum(String albumPath) {
        int albumBrowseStyle = AppPrefs.getBrowseStyle();
        if (albumBrowseStyle != 0 && albumBrowseStyle != 1 && albumBrowseStyle != 2) {
            albumBrowseStyle = 1;
        }
        Class activityClass = (albumBrowseStyle == 2) ? ComicBrowserActivity.class : ComicPhotoActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("albumName", albumPath);
        intent.putExtra(Constants.EXTRA_FROM_PRIVACY, true);
        // The launcher is registered partway through onCreate, so calling this earlier ends in the
        // throwing branch.
        ActivityLauncher launcher = this.launcher;
        if (launcher != null) {
            CoroutineLauncher.startForResult(launcher, intent, this);
        } else {
            EqualityUtil.b0("launcher");
            throw null;
        }
    }

    /**
     * In selection mode, back clears the selected flag on every item from selection.itemsFrom(0),
     * leaves selection mode and refreshes the view model, so the screen stays open. Outside
     * selection mode the activity finishes with RESULT_OK.
     */
    @Override
    public final void onBackPressed() {
        // The return value is unused, but the call still fails when recycleView has not been set.
        getRecycleView();
        if (getAdapter().isSelectionMode()) {
            ItemIterator iterator = (ItemIterator) getAdapter().selection.itemsFrom(0);
            while (iterator.hasNext()) {
                Object item = iterator.next();
                PrivacyItem privacyItem = (PrivacyItem) item;
                if (privacyItem.selected) {
                    privacyItem.selected = false;
                }
            }
            setSelectionMode(false);
            getViewModel().refresh();

        } else {
            // Image requests are paused before finishing so pending loads stop with the screen.
            setResult(Activity.RESULT_OK, new Intent());
            Glide.with(this).pauseRequests();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable savedState = savedInstanceState.getParcelable("recycler_state");
            if (savedState != null) {
                this.savedRecyclerState = savedState;
            }
        }

        LocaleUtils.applyLocale(this);
        boolean isShareIntent = false;
        // Set to 0 further down when a dark theme applies, which selects the bar color and the
        // app-bar tint.
        int initialIndex = 1;
        if ("android.intent.action.SEND_MULTIPLE".equals(getIntent().getAction()) || "android.intent.action.SEND".equals(getIntent().getAction())) {
            // A LinkedHashSet drops duplicate URIs but keeps their first-seen order. For example,
            // two clip items with the same URI plus an identical data string yield one URI.
            Set<Uri> uris = new LinkedHashSet<>();
            if (getIntent() != null) {
                String data = getIntent().getDataString();
                ClipData clipData = getIntent().getClipData();
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item.getUri() != null) {
                            Uri uri = item.getUri();
                            uri.getClass();
                            uris.add(uri);
                        }
                    }
                }
                if (data != null) {
                    Uri uri = Uri.parse(data);
                    uri.getClass();
                    uris.add(uri);
                }
                // EXTRA_STREAM is consulted only when neither the clip data nor the data string
                // produced a URI.
                if (uris.size() == 0) {
                    Uri streamUri = (Uri) getIntent().getParcelableExtra("android.intent.extra.STREAM");
                    if (streamUri != null) {
                        uris.add(streamUri);
                    }
                }
            }
            // A share with at least one URI skips both the PIN gate and the delayed PostedRunnable
            // below, because isShareIntent becomes true.
            if (uris.size() > 0) {
                ShareHandler.handleShared(this, new ArrayList<>(uris), AppPrefs.settings.hideAlbumCover, new PrivacyCallback(this, 0));
                isShareIntent = true;
            }
        }

        if (!isShareIntent && !getViewModel().unlocked) {
            PrivacyCallback pinCallback = new PrivacyCallback(this, 2);
            Object foundFragment = null;
            Iterable fragments = B().c.f();
            fragments.getClass();
            // Reattach the callback to a PIN fragment restored by the fragment manager.
            for (Object fragment : fragments) {
                if (fragment instanceof PinInputFragment) {
                    foundFragment = fragment;
                    break;
                }
                if (fragment instanceof PinDialogFragment) {
                    foundFragment = fragment;
                    break;
                }
            }
            // The first PinInputFragment or PinDialogFragment found receives the new callback, so
            // its result reaches this activity instance rather than a destroyed one.
            if (foundFragment instanceof PinInputFragment) {
                PinInputFragment pinInputFragment = (PinInputFragment) foundFragment;
                pinInputFragment.callback = pinCallback;
            } else if (foundFragment instanceof PinDialogFragment) {
                PinDialogFragment pinDialogFragment = (PinDialogFragment) foundFragment;
                pinDialogFragment.callback = pinCallback;
            } else {
                // A missing or empty "password" entry in the "privacy_album" MMKV store leads to a
                // full-screen PinDialogFragment shown under a random UUID tag. Otherwise
                // PinDialogs.show is used.
                String savedPin = MMKV.q(1, "privacy_album", "privacy_album").getString("password", "");
                if ((savedPin != null ? savedPin : "").length() == 0) {
                    ComponentFragmentManager fragmentManager = B();
                    Bundle args = new Bundle();
                    PinDialogFragment pinDialogFragment = new PinDialogFragment();
                    pinDialogFragment.setArguments(args);
                    pinDialogFragment.callback = pinCallback;
                    pinDialogFragment.l(R.style.Dialog_FullScreen);
                    String tag = UUID.randomUUID().toString();
                    tag.getClass();
                    pinDialogFragment.n(fragmentManager, tag);
                } else {
                    PinDialogs.show(B(), 0, pinCallback, 2);
                }
            }
        }

        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_photo_list_layout);
        LifecycleScopes.applyStatusBar(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        RecyclerViewFastScroller fastScroller = ShortcutIntentFactory.findFastScroller(this);
        // The empty view is inflated without a parent. It starts with the loading indicator
        // visible and the text and button hidden; the loadingState observer below updates these
        // later.
        View emptyView = EmptyStateBinding.inflate(getLayoutInflater(), null).root;
        emptyView.getClass();
        View recycler = findViewById(R.id.recycler);
        recycler.getClass();
        recycleView = (RecyclerViewForEmpty) recycler;
        ThemeConstants.applyInsets(getRecycleView(), appBarLayout, fastScroller, 8);
        getRecycleView().setEmptyView(emptyView);
        getRecycleView().setupZoomListener(new ZoomCallback(this, 17));
        ShortcutIntentFactory.setupFastScroller(this);
        ShortcutIntentFactory.attachFastScroller(this, getRecycleView());
        TextView notFoundTextView = (TextView) emptyView.findViewById(R.id.not_found);
        notFoundTextView.setText(R.string.nothing);
        View loadingIndicator = emptyView.findViewById(R.id.loading_indicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        notFoundTextView.setVisibility(View.GONE);
        Button refreshButton = (Button) emptyView.findViewById(R.id.not_found_button);
        refreshButton.setVisibility(View.GONE);

        // Registering the launcher here is what lets openAlbum start an album for a result
        // delivered to ActivityResultCallback variant 8.
        launcher = (ActivityLauncher) this.A(new StartActivityContract(3), new ActivityResultCallback(this, 8));
        View myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.getClass();
        toolbarView = (Toolbar) myToolbar;
        F(getToolbar());

        View rootView = findViewById(android.R.id.content);
        rootView.getClass();
        // Arrays.copyOf passes only the first three entries of SelectionBar.ACTIONS.
        selectionBar = SelectionBarFactory.create(rootView, getToolbar(),
                Arrays.copyOf(SelectionBar.ACTIONS, 3), true);

        AppSettings settings = AppPrefs.settings;
        boolean showWindowTitle = AppPrefs.settings.showWindowTitle;
        LifecycleScopes.setTitleVisible(getToolbar(), showWindowTitle);
        getToolbar().setNavigationOnClickListener(new NavigationClickListener(this));

        SupportBar actionBar = E();
        if (actionBar != null) {
            actionBar.B0(true);
        }
        SupportBar actionBar1 = E();
        if (actionBar1 != null) {
            actionBar1.F0();
        }
        SupportBar actionBar2 = E();
        if (actionBar2 != null) {
            actionBar2.H0(R.string.private_space);
        }

        getToolbar().setOnMenuItemClickListener(new MenuItemHandler(this, 20));
        adapter = new PrivacyAlbumAdapter(this, this,
                new AdapterCallback(this, 0),
                new AdapterCallback(this, 1),
                new AdapterCallback(this, 2),
                new PrivacyCallback(this, 4));
        PrivacyAlbumAdapter adapter = getAdapter();
        SelectionTouchListener touchListener = new SelectionTouchListener(this, adapter);
        // The touch mode is set from pathSelection here, and onResume switches it again if the
        // setting changed while the activity was away.
        if (AppPrefs.settings.pathSelection) {
            touchListener.setMode(TouchMode.PATH);
        } else {
            touchListener.setMode(TouchMode.RANGE);
        }
        this.touchListener = touchListener;
        this.getRecycleView().k(this.touchListener);
        // A stored column count of 0 falls back to 3, so a grid built with no setting has three
        // columns.
        byte currentColumnCount = AppPrefs.getGridSettings().columns;
        if (currentColumnCount == 0) {
            currentColumnCount = 3;
        }
        this.getRecycleView().setLayoutManager(new StableGridLayoutManager(currentColumnCount));
        this.getRecycleView().setAdapter(this.getAdapter());

        RecyclerViewForEmpty scrollTarget = this.getRecycleView();
        scrollTarget.m(new ScrollCallback(this, 5));
        ObservableState loadingState = this.getViewModel().loadingState;
        StateObserver loadingCallback = new StateObserver(this, loadingIndicator, notFoundTextView, 6);
        loadingState.observe(this, new ObserverAdapter(10, loadingCallback));
        if (!isShareIntent) {
            // Runs PostedRunnable variant 1 one second after creation, and only when the activity
            // was not opened by a share.
            this.getRecycleView().postDelayed(new PostedRunnable(this, 1), 1000L);
        }
        boolean isDarkTheme = settings.themeMode == 1;
        // The mask 48 (UI_MODE_NIGHT_MASK) keeps the night bits of uiMode, and 32 is
        // UI_MODE_NIGHT_YES. Either this or themeMode 1 selects main_bar_surface and the app-bar
        // tint; otherwise the bars use background_color.
        int configurationNightMode = this.getResources().getConfiguration().uiMode & 48;
        boolean isSystemNightMode = configurationNightMode == 32;
        if (isDarkTheme || isSystemNightMode) {
            initialIndex = 0;
        }
        int barColor = initialIndex != 0 ? R.color.background_color : R.color.main_bar_surface;
        WindowHelper.applyBarColors(this, this.getToolbar(), null, barColor, barColor, 2);
        if (initialIndex == 0) {
            appBarLayout.getClass();
            WindowHelper.tintAppBar(this, appBarLayout, this.getToolbar(), barColor);
        }

        // Called last, after the toolbar and recycler view are both set up.
        WindowHelper.bindScrollElevation(this, this.getToolbar(), this.getRecycleView(), 4);
    }

    /**
     * Caches the menu items that setSelectionMode shows and hides; before this runs, those calls
     * skip the items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.getClass();
        getMenuInflater().inflate(R.menu.privacy_album_menu, menu);
        this.hideCoverItem = menu.findItem(R.id.hide_privacy_album_cover);
        this.hidePreviewItem = menu.findItem(R.id.hide_multi_task_preview_image);
        this.changePinItem = menu.findItem(R.id.change_your_pin);
        this.deleteItem = menu.findItem(R.id.delete);
        this.removeItem = menu.findItem(R.id.remove_from_privacy_album);
        this.moveItem = menu.findItem(R.id.move_to_private_space);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // Unlike onCreate, only the clip data and the data string are read here, and the result
        // goes to PrivacyCallback variant 1.
        if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction()) || "android.intent.action.SEND".equals(intent.getAction())) {
            Set<Uri> set = new LinkedHashSet<>();
            String data = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; ++i) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item.getUri() != null) {
                        Uri uri = item.getUri();
                        uri.getClass();
                        set.add(uri);
                    }
                }
            }
            if (data != null) {
                Uri uri = Uri.parse(data);
                uri.getClass();
                set.add(uri);
            }
            ArrayList<Uri> images = new ArrayList<>(set);
            if (images.size() > 0) {
                ShareHandler.handleShared(this, images, AppPrefs.settings.hideAlbumCover, new PrivacyCallback(this, 1));
            }
        }
    }

    @Override
    public final void onPause() {
        // wasPaused is set before PauseBlock is launched on the default dispatcher, so the next
        // onResume sees the flag.
        super.onPause();
        wasPaused.set(true);
        CoroutineLauncher.launch(K(), DefaultDispatchers.c, null, new PauseBlock(this, null, 0), 2);
    }

    /**
     * The checkmarks are reread from AppPrefs.settings every time the menu is prepared, so changes
     * to the settings appear without recreating the menu.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.getClass();
        MenuItem hideCover = menu.findItem(R.id.hide_privacy_album_cover);
        AppSettings settings = AppPrefs.settings;
        hideCover.setChecked(settings.hideAlbumCover);
        menu.findItem(R.id.hide_multi_task_preview_image).setChecked(settings.hideTaskPreview);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // compareAndSet both tests and clears the flag, so two resumes in a row launch ResumeBlock
        // at most once.
        if (wasPaused.compareAndSet(true, false)) {
            CoroutineLauncher.launch(K(), MainDispatchers.a, null, new ResumeBlock(this, null, 18), 2);
        }
        SelectionTouchListener touchListener = this.touchListener;
        if (touchListener != null) {
            boolean isPathMode = AppPrefs.settings.pathSelection;
            boolean result;
            if (isPathMode) {
                result = true;
            } else {
                result = false;
            }
            // The listener is switched and refreshed only when its mode no longer matches the
            // pathSelection setting; a matching mode returns without touching it.
            if (result != (touchListener.mode == TouchMode.PATH)) {
                touchListener.mode = isPathMode ? TouchMode.PATH : TouchMode.RANGE;
                touchListener.refresh(-1, false);
                return;
            } else {
                return;
            }
        } else {
            EqualityUtil.b0("touchListener");
            throw null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        super.onSaveInstanceState(outState);
        // The layout manager's m0() result is stored under "recycler_state", the key onCreate
        // reads back.
        ItemPositions layoutManager = getRecycleView().getLayoutManager();
        if (layoutManager != null) {
            outState.putParcelable("recycler_state", layoutManager.m0());
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (AppPrefs.settings.hideTaskPreview) {
            // 8192 is FLAG_SECURE, which makes the window show blank in the recent-apps preview
            // when the user leaves.
            this.getWindow().addFlags(8192);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (AppPrefs.settings.hideTaskPreview) {
            // The flag is cleared while the window has focus, so the screen can still be captured
            // during normal use, and it is added again when focus is lost.
            if (hasFocus) {
                this.getWindow().clearFlags(8192);
            } else {
                this.getWindow().addFlags(8192);
            }
        }
    }

    public final void setSelectionMode(boolean isInSelectionMode) {
        MenuItem hideCoverItem = this.hideCoverItem;
        if (hideCoverItem != null) {
            hideCoverItem.setVisible(!isInSelectionMode);
        }
        MenuItem hidePreviewItem = this.hidePreviewItem;
        if (hidePreviewItem != null) {
            hidePreviewItem.setVisible(!isInSelectionMode);
        }
        MenuItem changePinItem = this.changePinItem;
        if (changePinItem != null) {
            changePinItem.setVisible(!isInSelectionMode);
        }

        // The delete, remove and move items are hidden in both modes here; this method never shows
        // them.
        MenuItem deleteItem = this.deleteItem;
        if (deleteItem != null) {
            deleteItem.setVisible(false);
        }
        MenuItem removeItem = this.removeItem;
        if (removeItem != null) {
            removeItem.setVisible(false);
        }
        MenuItem moveItem = this.moveItem;
        if (moveItem != null) {
            moveItem.setVisible(false);
        }
        SelectionBar selectionBar = this.selectionBar;
        if (selectionBar != null) {
            selectionBar.setSelecting(isInSelectionMode);
        }
        if (isInSelectionMode) {
            View appBarLayout = this.findViewById(R.id.appBarLayout);
            ((AppBarLayout) appBarLayout).f(true, false, true);
            LifecycleScopes.setTitleVisible(this.getToolbar(), false);
        } else {
            AppSettings settings = AppPrefs.settings;
            boolean showWindowTitle = settings.showWindowTitle;
            LifecycleScopes.setTitleVisible(this.getToolbar(), showWindowTitle);
        }

        if (isInSelectionMode) {
            this.getToolbar();
            this.getRecycleView();
            ArrayList selectedItems = this.getAdapter().getSelectedItems();
            // With items selected, the title reads the "selected" text followed by the selected
            // count over selection.size, for example "(3/20)"; with none selected it returns to
            // the private_space title.
            if (selectedItems.size() > 0) {
                Toolbar selectionToolbar = this.getToolbar();
                CharSequence selectedLabel = this.getResources().getText(R.string.selected);
                int selectedCount = selectedItems.size();
                int totalCount = this.getAdapter().selection.size;
                selectionToolbar.setTitle(selectedLabel + "(" + selectedCount + "/" + totalCount + ")");
                this.getToolbar().setSubtitle("");
            } else {
                this.getToolbar().setTitle(this.getString(R.string.private_space));
            }
        } else {
            this.getToolbar();
            this.getToolbar().setTitle(this.getString(R.string.private_space));
            this.getToolbar().setSubtitle("");
        }
        // The toolbar is elevated only when the list can still scroll up, meaning it is not at the
        // top.
        WindowHelper.setElevated(this.getToolbar(), this.getRecycleView().canScrollVertically(-1));

    }
}
