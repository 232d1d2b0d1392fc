/*
 * Shows the photos of one album in a one-column grid that is fed by an AlbumPhotoViewModel.
 * onCreate reads the album identity from the intent and sets up the window, empty view, adapter
 * and layout manager. It then observes the model's photos and asks the model for them with
 * refresh, which reload repeats with the same identity. onPause stores the photo nearest the grid
 * centre as the album's resume position. onSaveInstanceState stores the layout manager state under
 * "recycler_state", and the next onCreate reads it back into recyclerState. Going back returns the
 * changed flag to the caller.
 */
package k3.activity.browsing;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.WeakHashMap;

import k3.activity.RecyclerViewForEmpty;

import unnamed.AlbumMenu;
import unnamed.AlbumPhotoViewModel;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.BaseActivity2;
import unnamed.ClassRefs;
import unnamed.ComicPhoto;
import unnamed.Constants;
import unnamed.EdgeToEdgeHelper;
import unnamed.EmptyList;
import unnamed.EmptyViewBinding;
import unnamed.EqualityUtil;
import unnamed.FunctionObserver;
import unnamed.InsetsListener;
import unnamed.ItemViewHolder;
import unnamed.LazyViewModel;
import unnamed.ListUtils;
import unnamed.LoadingState;
import unnamed.ObservableValue;
import unnamed.OnLayoutListener;
import unnamed.PhotoAction;
import unnamed.PhotoAdapter;
import unnamed.PhotoCallback;
import unnamed.PhotoListUpdater;
import unnamed.PositionKeys;
import unnamed.RecyclerLayoutManager;
import unnamed.RetryClickListener;
import unnamed.ShortcutIntentFactory;
import unnamed.ViewInsets;
import unnamed.ViewTags;
import unnamed.VmFactory;

/**
 * Shows the photos of one album (or one privacy album) in a single-column grid.
 */
public final class ComicPhotoActivity extends BaseActivity2 {
    public static final int DEFAULT_MODE = 0;

    /**
     * Current photo list; it starts as EmptyList so the isEmpty check in saveVisiblePosition works
     * before any photos arrive.
     */
    public List items;
    /**
     * Layout manager state taken from the saved bundle in onCreate; it stays null when there was
     * no bundle or no entry.
     */
    public Parcelable recyclerState;
    /** When {@link #privacyAlbum} is true, {@link #albumName} identifies the album instead of {@link #albumId}. */
    public long albumId;
    public String albumName;
    public boolean privacyAlbum;
    /** Returned to the caller as a result extra. */
    public boolean changed;
    /**
     * onCreate sets this only when an instance state bundle exists; saveVisiblePosition does
     * nothing while it is false.
     */
    public boolean restored;
    public boolean hasSavedState;
    /**
     * onCreate sets both width fields to the display width in pixels.
     */
    public int savedWidth;
    public int screenWidth;
    public RecyclerViewForEmpty gridView;

    /**
     * The first getValue builds the AlbumPhotoViewModel from the three VmFactory producers; later
     * calls return that same model.
     */
    public final LazyViewModel viewModel;

    public ComicPhotoActivity() {
        VmFactory factoryProducer = new VmFactory(this, 0);
        viewModel = new LazyViewModel(ClassRefs.kotlinClass(AlbumPhotoViewModel.class), new VmFactory(this, 1),
                factoryProducer, new VmFactory(this, 2));
        // Non-privacy albums keep this empty name, and it is still passed to refresh and to the
        // position key.
        albumName = "";
        items = EmptyList.INSTANCE;
    }

    @Override
    public final void reload() {
        // Repeats the request made at the end of onCreate with the same id, name and privacy flag.
        AlbumPhotoViewModel model = (AlbumPhotoViewModel) viewModel.getValue();
        boolean privacy = privacyAlbum;
        model.refresh(albumId, albumName, privacy);
    }

    @Override
    public final boolean isFullScreenMode() {
        return true;
    }

    /**
     * Fails if it is called before onCreate assigns gridView from the layout.
     */
    public final RecyclerViewForEmpty getGridView() {
        RecyclerViewForEmpty view = gridView;
        if (view == null) {
            EqualityUtil.throwUninitialized("gridView");
            throw null;
        }
        return view;
    }

    /** Stores the photo at the centre of the grid (or the first visible one) as the album's resume position. */
    public final void saveVisiblePosition() {
        if (restored && !items.isEmpty()) {
            // Samples the exact centre of the grid, so the stored photo is the one the user was
            // looking at rather than a partly scrolled-off top row.
            View view = getGridView().findChildViewUnder(getGridView().getWidth() / 2.0F,
                    getGridView().getHeight() / 2.0F);
            LinearLayoutManager manager = null;
            int position = -1;
            found: {
                if (view != null) {
                    getGridView();
                    // An adapter position of -1 means the centre view has no holder or no bound
                    // position, so the fallback below is used.
                    ItemViewHolder holder = RecyclerView.getChildViewHolderInt(view);
                    int adapterPosition;
                    if (holder != null) {
                        adapterPosition = holder.getAdapterPosition();
                    } else {
                        adapterPosition = -1;
                    }
                    if (adapterPosition != -1) {
                        position = adapterPosition;
                        break found;
                    }
                }
                RecyclerLayoutManager layoutManager = getGridView().getLayoutManager();
                // Only a GridLayoutManager gives a fallback; with any other manager the position
                // stays -1.
                if (layoutManager instanceof GridLayoutManager) {
                    manager = (GridLayoutManager) layoutManager;
                }
                if (manager != null) {
                    position = manager.findFirstVisibleItemPosition();
                }
            }
            ComicPhoto photo = (ComicPhoto) ListUtils.getOrNull(position, items);
            // When no photo is found for the position, nothing is written and any earlier stored
            // position is kept.
            if (photo != null) {
                boolean privacy = privacyAlbum;
                long id = albumId;
                String name = albumName;
                MMKV mmkv = AppPrefs.store;
                // The key combines id, name and privacy flag, and apply writes the encoded photo
                // to the MMKV store.
                mmkv.putString(PositionKeys.positionKey(id, name, privacy), PositionKeys.encodePhoto(photo));
                mmkv.apply();
            }
        }
    }

    public final void showAlbumMenu() {
        AlbumMenu.show(this, privacyAlbum, albumId, albumName, new PhotoAction(this, 0), new PhotoAction(this, 1),
                new PhotoCallback(this, 1), new PhotoCallback(this, 2));
    }

    @Override
    public final void onBackPressed() {
        // Both extras carry the same flag, and the result is set before finish so the caller
        // receives it.
        getIntent().putExtra(Constants.EXTRA_PHOTOS_CHANGED, changed);
        getIntent().putExtra(Constants.EXTRA_ALBUM_CHANGED, changed);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Read before anything else so the grid can use recyclerState once data arrives.
            Parcelable state = savedInstanceState.getParcelable("recycler_state");
            if (state != null) {
                recyclerState = state;
            }
        }
        hasSavedState = savedInstanceState != null;
        restored = savedInstanceState != null;

        Intent intent = getIntent();
        String privacyKey = Constants.PRIVACY_KEY;
        // A privacy album is identified by name, and a missing name becomes ""; other albums use
        // the id, and a missing id becomes 0.
        if (privacyAlbum = intent.getBooleanExtra("PRIVACY_ALBUM", false)) {
            String name = getIntent().getStringExtra("albumName");
            albumName = name == null ? "" : name;
        } else {
            albumId = getIntent().getLongExtra("albumId", 0L);
        }
        EdgeToEdgeHelper.enable(this);

        savedWidth = screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        getDelegate().requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        ActionBar actionBar = getActionBar();
        // getActionBar may be null, so the null check is needed before hiding it.
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.comic_photo);
        View view = findViewById(R.id.recycle_view);
        gridView = (RecyclerViewForEmpty) view;
        // Lets rows scroll under the padding instead of being cut off at its edge.
        getGridView().setClipToPadding(false);
        // The grid's current left and right padding are handed to the insets listener together
        // with the view.
        int hPad = getGridView().getPaddingLeft();
        int vPad = getGridView().getPaddingRight();
        RecyclerViewForEmpty grid = getGridView();
        InsetsListener insetsListener = new InsetsListener(this, hPad, vPad, 0);
        WeakHashMap views = ViewTags.views;
        ViewInsets.setOnApplyWindowInsetsListener(grid, insetsListener);

        // Shown when the album has no photos.
        View emptyView = EmptyViewBinding.inflate(getLayoutInflater(), null).root;
        ((TextView) emptyView.findViewById(R.id.not_found)).setText(R.string.nothing);
        TextView notFoundButton = (TextView) emptyView.findViewById(R.id.not_found_button);
        notFoundButton.setText(R.string.change_filter_file_type);
        notFoundButton.setOnClickListener(new RetryClickListener(this));
        getGridView().setEmptyView(emptyView);

        boolean showScrollBar;
        // Scroll bar visibility and, below, the photo fit mode come from the privacy config or the
        // album config, chosen by the same flag.
        if (privacyAlbum) {
            AppSettings settings = AppPrefs.settings;
            showScrollBar = AppPrefs.privacyConfig().showScrollBar;
        } else {
            AppSettings settings = AppPrefs.settings;
            showScrollBar = AppPrefs.albumConfig().showScrollBar;
        }
        getGridView().setVerticalScrollBarEnabled(showScrollBar);

        LoadingState placeholder = new LoadingState(1);
        PhotoCallback clickListener = new PhotoCallback(this, 0);
        PhotoAdapter adapter = new PhotoAdapter(this, placeholder, clickListener);
        adapter.mode = privacyAlbum ? AppPrefs.privacyConfig().photoFitMode : AppPrefs.albumConfig().photoFitMode;

        RecyclerViewForEmpty recycler = getGridView();
        getBaseContext();
        // A span count of 1 gives the single column.
        recycler.setLayoutManager(new StableGridLayoutManager(1));
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new OnLayoutListener(this, 2));

        LazyViewModel lazyModel = viewModel;
        ObservableValue photos = ((AlbumPhotoViewModel) lazyModel.getValue()).photos;
        PhotoListUpdater updater = new PhotoListUpdater(2, this, adapter);
        // The observer is registered before refresh, so a result published by that refresh reaches
        // the updater and the adapter.
        photos.observe(this, new FunctionObserver(5, updater));

        AlbumPhotoViewModel model = (AlbumPhotoViewModel) lazyModel.getValue();
        boolean privacy = privacyAlbum;
        model.refresh(albumId, albumName, privacy);

        ShortcutIntentFactory.prepare(this);
        ShortcutIntentFactory.bind(this, getGridView());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_album_photo, menu);
        return true;
    }

    @Override
    public final void onPause() {
        // Runs on every pause, so the resume position is refreshed whenever the activity leaves
        // the foreground.
        saveVisiblePosition();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RecyclerLayoutManager layoutManager = getGridView().getLayoutManager();
        if (layoutManager != null) {
            // Uses the same key that onCreate reads back into recyclerState.
            outState.putParcelable("recycler_state", layoutManager.onSaveInstanceState());
        }
    }
}
