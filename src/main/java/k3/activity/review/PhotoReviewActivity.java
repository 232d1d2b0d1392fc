/*
 * Drives a swipe-based review of one album's photos. onCreate filters the app's photo list to the
 * requested album and sorts it. It then wraps the result in a ReviewState that every later method
 * reads and changes. Swipes and buttons reach onSwipe, which records a delete, keep or move
 * decision for the current photo in deletedIds or moveTargets, keeps one UndoEntry and flies the
 * card off screen. A tab row built from AlbumRepository groups picks which folder paths appear as
 * move-target chips, and the chosen chip's path becomes state.targetPath.
 */
package k3.activity.review;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.panpf.zoomimage.ZoomImageView;
import com.github.panpf.zoomimage.subsampling.TileAnimationSpec;
import com.cytano.gallery.preview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.album.api.LocalizedActivity;
import app.album.api.Photo;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.cytano.gallery.MyApplication;
import com.github.panpf.zoomimage.GlideZoomImageView;
import androidx.core.view.ViewCompat;
import k3.activity.albumgroup.AlbumGroup;
import k3.activity.albumgroup.AlbumRepository;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.Collections;


/**
 * Every view field and state stays null until onCreate assigns them. Each access checks for null
 * and throws Kotlin's uninitialized-property exception, so a method called before onCreate
 * finishes fails and names the field.
 */
public final class PhotoReviewActivity extends LocalizedActivity {
    /**
     * Holds the photos, current index, selected tab, target path and pending decisions. onCreate
     * creates it only after the album's photo list proves non-empty.
     */
    public ReviewState state;
    /**
     * Computed once by ThresholdSupplier on the first getSwipeThreshold call; later calls reuse
     * the cached value.
     */
    public final Lazy swipeThreshold = LazyKt.lazy(new ThresholdSupplier(this, 1));

    public FrameLayout cardContainer;
    public GlideZoomImageView cardImage;
    public TextView swipeHint;
    public TextView progressText;
    public TextView albumTitleText;
    public TextView btnDelete;
    public TextView btnKeep;
    public TextView btnCommit;
    public TextView btnUndo;
    public Toolbar toolbar;
    public LinearLayout tabContainer;
    public LinearLayout albumTargetRow;
    public HorizontalScrollView albumTargetScroll;

    public float touchStartX;
    public float touchStartY;

    /**
     * Together with canSwipe this gates onSwipe: a swipe is ignored while isAnimating is true or
     * canSwipe is false.
     */
    public boolean isAnimating;
    /**
     * Starts true. onSwipe clears it before acting and restores it only on the early exit taken
     * when no target folder is chosen.
     */
    public boolean canSwipe = true;

    /**
     * The single undoable decision. Each accepted swipe overwrites it, so only the latest swipe is
     * kept, and updateUndoButton enables undo only while it is non-null.
     */
    public UndoEntry lastAction;
    /**
     * The chip currently drawn with the selected background; refreshAlbumTargets clears it
     * whenever it rebuilds the row.
     */
    public TextView selectedTargetView;

    /**
     * Tab views in the same order as the indices given to TabClick and selectTab. The trailing +
     * button is added to the container but not to this list, so entry i here is always tab i.
     */
    public final ArrayList tabViews = new ArrayList();
    /**
     * Chips in the target row: the create-album chip first, then one chip per folder path.
     */
    public final ArrayList targetViews = new ArrayList();
    /**
     * Removed from the all-folders list on tab 0 by CollectionsKt.minus, so its entries are
     * compared against pathsById values.
     */
    public final ArrayList excludedIds = new ArrayList();

    public static final int defaultPosition;

    static {
        defaultPosition = 0;
    }

    /**
     * Returns false; onCreate installs its own InsetsListener for the toolbar and target scroller.
     */
    public final boolean applyDefaultInsets() {
        return false;
    }

    public final void onSetupWindow() {
    }

    /**
     * Rebuilds the target row from scratch: the create-album chip first, then one chip per folder
     * path of the selected tab. A chosen targetPath survives only if it is still among the new
     * targets; otherwise it becomes null, and an upward swipe then asks for a target instead of
     * moving to a folder no longer shown.
     */
    public final void refreshAlbumTargets() {
        targetViews.clear();
        LinearLayout view = albumTargetRow;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("albumTargetRow");
            throw null;
        }
        view.removeAllViews();
        // Reset here because the old chip was just removed from the row; the loop below re-selects
        // the chip that matches targetPath, if there is one.
        selectedTargetView = null;

        String string = getString(R.string.review_create_album);
        string.getClass();
        TextView buttonView = createChip(string);
        buttonView.setOnClickListener(new CreateAlbumClick(this));
        targetViews.add(buttonView);
        LinearLayout view2 = albumTargetRow;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("albumTargetRow");
            throw null;
        }
        view2.addView(buttonView);

        ReviewState view3 = state;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        // Tab 0 shows every folder; the other tabs map to albums at index - 1.
        List targets = view3.selectedTab == 0
                ? CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toSet(CollectionsKt.minus(view3.pathsById.values(), excludedIds))))
                : buildTargets(view3.selectedTab - 1);

        ReviewState view5 = state;
        if (view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        // Keeps the current target only if the new list contains it. For example, switching to a
        // tab whose album has no entry for that folder clears it.
        String targetDir = view5.targetPath;
        if (targetDir == null || !targets.contains(targetDir)) {
            targetDir = null;
        }
        view5.targetPath = targetDir;

        for (Object obj : targets) {
            String targetPath = (String) obj;
            // The label is the last path segment, so /sdcard/Pictures/Trips shows as Trips. A path
            // whose last segment is blank, such as a bare root, falls back to the full path.
            String name = new File(targetPath).getName();
            if (StringsKt.isBlank(name)) {
                name = targetPath;
            }
            name.getClass();
            TextView view6 = createChip(name);
            // The full path goes in the tag because the visible label may be only its last
            // segment.
            view6.setTag(targetPath);
            view6.setOnClickListener(new AlbumTargetClick(this));
            targetViews.add(view6);
            LinearLayout view7 = albumTargetRow;
            if (view7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("albumTargetRow");
                throw null;
            }
            view7.addView(view6);

            ReviewState view8 = state;
            if (view8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            // Targets are de-duplicated before this loop, so at most one chip matches targetPath
            // and gets the selected background.
            if (Intrinsics.areEqual(targetPath, view8.targetPath)) {
                View existingTarget = selectedTargetView;
                if (existingTarget != null) {
                    existingTarget.setBackgroundResource(R.drawable.shape_btn_primary_bg);
                }
                view6.setBackgroundResource(R.drawable.selected_item_dark);
                selectedTargetView = view6;
            }
        }
    }

    /**
     * Rebuilds the tab strip: tab 0 is the localized all tab, followed by one tab per
     * AlbumRepository group in repository order. Tab i for i of 1 or more therefore maps to group
     * i - 1, the same offset refreshAlbumTargets uses. The + button goes last and stays out of
     * tabViews.
     */
    public final void buildTabs() {
        tabViews.clear();
        LinearLayout view = tabContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabContainer");
            throw null;
        }
        view.removeAllViews();

        ArrayList tabNames = CollectionsKt.arrayListOf(getString(R.string.review_tab_all));
        // Repository order fixes the tab indices, and buildTargets later indexes the same group
        // list with them.
        for (Object album : AlbumRepository.INSTANCE.getGroups()) {
            tabNames.add(((AlbumGroup) album).name);
        }

        int index = 0;
        for (Object tabNameObj : tabNames) {
            // Post-increment gives each listener its own fixed index: the all tab gets 0, the
            // first group 1, and so on.
            int currentIndex = index++;
            String tabName = (String) tabNameObj;
            TextView tabView = new TextView(this);
            tabView.setText(tabName);
            tabView.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
            tabView.setTextSize(13.0f);
            tabView.setOnClickListener(new TabClick(this, currentIndex));
            tabViews.add(tabView);
            LinearLayout view2 = tabContainer;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tabContainer");
                throw null;
            }
            view2.addView(tabView);
        }

        TextView addButton = new TextView(this);
        addButton.setText("+");
        addButton.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        addButton.setTextSize(16.0f);
        addButton.setTextColor(getColor(R.color.text_color_light));
        addButton.setOnClickListener(new AddTabClick(this));
        LinearLayout view3 = tabContainer;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabContainer");
            throw null;
        }
        view3.addView(addButton);
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 16 dp at density
     * 2.75 gives 44 px, and 3 dp at density 1.5 gives 4.5, cut to 4.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Unboxes the lazily computed threshold; the first call triggers the computation.
     */
    public final float getSwipeThreshold() {
        return ((Number) swipeThreshold.getValue()).floatValue();
    }

    /**
     * Builds an unselected chip on the primary background. The -2 values are WRAP_CONTENT for
     * width and height, and the right margin spaces chips 8 dp apart.
     */
    public final TextView createChip(String text) {
        TextView chip = new TextView(this);
        chip.setText(text);
        chip.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        chip.setTextSize(12.0f);
        chip.setTextColor(getColor(R.color.textColor));
        chip.setBackgroundResource(R.drawable.shape_btn_primary_bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 0, dpToPx(8), 0);
        chip.setLayoutParams(params);
        return chip;
    }

    /**
     * Records a decision for the photo at currentIndex, then animates the card away. Ordinal 0
     * marks the photo deleted, ordinal 1 clears both marks, and ordinal 2 maps it to targetPath.
     * Each branch removes the id from the other collection, so one id is never both deleted and
     * queued to move.
     */
    public final void onSwipe(SwipeDirection direction) {
        if (!canSwipe || isAnimating) {
            return;
        }
        // Blocks further swipes while this one is handled; the move branch without a target
        // restores it before returning.
        canSwipe = false;

        ReviewState view = state;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        Photo photo = (Photo) view.photos.get(view.currentIndex);
        long photoId = photo.getId();

        ReviewState view2 = state;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        // Captures the photo's status before the switch changes it. For a photo already queued to
        // move, the entry holds that path and false, so undoing a later delete can restore the
        // move.
        UndoEntry entry = new UndoEntry(
                photoId,
                (String) view2.moveTargets.get(photoId),
                view2.deletedIds.contains(photoId),
                view2.currentIndex
        );

        switch (direction.ordinal()) {
            case 0: {
                ReviewState view3 = state;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                view3.deletedIds.add(photo.getId());

                ReviewState view5 = state;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                view5.moveTargets.remove(Long.valueOf(photo.getId()));
                break;
            }
            case 1: {
                ReviewState view4 = state;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                view4.deletedIds.remove(photo.getId());

                ReviewState view5 = state;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                view5.moveTargets.remove(Long.valueOf(photo.getId()));
                break;
            }
            case 2: {
                ReviewState view5 = state;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                String targetAlbum = view5.targetPath;
                // Without a chosen target the swipe is rejected: the card snaps back, swiping is
                // re-enabled and lastAction stays unchanged, so undo still refers to the previous
                // swipe.
                if (targetAlbum == null) {
                    resetCard();
                    canSwipe = true;
                    ToastUtils.showShort(getString(R.string.review_select_target_first));
                    return;
                }

                view5.moveTargets.put(photo.getId(), targetAlbum);

                ReviewState view6 = state;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                view6.deletedIds.remove(photo.getId());
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }

        // Set only after a decision is applied, replacing any earlier entry.
        lastAction = entry;

        // The card flies twice its own size off screen. A 1080 px wide card goes to -2160 for
        // ordinal 0 and +2160 for ordinal 1; the move branch keeps x at 0, and for UP it shifts y
        // up by twice the height.
        float translationX;
        float translationY = 0.0f;
        switch (direction.ordinal()) {
            case 0: {
                FrameLayout view7 = cardContainer;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
                    throw null;
                }
                translationX = -view7.getWidth() * 2.0f;
                break;
            }
            case 1: {
                FrameLayout view8 = cardContainer;
                if (view8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
                    throw null;
                }
                translationX = view8.getWidth() * 2.0f;
                break;
            }
            case 2:
                translationX = 0.0f;
                break;
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }

        if (direction == SwipeDirection.UP) {
            FrameLayout view9 = cardContainer;
            if (view9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
                throw null;
            }
            translationY = -view9.getHeight() * 2.0f;
        }

        FrameLayout view10 = cardContainer;
        if (view10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
            throw null;
        }
        // Fades the card to transparent over 200 ms and runs HideHintRunnable when the animation
        // ends.
        view10.animate()
                .translationX(translationX)
                .translationY(translationY)
                .alpha(0.0f)
                .setDuration(200L)
                .withEndAction(new HideHintRunnable(this, 28))
                .start();
    }

    /**
     * Springs the card back to its rest position in 150 ms, undoing any drag offset and rotation,
     * and fades the swipe hint out in 100 ms. The card's alpha is not animated here.
     */
    public final void resetCard() {
        FrameLayout view = cardContainer;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
            throw null;
        }
        view.animate()
                .translationX(0.0f)
                .translationY(0.0f)
                .rotation(0.0f)
                .setDuration(150L)
                .start();

        TextView hintView = swipeHint;
        if (hintView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeHint");
            throw null;
        }
        hintView.animate().alpha(0.0f).setDuration(100L).start();
    }

    /**
     * Stores the index first because refreshAlbumTargets, called at the end, reads selectedTab to
     * pick which paths to show. The index is not range-checked: a value past the last tab styles
     * no view as selected, and buildTargets then returns an empty list.
     */
    public final void selectTab(int tabIndex) {
        ReviewState view = state;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        view.selectedTab = tabIndex;

        int index = 0;
        for (Object tab : tabViews) {
            int currentIndex = index++;
            TextView view2 = (TextView) tab;
            if (currentIndex == tabIndex) {
                view2.setTextColor(getColor(R.color.main_color));
                // The selected tab is underlined and & -9 clears only the underline bit on the
                // others.
                view2.setPaintFlags(view2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                view2.setTextColor(getColor(R.color.text_color_light));
                view2.setPaintFlags(view2.getPaintFlags() & -9);
            }
        }
        refreshAlbumTargets();
    }

    /**
     * Loads the photo at currentIndex into the zoom view through ReviewLibrary.load, passing
     * whether its media type equals 3 as the video flag. It then refreshes the counter and commit
     * label. An out-of-range currentIndex throws from the list access.
     */
    public final void showCurrentPhoto() {
        ReviewState view = state;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        Photo currentPhoto = (Photo) view.photos.get(view.currentIndex);
        boolean isVideo = currentPhoto.getMediaType() == 3;
        Uri uri = currentPhoto.getUri();

        GlideZoomImageView imageView = cardImage;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardImage");
            throw null;
        }
        ReviewLibrary.load(imageView, isVideo, uri, new ReviewCallback(this, 1));

        updateToolbar();
    }

    /**
     * Builds one message per non-zero count in a fixed order: deleted, then moved, then failed.
     * The messages are shown joined with semicolons, so 3 deleted, 0 moved and 1 failed gives two
     * parts. When all three counts are zero the toast text is empty.
     */
    public final void showResultToast(int deletedCount, int movedCount, int failedCount) {
        ArrayList resultTypes = new ArrayList();
        if (deletedCount > 0) {
            resultTypes.add(ResultType.DELETED);
        }
        if (movedCount > 0) {
            resultTypes.add(ResultType.MOVED);
        }
        if (failedCount > 0) {
            resultTypes.add(ResultType.MOVE_FAILED);
        }

        // Presizes the message list to the number of result types.
        ArrayList resultMessages = new ArrayList(CollectionsKt.collectionSizeOrDefault(resultTypes, 10));
        for (Object resultType : resultTypes) {
            String message;
            switch (((ResultType) resultType).ordinal()) {
                case 0:
                    message = getString(R.string.review_deleted_count, Integer.valueOf(deletedCount));
                    break;
                case 1:
                    message = getString(R.string.review_moved_count, Integer.valueOf(movedCount));
                    break;
                case 2:
                    message = getString(R.string.review_move_failed, Integer.valueOf(failedCount));
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            resultMessages.add(message);
        }

        ToastUtils.showShort(String.join("; ", resultMessages));

        // Afterwards a new RefreshController is asked to refresh with true.
        RefreshController controller = new RefreshController();
        if (controller != null) {
            controller.refresh(true);
        }
    }

    /**
     * Shows the 1-based position and the pending-change count. At index 4 of 20 photos, with 3
     * deletions and 2 moves, the progress reads 5/20 and the commit label gets (5) appended; with
     * nothing pending the label is left bare.
     */
    public final void updateToolbar() {
        ReviewState view = state;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        int deletedCount = view.deletedIds.size();

        ReviewState view2 = state;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        // The sum counts each photo once, because onSwipe never leaves one id in both deletedIds
        // and moveTargets.
        int totalCount = deletedCount + view2.moveTargets.size();

        TextView progressView = progressText;
        if (progressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            throw null;
        }
        ReviewState view3 = state;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        progressView.setText((view3.currentIndex + 1) + "/" + view3.photos.size());

        String string = getString(R.string.review_commit_btn);
        string.getClass();
        TextView commitButton = btnCommit;
        if (commitButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCommit");
            throw null;
        }
        if (totalCount > 0) {
            string = new StringBuilder(string).append("(").append(totalCount).append(")").toString();
        }
        commitButton.setText(string);
    }

    /**
     * Undo is enabled and fully opaque only while lastAction holds an entry; otherwise the button
     * is disabled and dimmed to 40 percent alpha.
     */
    public final void updateUndoButton() {
        boolean canUndo = lastAction != null;
        TextView undoButton = btnUndo;
        if (undoButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnUndo");
            throw null;
        }
        undoButton.setEnabled(canUndo);

        View undoButtonView = btnUndo;
        if (undoButtonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnUndo");
            throw null;
        }
        undoButtonView.setAlpha(canUndo ? 1.0f : 0.4f);
    }

    /**
     * With queued deletions or moves, back first shows a confirmation dialog whose message
     * includes their total. OK runs ReviewCallback with argument 2, and Cancel only closes the
     * dialog. With nothing pending, back proceeds normally.
     */
    @Override
    public final void onBackPressed() {
        ReviewState view = state;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        int deletedCount = view.deletedIds.size();

        ReviewState view2 = state;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
        int totalCount = deletedCount + view2.moveTargets.size();

        if (totalCount > 0) {
            Object[] args = new Object[1];
            MaterialDialog dialogBuilder = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
            args[0] = totalCount;
            dialogBuilder.message(null, getString(R.string.review_discard_msg, args), null);
            dialogBuilder.positiveButton(android.R.string.ok, null, new ReviewCallback(this, 2));
            dialogBuilder.negativeButton(android.R.string.cancel, null, null);
            dialogBuilder.show();
            return;
        }

        super.onBackPressed();
    }

    /**
     * The album filter runs before any view lookup. An empty result shows a toast and finishes
     * early, leaving state and every view field null. Each findViewById result is null-checked
     * through getClass(), which throws NullPointerException if the layout lacks that id.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review);

        // -1 stands for a missing extra. Only photos whose album id equals the value are kept, so
        // a missing extra matches only photos whose album id is -1.
        long albumId = getIntent().getLongExtra("album_id", -1L);
        String albumName = getIntent().getStringExtra("album_name");
        if (albumName == null) {
            albumName = "";
        }

        // Copies the matching photos into a new list, then sortedWith returns a sorted copy using
        // ReviewLibrary's byDateDesc comparator.
        List phList = MyApplication.getApp().getPhotos();
        ArrayList list = new ArrayList<>();
        for (Object o : phList) {
            Object o2 = o;
            if (((Photo) o2).getAlbumId() == albumId) {
                list.add(o2);
            }
        }
        List phListSorted = CollectionsKt.sortedWith(list, ReviewLibrary.byDateDesc());

        if (phListSorted.isEmpty()) {
            ToastUtils.showShort(getString(R.string.review_no_photos));
            finish();
            return;
        }

        // The state is built from the sorted photos and ReviewLibrary.folders. Tab 0 and
        // buildTargets later read its pathsById map.
        state = new ReviewState(phListSorted, ReviewLibrary.folders(MyApplication.getApp()));

        int viewId = R.id.card_container;
        View findViewById = findViewById(viewId);
        findViewById.getClass();
        cardContainer = (FrameLayout) findViewById;

        View findViewById2 = findViewById(R.id.card_image);
        findViewById2.getClass();
        cardImage = (GlideZoomImageView) findViewById2;

        View findViewById3 = findViewById(R.id.swipe_hint);
        findViewById3.getClass();
        swipeHint = (TextView) findViewById3;

        View findViewById4 = findViewById(R.id.toolbar_progress);
        findViewById4.getClass();
        progressText = (TextView) findViewById4;

        View findViewById5 = findViewById(R.id.toolbar_title);
        findViewById5.getClass();
        albumTitleText = (TextView) findViewById5;

        View findViewById6 = findViewById(R.id.btn_delete);
        findViewById6.getClass();
        btnDelete = (TextView) findViewById6;

        View findViewById7 = findViewById(R.id.btn_keep);
        findViewById7.getClass();
        btnKeep = (TextView) findViewById7;

        View findViewById8 = findViewById(R.id.toolbar_commit);
        findViewById8.getClass();
        btnCommit = (TextView) findViewById8;

        View findViewById9 = findViewById(R.id.toolbar_undo);
        findViewById9.getClass();
        btnUndo = (TextView) findViewById9;

        View findViewById10 = findViewById(R.id.toolbar);
        findViewById10.getClass();
        toolbar = (Toolbar) findViewById10;

        View findViewById11 = findViewById(R.id.tab_container);
        findViewById11.getClass();
        tabContainer = (LinearLayout) findViewById11;

        View findViewById12 = findViewById(R.id.album_target_row);
        findViewById12.getClass();
        albumTargetRow = (LinearLayout) findViewById12;

        View findViewById13 = findViewById(R.id.album_target_container);
        findViewById13.getClass();
        albumTargetScroll = (HorizontalScrollView) findViewById13;

        TextView titleView = albumTitleText;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("albumTitleText");
            throw null;
        }
        titleView.setText(albumName);

        // Configures the zoom view before any image loads. Three-step scaling is on only when
        // ReviewLibrary.threeStepScale() is true, and background tiles and the tile cache stay on.
        // There is no tile animation, no paused transform types and no scroll bar, and subsampling
        // is not stopped automatically by the lifecycle.
        ZoomImageView zoomImageView = cardImage;
        if (zoomImageView != null) {
            if (ReviewLibrary.threeStepScale()) {
                zoomImageView.getZoomable().setThreeStepScale(true);
            }
            zoomImageView.getSubsampling().setDisabledBackgroundTiles(false);
            zoomImageView.getSubsampling().setDisabledTileImageCache(false);
            zoomImageView.getSubsampling().setTileAnimationSpec(TileAnimationSpec.Companion.getNone());
            zoomImageView.getSubsampling().setPausedContinuousTransformTypes(0);
            zoomImageView.setScrollBar(null);
            zoomImageView.getSubsampling().setDisabledAutoStopWithLifecycle(true);
            zoomImageView.getZoomable().setKeepTransformWhenSameAspectRatioContentSizeChanged(true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("cardImage");
            throw null;
        }

        View findViewById14 = findViewById(R.id.toolbar_back);
        ((TextView) findViewById14).setOnClickListener(new BackClick(this));

        TextView view = btnDelete;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
            throw null;
        }
        view.setOnClickListener(new DeleteClick(this));

        TextView view2 = btnKeep;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnKeep");
            throw null;
        }
        view2.setOnClickListener(new KeepClick(this));

        TextView view3 = btnCommit;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCommit");
            throw null;
        }
        view3.setOnClickListener(new CommitClick(this));

        TextView view4 = btnUndo;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnUndo");
            throw null;
        }
        view4.setOnClickListener(new UndoClick(this));

        FrameLayout frameLayout = cardContainer;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardContainer");
            throw null;
        }
        frameLayout.setOnTouchListener(new CardTouchListener(this, 3));

        // Reads the toolbar's layout height and its left, top and right padding, plus the
        // scroller's left, right and bottom padding. These values are captured once, before the
        // listener is installed, and passed to InsetsListener as fixed values.
        Toolbar toolbar2 = toolbar;
        if (toolbar2 != null) {
            int topPadding = toolbar2.getLayoutParams().height;
            Toolbar toolbar3 = toolbar;
            if (toolbar3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                throw null;
            }
            int startPadding = toolbar3.getPaddingLeft();
            Toolbar toolbar4 = toolbar;
            if (toolbar4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                throw null;
            }
            int bottomPadding = toolbar4.getPaddingTop();
            Toolbar toolbar5 = toolbar;
            if (toolbar5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                throw null;
            }
            int endPadding = toolbar5.getPaddingRight();
            HorizontalScrollView leftPadding = albumTargetScroll;
            if (leftPadding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("albumTargetScroll");
                throw null;
            }
            int topPadding2 = leftPadding.getPaddingLeft();
            HorizontalScrollView rightPadding = albumTargetScroll;
            if (rightPadding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("albumTargetScroll");
                throw null;
            }
            int bottomPadding2 = rightPadding.getPaddingRight();
            HorizontalScrollView startPadding2 = albumTargetScroll;
            if (startPadding2 != null) {
                int scrollPaddingBottom = startPadding2.getPaddingBottom();
                View decorView = getWindow().getDecorView();
                InsetsListener insetsListener = new InsetsListener(this, startPadding, bottomPadding, endPadding, topPadding2, bottomPadding2, scrollPaddingBottom, topPadding);
                ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
                // This order matters: buildTabs fills tabViews for selectTab to style, and
                // selectTab fills the target row. showCurrentPhoto and updateUndoButton then sync
                // the card and toolbar, and undo starts disabled because lastAction is still null.
                buildTabs();
                selectTab(0);
                showCurrentPhoto();
                updateUndoButton();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("albumTargetScroll");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        throw null;
    }

    /**
     * Turns the group at albumIndex into folder paths by looking each of its ids up in pathsById,
     * skipping ids with no entry. An index at or past the group count yields an empty list,
     * leaving only the create-album chip in the row.
     */
    private List buildTargets(int albumIndex) {
        ArrayList registry = AlbumRepository.INSTANCE.getGroups();
        if (albumIndex >= registry.size()) {
            return Collections.emptyList();
        }
        ArrayList paths = new ArrayList();
        AlbumGroup currentAlbum = (AlbumGroup) registry.get(albumIndex);
        for (Object id : currentAlbum.albumIds) {
            long photoId = ((Number) id).longValue();
            ReviewState view = state;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            }
            String path = (String) view.pathsById.get(photoId);
            if (path != null) {
                paths.add(path);
            }
        }
        // The set removes duplicates, so two ids in the same folder produce one chip, and chips
        // appear in lexicographic path order.
        return CollectionsKt.sorted(CollectionsKt.toList(CollectionsKt.toSet(paths)));
    }
}
