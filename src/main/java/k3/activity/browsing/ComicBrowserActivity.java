/*
 * Shows an album's comics as one vertical scrolling list and keeps a title and page indicator in
 * sync with the visible page. onCreate reads the album id, name, privacy flag and start index from
 * the intent. It then wires up the list, layout manager, zoom scale and inset handling, and
 * finally observes the view model's comic list and asks it to load that album. The indicator
 * methods look up the visible position from the layout manager. onPause stores the comic at the
 * screen centre in MMKV as reading progress, under a key built from the album identity. finish
 * always returns RESULT_OK with "reload" and "changed" both equal to finishedWithResult.
 */
package k3.activity.browsing;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelLazy;

import app.album.api.LocalizedActivity;
import k3.activity.setting.AppPrefs;
import k3.activity.setting.ViewModelSupplier;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;

public final class ComicBrowserActivity extends LocalizedActivity {

    /**
     * Built in the constructor from three suppliers over this activity; the view model itself is
     * only created on the first getValue in onCreate.
     */
    public final ViewModelLazy viewModel;

    /**
     * Chooses between the privacy-album and normal album settings for display option and scroll
     * bar, and is part of the progress key.
     */
    public boolean privacyAlbum;

    public long albumId;

    public String albumName;

    /**
     * Starts as an empty list, which updateIndicator shows as "0/0" and which makes saveProgress
     * do nothing.
     */
    public List comics;

    public boolean zoomEnabled;

    public int screenWidth;

    /**
     * 1.0 unless zoom mode is on; then it is the stored scale clamped to 1.0–3.0. The subtitle
     * shows it as a percentage.
     */
    public float initialScale;

    public int startIndex;

    public boolean pendingRestore;

    /**
     * Set together with restoring from whether a saved-state bundle exists, so on a fresh launch
     * both are false.
     */
    public boolean restoredFromBundle;

    public boolean finishedWithResult;

    /**
     * saveProgress writes nothing while this is false.
     */
    public boolean restoring;

    /**
     * Maps a media id to its display name so that RemoteComicSource is asked only once per id; a
     * null name is stored as "" and is not looked up again.
     */
    public final HashMap titleCache;

    public ComicWebtoonFrame browserFrame;

    public ComicWebtoonRecyclerView listView;

    public LinearLayoutManager layoutManager;

    public TextView titleText;

    public TextView subtitleText;

    public View topBar;

    public ComicBrowserActivity() {
        ViewModelSupplier ownerProducer = new ViewModelSupplier(this, 0);
        ViewModelSupplier producer2 = new ViewModelSupplier(this, 1);
        ViewModelSupplier factory = new ViewModelSupplier(this, 2);
        viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(BrowserViewModel.class), producer2, ownerProducer, factory);
        albumName = "";
        comics = CollectionsKt.emptyList();
        titleCache = new HashMap();
        initialScale = 1.0f;
    }

    /**
     * File comics sort by the canonical storage root plus their path and file name; other comics
     * sort by media id and sort field. Any failure, including a checked IOException from
     * getCanonicalPath, is rethrown unchecked.
     */
    public static Comparable sortKey(ComicItem comic) {
        try {
            if (comic.isFile) {
                String canonicalPath = StorageUtils.getRootDir().getCanonicalPath();
                return ComicIndex.fileSortKey(canonicalPath, comic.path, comic.fileName);
            }
            return RemoteComicSource.mediaSortKey(comic.mediaId, comic.sortField);
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns normally; the throw here only satisfies the
            // compiler's return-path check.
            throw rethrowUnchecked(thrown);
        }
    }

    public final void saveProgress() {
        // Runs only when the restoring flag is set and at least one comic is loaded.
        if (restoring && !comics.isEmpty()) {
            ComicWebtoonRecyclerView list = listView;
            if (list != null) {
                // The probe point is the centre of the list view in its own coordinates.
                float centerX = list.getWidth() / 2.0f;
                ComicWebtoonRecyclerView heightSource = listView;
                if (heightSource != null) {
                    View centerChild = list.findChildViewUnder(centerX, heightSource.getHeight() / 2.0f);
                    int idx;
                    // Prefer the page under the screen center, else the first visible one.
                    findIndex:
                    {
                        if (centerChild != null) {
                            if (listView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("listView");
                                throw null;
                            }
                            RecyclerView.ViewHolder holder = list.getChildViewHolder(centerChild);
                            int position = holder != null ? holder.getAbsoluteAdapterPosition() : RecyclerView.NO_POSITION;
                            // A child that is being removed, for example, has no position. In that
                            // case the layout manager's position is used instead.
                            if (position != RecyclerView.NO_POSITION) {
                                idx = position;
                                break findIndex;
                            }
                        }
                        // findFirstVisibleItemPosition can itself return -1 when nothing is laid
                        // out.
                        LinearLayoutManager linearLayoutManager = layoutManager;
                        if (linearLayoutManager != null) {
                            idx = linearLayoutManager.findFirstVisibleItemPosition();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
                            throw null;
                        }
                    }
                    // getOrNull turns an out-of-range index such as -1 into null, and then nothing
                    // is saved.
                    ComicItem visibleComic = (ComicItem) CollectionsKt.getOrNull(comics, idx);
                    if (visibleComic != null) {
                        // The key is built from album id, name and privacy flag, so each album
                        // keeps its own progress; the value is the encoded comic.
                        String progressKey = HttpServerHelper.progressKey(albumId, albumName, privacyAlbum);
                        String k = HttpServerHelper.encodeProgress(visibleComic);
                        MMKV mmkv = AppPrefs.mmkv;
                        mmkv.putString(progressKey, k);
                        // apply is called right after putString, so each save is followed at once
                        // by an apply call.
                        mmkv.apply();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("listView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            throw null;
        }
    }

    public final void updateIndicatorFromLayout() {
        LinearLayoutManager manager = layoutManager;
        if (manager != null) {
            int position = manager.findFirstVisibleItemPosition();
            // -1 means no item is visible; the indicator then shows the first comic.
            if (position == -1) {
                updateIndicator(0);
            } else {
                updateIndicator(position);
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
            throw null;
        }
    }

    public final void updateIndicator(int index) {
        String title;
        // With no comics the title is cleared and the subtitle reads "0/0" before any indexing.
        if (comics.isEmpty()) {
            TextView emptyTitle = titleText;
            if (emptyTitle != null) {
                emptyTitle.setText("");
                TextView emptySubtitle = subtitleText;
                if (emptySubtitle != null) {
                    emptySubtitle.setText("0/0");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("subtitleText");
                    throw null;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("titleText");
            throw null;
        }
        // Clamping keeps get in range; index 7 with 5 comics becomes 4 and the subtitle starts
        // with "5/5".
        int index2 = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(comics));
        ComicItem comic = (ComicItem) comics.get(index2);
        if (comic.isFile) {
            title = comic.fileName;
        } else {
            Long lV = (long) comic.mediaId;
            String str = (String) titleCache.get(lV);
            if (str == null) {
                // Only remote comics reach this lookup; file comics use their file name directly.
                String s = RemoteComicSource.getDisplayName(this, comic.mediaId);
                if (s == null) {
                    s = "";
                }
                titleCache.put(lV, s);
                str = s;
            }
            title = str;
        }
        TextView titleView = titleText;
        if (titleView != null) {
            titleView.setText(title);
            TextView subtitleView = subtitleText;
            if (subtitleView != null) {
                // Example: index2 2 of 10 comics at scale 1.5 gives "3/10" plus "  150%", so "3/10
                // 150%".
                String str2 = index2 + 1 + "/" + comics.size();
                Float[] fArr = {initialScale * 100.0f};
                String str3 = String.format("  %.0f%%", Arrays.copyOf(fArr, fArr.length));
                subtitleView.setText(str2 + str3);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("subtitleText");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("titleText");
        throw null;
    }

    @Override
    public final void finish() {
        boolean z = true;
        // The launching intent is sent back as the result with both flags copied from
        // finishedWithResult; the result code is always -1 (RESULT_OK).
        getIntent().putExtra("reload", finishedWithResult);
        Intent intent = getIntent();
        if (!finishedWithResult) {
            z = false;
        }
        intent.putExtra("changed", z);
        setResult(-1, getIntent());
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // setNavigationBarContrastEnforced exists only from API 29; below that the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        setContentView(R.layout.activity_comic_browser);
        privacyAlbum = getIntent().getBooleanExtra("PRIVACY_ALBUM", false);
        albumId = getIntent().getLongExtra("albumId", 0L);
        String stringExtra = getIntent().getStringExtra("albumName");
        if (stringExtra == null) {
            stringExtra = "";
        }
        albumName = stringExtra;
        startIndex = getIntent().getIntExtra("comic_browser_start_index", 0);
        boolean z = true;
        // restoring gets the same value as restoredFromBundle: true only when the activity is
        // recreated from saved state.
        restoredFromBundle = savedInstanceState != null;
        if (savedInstanceState == null) {
            z = false;
        }
        restoring = z;
        int comicMode = AppPrefs.getComicMode();
        // Only comic mode 2 enables zoom; every other mode keeps the scale at 1.0.
        zoomEnabled = comicMode == 2;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a stored 4.2 becomes 3.0 and a stored 0.5 becomes 1.0.
        initialScale = this.zoomEnabled ? RangesKt.coerceIn(AppPrefs.mmkv.getFloat(AppPrefs.KEY_COMIC_SCALE, 1.0f), 1.0f, 3.0f) : 1.0f;
        View findViewById = findViewById(R.id.browser_frame);
        browserFrame = (ComicWebtoonFrame) findViewById;
        View findViewById2 = findViewById(R.id.browser_list);
        listView = (ComicWebtoonRecyclerView) findViewById2;
        View findViewById3 = findViewById(R.id.top_bar);
        topBar = findViewById3;
        // The adapter gets the screen width read just above.
        ComicPageAdapter adapter = new ComicPageAdapter(new ComicListProvider(this, 0), new ScaleProvider(this, 1), screenWidth, new ItemClickCallback(this, 7));
        ComicWebtoonRecyclerView list = listView;
        if (list != null) {
            // Letting content draw into the padding keeps pages visible under the system bars.
            list.setClipToPadding(false);
            // The list's and top bar's own side paddings are taken before any insets arrive and
            // are passed to the insets listener together with the adapter.
            int listPaddingLeft = list.getPaddingLeft();
            int listPaddingRight = list.getPaddingRight();
            View bar = topBar;
            if (bar != null) {
                int barPaddingLeft = bar.getPaddingLeft();
                View bar2 = topBar;
                if (bar2 != null) {
                    int barPaddingRight = bar2.getPaddingRight();
                    ComicWebtoonRecyclerView insetsTarget = listView;
                    if (insetsTarget != null) {
                        ViewCompat.setOnApplyWindowInsetsListener(insetsTarget, new WindowInsetsListener(this, adapter, listPaddingLeft, listPaddingRight, barPaddingLeft, barPaddingRight, 0));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("listView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("topBar");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("topBar");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            throw null;
        }
        // Vertical and not reversed, so position 0 is at the top.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        View findViewById4 = findViewById(R.id.title_text);
        titleText = (TextView) findViewById4;
        View findViewById5 = findViewById(R.id.subtitle_text);
        subtitleText = (TextView) findViewById5;
        findViewById(R.id.back_button).setOnClickListener(new BackClickListener(this));
        // The display option comes from the privacy-album or normal album settings, following
        // privacyAlbum.
        adapter.displayOption = privacyAlbum ? AppPrefs.getPrivacyAlbumSettings().comicDisplayOption : AppPrefs.getAlbumSettings().comicDisplayOption;
        ComicWebtoonFrame frame = browserFrame;
        if (frame != null) {
            // Double-tap zoom is off and zooming out is disabled on the frame.
            frame.setDoubleTapZoom(false);
            ComicWebtoonFrame comicWebtoonFrame = browserFrame;
            if (comicWebtoonFrame != null) {
                comicWebtoonFrame.setZoomOutDisabled(true);
                ComicWebtoonFrame comicWebtoonFrame2 = browserFrame;
                if (comicWebtoonFrame2 != null) {
                    comicWebtoonFrame2.setOnLongPress(new LongPressListener(12, this, adapter));
                    ComicWebtoonRecyclerView scrollList = listView;
                    if (scrollList != null) {
                        scrollList.setVerticalScrollBarEnabled(privacyAlbum ? AppPrefs.getPrivacyAlbumSettings().scrollBarEnabled : AppPrefs.getAlbumSettings().scrollBarEnabled);
                        // The list starts at initialScale, the same value the subtitle shows.
                        scrollList.setInitialScale(initialScale);
                        scrollList.setOnScaleChanged(new ScaleListener(this, 2));
                        RecyclerView layoutTarget = listView;
                        if (layoutTarget != null) {
                            LinearLayoutManager linearLayoutManager = layoutManager;
                            if (linearLayoutManager != null) {
                                layoutTarget.setLayoutManager(linearLayoutManager);
                                RecyclerView animatorTarget = listView;
                                if (animatorTarget != null) {
                                    // With no item animator, changes to the items show without
                                    // change animations.
                                    animatorTarget.setItemAnimator(null);
                                    RecyclerView adapterTarget = listView;
                                    if (adapterTarget != null) {
                                        adapterTarget.setAdapter(adapter);
                                        RecyclerView scrollTarget = listView;
                                        if (scrollTarget != null) {
                                            scrollTarget.addOnScrollListener(new OnLayoutListener(this, 1));
                                            ViewModelLazy lazyViewModel = viewModel;
                                            // The observer is tied to this activity's lifecycle
                                            // and is attached before load is called.
                                            androidx.lifecycle.MutableLiveData<List<ComicItem>> comicData = ((BrowserViewModel) lazyViewModel.getValue()).comicList;
                                            SpeechHandler observer = new SpeechHandler(1, this, adapter);
                                            comicData.observe(this, observer);
                                            ((BrowserViewModel) lazyViewModel.getValue()).load(albumId, albumName, privacyAlbum);
                                            return;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("listView");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("listView");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("listView");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("listView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("listView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("browserFrame");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("browserFrame");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("browserFrame");
        throw null;
    }

    @Override
    public final void onPause() {
        // Progress is saved on every pause, before super.onPause runs.
        saveProgress();
        super.onPause();
    }

    public final boolean isSwipeEnabled() {
        return false;
    }

    public final void onEdgeToEdge() {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original Throwable propagates unchanged and this method never returns.
        throw (T) thrown;
    }
}
