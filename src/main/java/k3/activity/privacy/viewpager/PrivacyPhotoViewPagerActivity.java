/*
 * Shows the app's privacy media items in a full-screen horizontal pager. onCreate builds the view
 * binding and picks a starting file path from the intent, saved state or an MMKV entry, then loads
 * the media list on the IO dispatcher through LoadMediaBlock. Tapping and key handling toggle
 * between visible chrome (toolbar, bottom buttons, cloud icon) and an immersive mode, and titles
 * and subtitles follow the current page. On back, the current file path and a shared-element
 * description of the visible image go back to the caller as the activity result. Pause and start
 * lifecycle callbacks launch sync coroutines, and a setting can apply FLAG_SECURE while the window
 * lacks focus.
 */
package k3.activity.privacy.viewpager;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.a;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

import k3.MyGlideZoomImageView;
import k3.player.MarqueeTextView;

import unnamed.ActivityBinding;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.BackCallback;
import unnamed.BackClickListener;
import unnamed.BackHandler;
import unnamed.BaseActivity2;
import unnamed.CharUtils;
import unnamed.Constants;
import unnamed.CoroutineLauncher;
import unnamed.DefaultDispatchers;
import unnamed.DefaultScheduler;
import unnamed.DispatcherProvider;
import unnamed.EdgeToEdgeHelper;
import unnamed.EqualityUtil;
import unnamed.Errors;
import unnamed.ImmersionBarHolder;
import unnamed.InsetsListener;
import unnamed.IntRef;
import unnamed.ItemIterator;
import unnamed.KeyUtils;
import unnamed.LayoutUtils;
import unnamed.LifecycleScope;
import unnamed.LifecycleScopes;
import unnamed.ListCursor;
import unnamed.ListUtils;
import unnamed.LoadMediaBlock;
import unnamed.LoadSubtitleBlock;
import unnamed.MediaItem;
import unnamed.MediaList;
import unnamed.MediaPagerAdapter;
import unnamed.MimeTypeUtils;
import unnamed.MutableRef;
import unnamed.OverlayConfig;
import unnamed.PageViews;
import unnamed.PagerSetup;
import unnamed.PauseBlock;
import unnamed.PendingItem;
import unnamed.ReenterCallback;
import unnamed.ResumeSyncBlock;
import unnamed.SharedElementProvider;
import unnamed.ShortcutIntentFactory;
import unnamed.StorageUtils;
import unnamed.StringPrefixUtils;
import unnamed.Strings;
import unnamed.TitleFormatter;
import unnamed.TransitionPair;
import unnamed.ViewBindings;
import unnamed.ViewHelper;
import unnamed.ViewerState;
import unnamed.WindowUtils;

public final class PrivacyPhotoViewPagerActivity extends BaseActivity2 implements SharedElementProvider, ReenterCallback {
    public static final int STABLE;
    /**
     * Null until onCreate has found every required view, and every view access in this class goes
     * through getBinding, so nothing may touch views before that point.
     */
    public ActivityBinding binding;
    public ViewerState viewerState;
    /**
     * Weak reference to a BackCallback that is dismissed on back, pause and destroy. Because the
     * referent can already be cleared, each use checks both the reference and its target for null.
     */
    public WeakReference callbackRef;
    /**
     * Result built by onBackPressed and used once by finishAfterTransition, which resets it to
     * null so a later finish cannot reuse stale extras.
     */
    public Intent resultIntent;
    /**
     * Taken from the "force_shared_enter_wait" intent extra in onCreate, where sharedEnterReady is
     * set to its negation.
     */
    public boolean forceSharedEnterWait;
    /**
     * Sent back to the caller under Constants.KEY_NAV_BUTTON when the user presses back.
     */
    public boolean showNavButton;
    /**
     * The last value passed to updateNavButton. setChromeVisible reads it so that showing the
     * chrome again only reveals the motion-photo button when it was requested.
     */
    public boolean navButtonVisible;
    /**
     * When set, its filePath is written to the saved-instance state in parent-relative form, and
     * onCreate reads it back as the starting item.
     */
    public PendingItem pendingItem;
    /**
     * Set in onPause and cleared in onStart once ResumeSyncBlock is launched, so the resync runs
     * only when returning after a pause and not on the first start.
     */
    public boolean needsReload;
    public final String placeholder;
    /**
     * Extra key under which finishAfterTransition stores the shared-element list in the result
     * intent.
     */
    public final String shareElementsKey;
    /**
     * True by default. onCreate sets it to false when the launching intent asks to force a wait
     * for the shared enter transition.
     */
    public boolean sharedEnterReady;
    /**
     * Subtitle text keyed by the raw item path, exactly as stored in MediaItem.path. bindPageTitle
     * uses a hit directly and launches a load on a miss.
     */
    public final LinkedHashMap subtitleCache;

    static {
        STABLE = 0;
    }

    public PrivacyPhotoViewPagerActivity() {
        placeholder = "";
        shareElementsKey = "key_share_elements";
        sharedEnterReady = true;
        subtitleCache = new LinkedHashMap<>();
    }

    /** Returns "parentDirName/fileName" for the given path. */
    public static String toParentRelativePath(String path) {
        // Example: "/store/album/pic.jpg" gives "album/pic.jpg". The path needs a parent directory
        // component, because getParentFile() is dereferenced without a null check.
        File file = new File(path);
        return Strings.concat(file.getParentFile().getName(), "/", file.getName());
    }

    /**
     * Left empty; all setup for this screen happens in onCreate.
     */
    @Override
    public final void onBaseSetup() {}

    @Override
    public final boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Precondition: onCreate must already have assigned the binding. If it has not,
     * EqualityUtil.fail is called with the field name.
     */
    public final ActivityBinding getBinding() {
        ActivityBinding activityBinding = binding;
        if (activityBinding == null) {
            EqualityUtil.fail("binding");
            throw null;
        }
        return activityBinding;
    }

    /**
     * Reads the pager's current index and looks it up in the adapter's item list through
     * ListUtils.getOrNull. Returns null while the pager has no MediaPagerAdapter attached.
     */
    public final MediaItem getCurrentMedia() {
        RecyclerView.Adapter adapter = ((ViewPager2) getBinding().viewPager).getAdapter();
        MediaPagerAdapter pagerAdapter;
        if (adapter instanceof MediaPagerAdapter) {
            pagerAdapter = (MediaPagerAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter == null) {
            return null;
        }
        MediaList items = pagerAdapter.items;
        return (MediaItem) ListUtils.getOrNull(((ViewPager2) getBinding().viewPager).getCurrentItem(), items);
    }

    /**
     * Item paths are joined to the canonical storage directory with a slash; for example,
     * directory "/data/priv" and item "a/b.jpg" give "/data/priv/a/b.jpg". Any exception,
     * including the checked IOException from getCanonicalPath, is passed on unchanged through
     * rethrow.
     */
    public final String getCurrentFilePath() {
        try {
            MediaItem currentMedia = getCurrentMedia();
            if (currentMedia == null) {
                return null;
            }
            StorageUtils storage = StorageUtils.INSTANCE;
            return Strings.concat(StorageUtils.getDir().getCanonicalPath(), "/", currentMedia.path);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final MyGlideZoomImageView getCurrentImageView() {
        int currentItem = ((ViewPager2) getBinding().viewPager).getCurrentItem();
        // ViewPager2 keeps its pages in an internal RecyclerView as child 0. Its layout manager
        // returns the view bound to the current position, or null if that page is not laid out
        // yet.
        View childAt = ((ViewPager2) getBinding().viewPager).getChildAt(0);
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) childAt).getLayoutManager();
        View page;
        if (layoutManager != null) {
            page = layoutManager.findViewByPosition(currentItem);
        } else {
            page = null;
        }
        if (page != null) {
            return (MyGlideZoomImageView) page.findViewById(com.cytano.gallery.preview.R.id.sp_image);
        }
        return null;
    }

    /**
     * Uses the same page lookup as getCurrentImageView and wraps the page's player view and zoom
     * image view in a PageViews. Either view is null when the page is not currently laid out.
     */
    public final PageViews getCurrentPageViews() {
        int currentItem = ((ViewPager2) getBinding().viewPager).getCurrentItem();
        View childAt = ((ViewPager2) getBinding().viewPager).getChildAt(0);
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) childAt).getLayoutManager();
        PlayerView noPlayer = null;
        View page;
        if (layoutManager != null) {
            page = layoutManager.findViewByPosition(currentItem);
        } else {
            page = null;
        }
        MyGlideZoomImageView imageView = page != null
                ? (MyGlideZoomImageView) page.findViewById(com.cytano.gallery.preview.R.id.sp_image) : null;
        return new PageViews(13,
                page != null ? (PlayerView) page.findViewById(com.cytano.gallery.preview.R.id.player_view)
                : noPlayer, imageView, false);
    }

    /**
     * Scans the adapter items in order for the first path that matches filePath exactly, comparing
     * case-sensitively. If nothing matches, or no MediaPagerAdapter is attached, no item is
     * selected.
     */
    public final void selectItemByPath(String filePath) {
        RecyclerView.Adapter adapter = ((ViewPager2) getBinding().viewPager).getAdapter();
        MediaPagerAdapter pagerAdapter;
        if (adapter instanceof MediaPagerAdapter) {
            pagerAdapter = (MediaPagerAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter != null) {
            MediaList items = pagerAdapter.items;
            int position = 0;
            ItemIterator iterator = items.listIterator(0);
            while (true) {
                ListCursor cursor = (ListCursor) iterator;
                if (!cursor.hasNext()) {
                    // The cursor ran out without a match, so -1 marks the item as not found and
                    // the check below skips selection.
                    position = -1;
                    break;
                }
                if (((MediaItem) cursor.next()).path.equals(filePath)) {
                    break;
                }
                position++;
            }
            if (position >= 0) {
                pagerAdapter.selectItem(position);
            }
            return;
        }
    }

    /**
     * The value is stored first so setChromeVisible can restore it. The button becomes VISIBLE (0)
     * only if the toolbar is also visible; otherwise it is GONE (8), so it never shows over
     * immersive mode.
     */
    public final void updateNavButton(boolean visible) {
        navButtonVisible = visible;
        ((AppCompatImageButton) getBinding().motionPhotoPlay)
                .setVisibility(visible && ((Toolbar) getBinding().layoutTop).getVisibility() == 0 ? 0 : 8);
    }

    /**
     * 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE. Showing the chrome makes every bar visible
     * and, on non-pad devices, re-applies the insets to the toolbar and spacer.
     */
    public final void setChromeVisible(boolean isVisible) {
        ((AppCompatImageButton) getBinding().motionPhotoPlay).setVisibility(isVisible && navButtonVisible ? 0 : 8);
        if (isVisible) {
            ((LinearLayout) getBinding().layoutBottom).setVisibility(0);
            ((LinearLayoutCompat) getBinding().buttonNav).setVisibility(0);
            ((Toolbar) getBinding().layoutTop).setVisibility(0);
            ((AppCompatImageView) getBinding().isOnCloud).setVisibility(0);
            AppSettings settings = AppPrefs.settings;
            if (!AppPrefs.isPad()) {
                LayoutUtils.applyInsets(this, (Toolbar) getBinding().layoutTop,
                        (View) getBinding().placeholderVirtualHeight);
            }
            return;
        }
        // Hiding differs by device class. Phones make the nav buttons and spacer INVISIBLE, so
        // they keep their space, while pads remove the whole bottom layout with GONE. In both
        // cases the toolbar and cloud icon are then made GONE.
        AppSettings settings = AppPrefs.settings;
        if (!AppPrefs.isPad()) {
            ((LinearLayoutCompat) getBinding().buttonNav).setVisibility(4);
            ((View) getBinding().placeholderVirtualHeight).setVisibility(4);
        } else {
            ((LinearLayout) getBinding().layoutBottom).setVisibility(8);
        }
        ((Toolbar) getBinding().layoutTop).setVisibility(8);
        ((AppCompatImageView) getBinding().isOnCloud).setVisibility(8);
    }

    /**
     * Whether the toolbar is GONE serves as the immersive-mode flag, so each call flips the state.
     * Hidden chrome is brought back, and visible chrome is hidden.
     */
    public final void toggleImmersive() {
        try {
            if (((Toolbar) getBinding().layoutTop).getVisibility() == 8) {
                a.l(getWindow());
                a immBar = ImmersionBarHolder.INSTANCE.forActivity(this);
                immBar.m(com.cytano.gallery.preview.R.color.view_pager_scrim);
                immBar.d(4);
                immBar.h(com.cytano.gallery.preview.R.color.tr);
                immBar.f();
                // From API 35 the navigation bar colour is set through WindowUtils: the scrim
                // colour when the chrome shows, and transparent when it hides.
                if (Build.VERSION.SDK_INT >= 35) {
                    WindowUtils.setNavigationBarColor(this,
                            getColor(com.cytano.gallery.preview.R.color.view_pager_scrim));
                }
                setChromeVisible(true);
                return;
            }
            if (Build.VERSION.SDK_INT >= 35) {
                WindowUtils.setNavigationBarColor(this,
                        getColor(com.cytano.gallery.preview.R.color.transparent));
            }
            setChromeVisible(false);
            // Blocks the calling thread for 10 ms between hiding the chrome and the following
            // window bar calls.
            Thread.sleep(10L);
            a.e(getWindow());
            a immBar = ImmersionBarHolder.INSTANCE.forActivity(this);
            immBar.d(2);
            immBar.f();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void bindPageTitle(int currentPosition, MediaItem item, int total) {
        String path = item.path;
        TextView title = (MarqueeTextView) getBinding().title;
        String name;
        if (StringPrefixUtils.startsWith(path, "content://", false)) {
            name = Uri.decode(path);
        } else {
            name = path;
        }
        // When CharUtils.indexOf reports a slash, only the text after that slash becomes the
        // displayed name. A result of -1 keeps the whole string.
        int slashIndex = CharUtils.indexOf("/", name, 6);
        if (slashIndex != -1) {
            slashIndex++;
            name = name.substring(slashIndex);
        }
        // The title combines the current position, the total count and the trimmed name, all
        // formatted by TitleFormatter.formatRange.
        title.setText(TitleFormatter.formatRange(this, currentPosition, total, name));
        // The cache is keyed by the undecoded path. On a miss, the subtitle view is set to an
        // empty string so text from the previous page does not stay visible while the load runs.
        String subtitle = (String) subtitleCache.get(path);
        ((TextView) getBinding().subtitle).setText(subtitle == null ? "" : subtitle);
        if (subtitle != null) {
            return;
        }
        // Subtitle not cached yet: load it in the background
        CoroutineLauncher.launch(LifecycleScopes.of(this), null, null,
                new LoadSubtitleBlock(this, path, currentPosition, null, 2), 3);
    }

    @Override
    public final void finishAfterTransition() {
        // Falls back to an empty Intent when finishing was not started from onBackPressed, so a
        // result is still delivered.
        Intent intent = resultIntent;
        if (intent == null) {
            intent = new Intent();
        }
        TransitionPair[] sharedElements = getSharedElements();
        // The shared-element list is attached only when at least one element exists, for example
        // when the current page's image view is laid out.
        if ((sharedElements.length == 0 ? 1 : 0) == 0) {
            ArrayList list = new ArrayList<>(Objects.requireNonNull(Arrays.asList(sharedElements)));
            intent.putParcelableArrayListExtra(shareElementsKey, list);
        }
        // -1 is Activity.RESULT_OK. resultIntent is cleared right after the result is set, before
        // the transition starts.
        setResult(-1, intent);
        resultIntent = null;
        super.finishAfterTransition();
    }

    @Override
    public final TransitionPair[] getSharedElements() {
        // Returns an empty array when the image view or the current media item is missing, which
        // leaves finishAfterTransition without a shared-element extra.
        View view = getCurrentImageView();
        if (view == null) {
            return new TransitionPair[0];
        }
        MediaItem currentMedia = getCurrentMedia();
        if (currentMedia == null) {
            return new TransitionPair[0];
        }
        String path = currentMedia.path;
        // Example: path "album/a.jpg" gives the transition name "privacy:album/a.jpg". The name is
        // only reassigned when the view's current name differs.
        String transitionName = "privacy:".concat(path);
        if (!EqualityUtil.equal(view.getTransitionName(), transitionName)) {
            view.setTransitionName(transitionName);
        }
        TransitionPair[] transitionPairs = new TransitionPair[1];
        Bundle extras = new Bundle();
        extras.putString("file_path", path);
        // The single pair carries the image view and a bundle whose "file_path" holds the raw item
        // path.
        transitionPairs[0] = new TransitionPair(view, extras);
        return transitionPairs;
    }

    @Override
    public final void onBackPressed() {
        // Any exception while dismissing the callback is ignored, so back navigation always goes
        // on to build the result.
        try {
            Reference reference = callbackRef;
            if (reference != null) {
                BackCallback callback = (BackCallback) reference.get();
                if (callback != null) {
                    ((BackHandler) callback).dismiss();
                }
            }
        } catch (Exception e) {}
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_NAV_BUTTON, showNavButton);
        String filePathKey = Constants.KEY_FILE_PATH;
        MediaItem currentMedia = getCurrentMedia();
        // An empty string is sent when no current item can be resolved.
        intent.putExtra(filePathKey, currentMedia != null ? currentMedia.path : "");
        resultIntent = intent;
        // finishAfterTransition picks up the resultIntent built here, adds the shared elements and
        // sets the result.
        finishAfterTransition();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 2 and 1 are ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT, and both get the same
        // relayout and inset refresh. Any other orientation value changes nothing.
        int orientation = newConfig.orientation;
        if (orientation == 2) {
            ((Toolbar) getBinding().layoutTop).requestLayout();
            ((LinearLayout) getBinding().layoutBottom).requestLayout();
            LayoutUtils.applyInsets(this, (Toolbar) getBinding().layoutTop,
                    (View) getBinding().placeholderVirtualHeight);
            return;
        }
        if (orientation == 1) {
            ((Toolbar) getBinding().layoutTop).requestLayout();
            ((LinearLayout) getBinding().layoutBottom).requestLayout();
            LayoutUtils.applyInsets(this, (Toolbar) getBinding().layoutTop,
                    (View) getBinding().placeholderVirtualHeight);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The dark theme is applied before super.onCreate so it is in effect when views are
        // created.
        AppSettings settings = AppPrefs.settings;
        if (AppPrefs.isDarkMode()) {
            setTheme(com.cytano.gallery.preview.R.style.Theme_AppCompat_Full_ViewerDark);
        }
        Intent intent = getIntent();
        String mediaKey = Constants.KEY_MEDIA;
        // One assignment sets both flags: sharedEnterReady becomes the opposite of the forced-wait
        // extra, which defaults to false.
        sharedEnterReady = !(forceSharedEnterWait = intent.getBooleanExtra("force_shared_enter_wait", false));
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(12);
        super.onCreate(bundle);
        ViewHelper.setupWindow(this, this, forceSharedEnterWait, new InsetsListener(10));
        View view = getLayoutInflater()
                .inflate(com.cytano.gallery.preview.R.layout.activity_view_pager, null, false);
        // Each lookup first records the ID it is about to resolve in missingId. If that view is
        // absent, control falls through to the error at the end, which names that ID.
        int missingId = com.cytano.gallery.preview.R.id.back;
        AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(view,
                com.cytano.gallery.preview.R.id.back);
        if (back != null) {
            missingId = com.cytano.gallery.preview.R.id.backpress;
            AppCompatButton backPress = (AppCompatButton) ViewBindings.findChildViewById(view,
                    com.cytano.gallery.preview.R.id.backpress);
            if (backPress != null) {
                missingId = com.cytano.gallery.preview.R.id.btn_delete;
                AppCompatButton btnDelete = (AppCompatButton) ViewBindings.findChildViewById(view,
                        com.cytano.gallery.preview.R.id.btn_delete);
                if (btnDelete != null) {
                    missingId = com.cytano.gallery.preview.R.id.btn_detail;
                    AppCompatButton btnDetail = (AppCompatButton) ViewBindings.findChildViewById(view,
                            com.cytano.gallery.preview.R.id.btn_detail);
                    if (btnDetail != null) {
                        missingId = com.cytano.gallery.preview.R.id.btn_edit;
                        AppCompatButton btnEdit = (AppCompatButton) ViewBindings.findChildViewById(view,
                                com.cytano.gallery.preview.R.id.btn_edit);
                        if (btnEdit != null) {
                            missingId = com.cytano.gallery.preview.R.id.btnMove;
                            AppCompatButton btnMove = (AppCompatButton) ViewBindings.findChildViewById(view,
                                    com.cytano.gallery.preview.R.id.btnMove);
                            if (btnMove != null) {
                                missingId = com.cytano.gallery.preview.R.id.btn_privacy;
                                AppCompatButton btnPrivacy = (AppCompatButton) ViewBindings.findChildViewById(view,
                                        com.cytano.gallery.preview.R.id.btn_privacy);
                                if (btnPrivacy != null) {
                                    missingId = com.cytano.gallery.preview.R.id.btn_share;
                                    AppCompatButton btnShare = (AppCompatButton) ViewBindings.findChildViewById(view,
                                            com.cytano.gallery.preview.R.id.btn_share);
                                    if (btnShare != null) {
                                        missingId = com.cytano.gallery.preview.R.id.button_nav;
                                        LinearLayoutCompat buttonNav = (LinearLayoutCompat) ViewBindings.findChildViewById(view,
                                                com.cytano.gallery.preview.R.id.button_nav);
                                        if (buttonNav != null) {
                                            FrameLayout root = (FrameLayout) view;
                                            missingId = com.cytano.gallery.preview.R.id.isOnCloud;
                                            AppCompatImageView isOnCloud = (AppCompatImageView) ViewBindings.findChildViewById(view,
                                                    com.cytano.gallery.preview.R.id.isOnCloud);
                                            if (isOnCloud != null) {
                                                missingId = com.cytano.gallery.preview.R.id.layout_bottom;
                                                LinearLayout layoutBottom = (LinearLayout) ViewBindings.findChildViewById(view,
                                                        com.cytano.gallery.preview.R.id.layout_bottom);
                                                if (layoutBottom != null) {
                                                    missingId = com.cytano.gallery.preview.R.id.layout_top;
                                                    Toolbar layoutTop = (Toolbar) ViewBindings.findChildViewById(view,
                                                            com.cytano.gallery.preview.R.id.layout_top);
                                                    if (layoutTop != null) {
                                                        missingId = com.cytano.gallery.preview.R.id.motion_photo_play;
                                                        AppCompatImageButton motionPhotoPlay = (AppCompatImageButton) ViewBindings.findChildViewById(view,
                                                                com.cytano.gallery.preview.R.id.motion_photo_play);
                                                        if (motionPhotoPlay != null) {
                                                            missingId = com.cytano.gallery.preview.R.id.not_found;
                                                            AppCompatTextView notFound = (AppCompatTextView) ViewBindings.findChildViewById(view,
                                                                    com.cytano.gallery.preview.R.id.not_found);
                                                            if (notFound != null) {
                                                                missingId = com.cytano.gallery.preview.R.id.placeholder_virtual_height;
                                                                View placeholderVirtualHeight = ViewBindings.findChildViewById(view,
                                                                        com.cytano.gallery.preview.R.id.placeholder_virtual_height);
                                                                if (placeholderVirtualHeight != null) {
                                                                    missingId = com.cytano.gallery.preview.R.id.subtitle;
                                                                    TextView subtitle = (TextView) ViewBindings.findChildViewById(view,
                                                                            com.cytano.gallery.preview.R.id.subtitle);
                                                                    if (subtitle != null) {
                                                                        missingId = com.cytano.gallery.preview.R.id.title;
                                                                        MarqueeTextView title = (MarqueeTextView) ViewBindings.findChildViewById(view,
                                                                                com.cytano.gallery.preview.R.id.title);
                                                                        if (title != null) {
                                                                            missingId = com.cytano.gallery.preview.R.id.view_pager;
                                                                            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(view,
                                                                                    com.cytano.gallery.preview.R.id.view_pager);
                                                                            if (viewPager != null) {
                                                                                // Reached only when every required view was found.
                                                                                // From here on getBinding can be used.
                                                                                binding = new ActivityBinding(root, back, backPress, btnDelete,
                                                                                        btnDetail, btnEdit, btnMove, btnPrivacy,
                                                                                        btnShare, buttonNav, isOnCloud, layoutBottom,
                                                                                        layoutTop, motionPhotoPlay, notFound, placeholderVirtualHeight, subtitle,
                                                                                        title, viewPager);
                                                                                // -16777216 is 0xFF000000, opaque black, used as the
                                                                                // root background in dark mode.
                                                                                if (AppPrefs.isDarkMode()) {
                                                                                    ((FrameLayout) getBinding().root)
                                                                                            .setBackgroundColor(-16777216);
                                                                                }
                                                                                EdgeToEdgeHelper.apply(this);
                                                                                // Starting page index from the intent, defaulting to
                                                                                // 0. It is passed into LoadMediaBlock below.
                                                                                int position = getIntent()
                                                                                        .getIntExtra(Constants.KEY_POSITION, 0);
                                                                                if (Build.VERSION.SDK_INT >= 29) {
                                                                                    getWindow()
                                                                                            .setNavigationBarContrastEnforced(false);
                                                                                }
                                                                                // Insets are applied right after the content view is
                                                                                // set, and again later on orientation changes and
                                                                                // when the chrome is shown.
                                                                                setContentView((FrameLayout) getBinding().root);
                                                                                LayoutUtils.applyInsets(this, (Toolbar) getBinding().layoutTop,
                                                                                        (View) getBinding().placeholderVirtualHeight);
                                                                                setSupportActionBar((Toolbar) getBinding().layoutTop);
                                                                                ((AppCompatImageView) getBinding().back)
                                                                                        .setOnClickListener(new BackClickListener(this));
                                                                                ShortcutIntentFactory.install(this);
                                                                                MediaList mediaList = new MediaList();
                                                                                IntRef startIndex = new IntRef();
                                                                                // -1 is the "not yet determined" start index.
                                                                                // LoadMediaBlock receives this holder and the media
                                                                                // list to fill.
                                                                                startIndex.value = -1;
                                                                                MutableRef filePathRef = new MutableRef();
                                                                                Intent startIntent = getIntent();
                                                                                String filePathKey = Constants.KEY_FILE_PATH;
                                                                                String filePathExtra = startIntent.getStringExtra("file_path");
                                                                                String empty = "";
                                                                                // The launching intent's "file_path" extra is the
                                                                                // first candidate for the starting item, or an empty
                                                                                // string if it is absent.
                                                                                filePathRef.value = filePathExtra == null ? "" : filePathExtra;
                                                                                // On recreation the saved "filePath" wins. If it is
                                                                                // empty, the MMKV recent-image entry is used
                                                                                // instead, when it is non-empty.
                                                                                if (bundle != null) {
                                                                                    String savedPath = bundle.getString("filePath");
                                                                                    if (savedPath == null) {
                                                                                        savedPath = "";
                                                                                    }
                                                                                    if (!savedPath.equals("")) {
                                                                                        filePathRef.value = savedPath;
                                                                                    } else {
                                                                                        MMKV mmkv = AppPrefs.mmkv;
                                                                                        String recentImageId = mmkv.getString("viewpager2:privacy:recently:imageId",
                                                                                                "");
                                                                                        if (recentImageId == null) {
                                                                                            recentImageId = "";
                                                                                        }
                                                                                        if (recentImageId.length() > 0) {
                                                                                            filePathRef.value = recentImageId;
                                                                                        }
                                                                                        // The recent-image entry is reset to an empty string
                                                                                        // after it is read, so it is consumed at most once.
                                                                                        mmkv.putString("viewpager2:privacy:recently:imageId",
                                                                                                "");
                                                                                        mmkv.apply();
                                                                                    }
                                                                                }
                                                                                Intent entranceIntent = getIntent();
                                                                                String entranceKey = Constants.KEY_ENTRANCE;
                                                                                String entranceExtra = entranceIntent.getStringExtra("entrance");
                                                                                String entrance = entranceExtra != null ? entranceExtra
                                                                                        : empty;
                                                                                String privacyCameraEntrance = Constants.ENTRANCE_PRIVACY_CAMERA;
                                                                                // Only the exact entrance string "privacy_camera"
                                                                                // sets this flag. A missing extra becomes an empty
                                                                                // string and yields false.
                                                                                boolean fromPrivacyCamera = entrance.equals("privacy_camera");
                                                                                // The MIME type comes from the extension of
                                                                                // whichever starting path was chosen above.
                                                                                String mimeType = MimeTypeUtils.getMimeType(MimeTypeUtils.getExtension((String) filePathRef.value));
                                                                                LifecycleScope scope = LifecycleScopes.of(this);
                                                                                DefaultScheduler defaultScheduler = DefaultDispatchers.DEFAULT;
                                                                                // The media list is loaded on the IO dispatcher
                                                                                // within this activity's lifecycle scope. The block
                                                                                // gets the MIME type, entrance flag, index holders,
                                                                                // list and chosen path.
                                                                                CoroutineLauncher.launch(scope, DispatcherProvider.IO, null,
                                                                                        new LoadMediaBlock(mimeType, fromPrivacyCamera, startIndex, mediaList, this,
                                                                                        position, filePathRef, null), 2);
                                                                                OverlayConfig overlayConfig = AppPrefs.getOverlayConfig();
                                                                                // The extra pager configuration is applied only when
                                                                                // the overlay config allows it for this activity and
                                                                                // the immersive setting is off.
                                                                                if (overlayConfig.shouldShow(this) && !AppPrefs.settings.immersive) {
                                                                                    PagerSetup.configure(this, (ViewPager2) getBinding().viewPager, overlayConfig.value);
                                                                                }
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a required view lookup returned null. The message includes the
        // resource name stored in missingId.
        Errors.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The back callback is dismissed after super.onDestroy, and only if it is still reachable
        // through the weak reference.
        Reference reference = callbackRef;
        if (reference != null) {
            BackCallback callback = (BackCallback) reference.get();
            if (callback != null) {
                ((BackHandler) callback).dismiss();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // KeyUtils gets the key first, with the pager. When it reports the key as handled, the
        // activity's default handling is skipped.
        if (KeyUtils.dispatchKey(keyCode, (ViewPager2) getBinding().viewPager)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item calls finish() directly, so unlike onBackPressed no result
        // intent or shared-element list is set here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Any Throwable from dismissing the callback is swallowed, so the rest of onPause
            // always runs.
            Reference reference = callbackRef;
            if (reference != null) {
                BackCallback callback = (BackCallback) reference.get();
                if (callback != null) {
                    ((BackHandler) callback).dismiss();
                }
            }
        } catch (Throwable e) {}
        // Marks the screen for a resync on the next onStart, then launches PauseBlock in the
        // lifecycle scope.
        needsReload = true;
        CoroutineLauncher.launch(getLifecycleScope(), null, null, new PauseBlock(this, null, 16), 3);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item's path is saved in "parentDir/name" form under "filePath", the key
        // onCreate reads when bundle is non-null.
        PendingItem item = pendingItem;
        if (item != null) {
            outState.putString("filePath", toParentRelativePath(item.filePath));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Writes the same value as the single-argument overload, for the persistable-state
        // variant.
        PendingItem item = pendingItem;
        if (item != null) {
            outState.putString("filePath", toParentRelativePath(item.filePath));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs ResumeSyncBlock only after a pause has set the flag, then clears the flag so the
        // next start does not repeat it.
        if (needsReload) {
            CoroutineLauncher.launch(getLifecycleScope(), null, null, new ResumeSyncBlock(this, null), 3);
            needsReload = false;
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppSettings settings = AppPrefs.settings;
        // With the secure-window setting on, FLAG_SECURE (8192) is added as the user leaves. The
        // platform then keeps the window out of screenshots and the recents preview.
        // onWindowFocusChanged clears it again when focus returns.
        if (AppPrefs.settings.secureWindow) {
            getWindow().addFlags(8192);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppSettings settings = AppPrefs.settings;
        if (AppPrefs.settings.secureWindow) {
            // FLAG_SECURE only while the window has no focus
            if (hasFocus) {
                getWindow().clearFlags(8192);
            } else {
                getWindow().addFlags(8192);
            }
        }
    }

    /**
     * Throws the given Throwable as an unchecked generic type, so checked exceptions pass through
     * without a throws clause. It never returns normally, and the RuntimeException return type
     * only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
