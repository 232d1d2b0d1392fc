/*
 * Shows history media entries in a pager with top and bottom chrome, and returns the current entry
 * to the caller through a shared-element exit. onCreate resolves every required view into a
 * binding and launches a PageLoader coroutine with the start timestamp and image id.
 * updateItemInfo fills the title and subtitle from two caches keyed by media id, and launches a
 * HistoryLoader when either is missing. onBackPressed stores a result Intent that
 * finishAfterTransition then consumes; onPause saves the current entry's timestamp to MMKV, which
 * onCreate reads back once after recreation.
 */
package k3.activity.latestimage.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import k3.MyGlideZoomImageView;
import k3.player.MarqueeTextView;

import unnamed.LogBuilder;
import unnamed.HistoryEntry;
import unnamed.EqualityUtil;
import unnamed.EdgeToEdgeHelper;
import unnamed.ViewPagerHelper;
import unnamed.ViewBindings;
import unnamed.DefaultFeatureFlags;
import unnamed.HistoryPagerAdapter;
import unnamed.ActivityFragmentHelper;
import unnamed.BackClickListener;
import unnamed.StatusBarUtils;
import unnamed.HistoryClickListener;
import unnamed.BaseActivity2;
import unnamed.CoroutineUtils;
import unnamed.CoroutineLauncher;
import unnamed.PageLoader;
import unnamed.PlayerController;
import unnamed.ShortcutIntentFactory;
import unnamed.ImmersionBarHolder;
import unnamed.KeyHandler;
import unnamed.LocaleUtils;
import unnamed.StorageHelper;
import unnamed.AppPrefs;
import unnamed.ListUtils;
import unnamed.MediaHolder;
import unnamed.InsetsListener;
import unnamed.RecyclerAdapter;
import unnamed.ViewerConfig;
import unnamed.PrefUtils;
import unnamed.ErrorReporter2;
import unnamed.DefaultErrorHandler;
import unnamed.ActivityHistoryBinding;
import unnamed.ShareHelper;
import unnamed.SharedElement;
import unnamed.PermissionCallback;
import unnamed.Constants;
import unnamed.RangeUtils;
import unnamed.PermissionDialog2;
import unnamed.PermissionsHolder;
import unnamed.StoragePermission;
import unnamed.MediaRecord;
import unnamed.ActivityCallbacks;
import unnamed.PendingCallback;
import unnamed.PlayerRef;
import unnamed.LifecycleScopes;
import unnamed.ItemPositions;
import unnamed.HistoryLoader;
import unnamed.ViewerHost;

/**
 * Implements ActivityCallbacks and ViewerHost; S, Q and m are those overrides. The player is
 * reached only through listenerRef, and X is called on it on back press, pause and destroy.
 */
public final class HistoryImageViewPageActivity extends BaseActivity2 implements ActivityCallbacks, ViewerHost {

    public static final int DEFAULT_INDEX = 0;

    public PendingCallback pendingCallback;

    /**
     * Set by onBackPressed and read then cleared by finishAfterTransition; when it is null, a
     * fresh Intent is used, so other finish paths still return RESULT_OK with shared elements
     * attached.
     */
    public Intent returnIntent;

    /**
     * Being weak, the referent can be collected, so each reader checks get() for null before
     * casting to PlayerRef and then PlayerController.
     */
    public WeakReference listenerRef;
    /**
     * Null until onCreate has resolved every required view; access before that goes through
     * getBinding and fails.
     */
    public ActivityHistoryBinding binding;
    /**
     * Sent back to the caller under Constants.d0 by onBackPressed.
     */
    public boolean dataChanged;

    /**
     * Extra key under which finishAfterTransition stores the SharedElement list in the result
     * Intent.
     */
    public final String shareElementsKey = "key_share_elements";
    /**
     * Read from the "force_shared_enter_wait" extra in onCreate and passed to
     * ActivityFragmentHelper.D0.
     */
    public boolean forceSharedEnterWait;
    /**
     * Starts true, but onCreate overwrites it with the negation of forceSharedEnterWait.
     */
    public boolean waitForSharedEnter = true;

    /** title/subtitle 缓存，按媒体 id 索引 */
    public final LinkedHashMap<Long, String> subtitles = new LinkedHashMap<>();
    /**
     * updateItemInfo treats a title as cached when its key exists, but treats a subtitle as cached
     * only when the stored value is non-null.
     */
    public final LinkedHashMap<Long, String> titles = new LinkedHashMap<>();

    /**
     * Remembers the requested state of l separately from its actual visibility, so
     * setChromeVisible(true) can restore l only if it was asked for.
     */
    public boolean controlsVisible;

    /**
     * Unconditionally reports false.
     */
    @Override
    public final boolean S() {
        return false;
    }

    /**
     * Intentionally does nothing.
     */
    @Override
    public final void Q() {
    }

    /**
     * EqualityUtil.b0 receives the field name; if it returns, throw null raises a
     * NullPointerException, so this never returns null.
     */
    public final ActivityHistoryBinding getBinding() {
        ActivityHistoryBinding activityHistoryBinding = binding;
        if (activityHistoryBinding != null) {
            return activityHistoryBinding;
        }
        EqualityUtil.b0("binding");
        throw null;
    }

    /** 获取当前页面的历史项 */
    public final HistoryEntry getCurrentEntry() {
        // Returns null when the binding is not yet set or the adapter of p is not a
        // HistoryPagerAdapter. Otherwise the entry is taken from the adapter's list d at the
        // current item index via ListUtils.B0.
        if (binding != null) {
            RecyclerAdapter adapter = getBinding().p.getAdapter();
            HistoryPagerAdapter pagerAdapter = adapter instanceof HistoryPagerAdapter ? (HistoryPagerAdapter) adapter : null;
            if (pagerAdapter != null) {
                return (HistoryEntry) ListUtils.B0(getBinding().p.getCurrentItem(), pagerAdapter.d);
            }
        }
        return null;
    }

    /** 获取当前显示的图片 View */
    public final MyGlideZoomImageView getCurrentImageView() {
        // The first child of p is cast to RecyclerView, and the page view for the current position
        // comes from lm.r. The result is null when there is no layout manager, no page view, or no
        // sp_image inside the page.
        int pos = getBinding().p.getCurrentItem();
        RecyclerView rv = (RecyclerView) getBinding().p.getChildAt(0);
        ItemPositions lm = rv.getLayoutManager();
        View page = lm != null ? lm.r(pos) : null;
        return page != null ? page.findViewById(com.cytano.gallery.preview.R.id.sp_image) : null;
    }

    /** 获取当前页面的图片 View 和 PlayerView */
    public final MediaHolder getCurrentMediaHolder() {
        // Same page lookup as getCurrentImageView, but it also fetches player_view; either view
        // may be null inside the returned MediaHolder.
        int pos = getBinding().p.getCurrentItem();
        RecyclerView rv = (RecyclerView) getBinding().p.getChildAt(0);
        ItemPositions lm = rv.getLayoutManager();
        View page = lm != null ? lm.r(pos) : null;
        MyGlideZoomImageView photoView = page != null ? page.findViewById(com.cytano.gallery.preview.R.id.sp_image) : null;
        PlayerView playerView = page != null ? page.findViewById(com.cytano.gallery.preview.R.id.player_view) : null;
        return new MediaHolder(13, playerView, photoView, false);
    }

    /** 设置动态照片播放按钮的可见性 */
    public final void setControlsVisible(boolean visible) {
        // l is shown only if it was requested and k is visible. Example: visible=true while k is
        // GONE leaves l GONE, but the flag stays true so a later setChromeVisible(true) shows it.
        controlsVisible = visible;
        getBinding().l.setVisibility(visible && getBinding().k.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /** 统一设置所有 UI chrome 的全局显隐 */
    public final void setChromeVisible(boolean visible) {
        // Uses the stored flag rather than k's visibility, because k itself is changed further
        // down in this call.
        getBinding().l.setVisibility((visible && controlsVisible) ? View.VISIBLE : View.GONE);

        if (visible) {
            getBinding().j.setVisibility(View.VISIBLE);
            getBinding().h.setVisibility(View.VISIBLE);
            getBinding().k.setVisibility(View.VISIBLE);
            getBinding().i.setVisibility(View.VISIBLE);

            // After showing, PrefUtils.D is rerun with k and m, but only when AppPrefs.a() is
            // false.
            if (!AppPrefs.a()) {
                PrefUtils.D(this, getBinding().k, getBinding().m);
            }
        } else {
            // When AppPrefs.a() is false, h and m become INVISIBLE, keeping their layout space,
            // and j is left untouched. Otherwise j becomes GONE. k and i are hidden in both cases.
            if (!AppPrefs.a()) {
                getBinding().h.setVisibility(View.INVISIBLE);
                getBinding().m.setVisibility(View.INVISIBLE);
            } else {
                getBinding().j.setVisibility(View.GONE);
            }
            getBinding().k.setVisibility(View.GONE);
            getBinding().i.setVisibility(View.GONE);
        }
    }

    /** 找到当前历史项对应的媒体记录并交给 ShareHelper，必要时先申请存储权限 */
    public final void openWithExternalApp(HistoryImageViewPageActivity activity) {
        // Without a current entry, the not_found string is passed to CoroutineUtils.d0 and nothing
        // is shared.
        final HistoryEntry entry = getCurrentEntry();
        if (entry == null) {
            CoroutineUtils.d0(com.cytano.gallery.preview.R.string.not_found);
            return;
        }
        // Linear scan of CoroutineLauncher.A().c for the first record whose a equals the entry's
        // media id b. When no record matches, the method returns without any message.
        List<MediaRecord> mediaList = CoroutineLauncher.A().c;
        MediaRecord rec = null;
        Iterator<MediaRecord> it = mediaList.iterator();
        while (it.hasNext()) {
            MediaRecord item = it.next();
            if (item.a == entry.b) {
                rec = item;
                break;
            }
        }

        if (rec != null) {
            if (rec.a()) {
                // The permission set is read before the path check, but it is used only on the
                // fallback branch further down.
                StoragePermission[] requiredPerms = (StoragePermission[]) PermissionsHolder.a.getValue();
                String filePath = StorageHelper.u(activity, rec.e());
                // A non-empty path from StorageHelper.u is enough to share at once with mode 2; no
                // permission check is done on that route.
                if (!filePath.equals("")) {
                    ShareHelper.V(activity, rec, filePath, 2);
                    return;
                }
                // On API 29 and above, MediaStore.setRequireOriginal requests the original,
                // unredacted content for this Uri.
                final Uri uri = Build.VERSION.SDK_INT >= 29
                        ? MediaStore.setRequireOriginal(rec.e())
                        : rec.e();
                // Null check only; it throws NullPointerException if rec.e() returned null.
                uri.getClass();
                // If PermissionDialog2.q reports the permissions as held, the path is resolved
                // from the Uri and shared. Otherwise a dialog is shown whose PermissionCallback
                // carries the activity, Uri and record so the share can continue later.
                if (PermissionDialog2.q(this, requiredPerms)) {
                    try {
                        // 被调用方未声明 FileNotFoundException，此分支只为让编译器允许下面的 catch
                        if (false) {
                            throw (FileNotFoundException) null;
                        }
                        ShareHelper.V(this, rec, StorageHelper.u(activity, uri), 2);
                    } catch (FileNotFoundException unused) {
                        // Reached when resolving or sharing the Uri reports a missing file; the
                        // file_not_exist_cannot_view string is passed to CoroutineUtils.d0.
                        CoroutineUtils.d0(com.cytano.gallery.preview.R.string.file_not_exist_cannot_view);
                    }
                } else {
                    PermissionDialog2 dialog = new PermissionDialog2(this);
                    dialog.y(LocaleUtils.b(requiredPerms));
                    dialog.e = new DefaultErrorHandler();
                    dialog.f = new DefaultFeatureFlags();
                    dialog.B(new PermissionCallback(activity, uri, this, rec));
                }
            } else {
                // Records whose a() is false are shared with no path and mode 10.
                ShareHelper.V(this, rec, null, 10);
            }
        }
    }

    /** 切换沉浸式模式 */
    public final void toggleImmersive() {
        // k's visibility serves as the immersive state: GONE means the chrome is currently hidden,
        // so this call shows it again.
        if (getBinding().k.getVisibility() == View.GONE) {
            // 显示所有 chrome
            setChromeVisible(true);
            a.l(this.getWindow());
            a bar = ImmersionBarHolder.a.a(this);
            bar.m(com.cytano.gallery.preview.R.color.view_pager_scrim);
            bar.d(4);
            bar.h(com.cytano.gallery.preview.R.color.tr);
            bar.f();
            if (Build.VERSION.SDK_INT >= 35) {
                StatusBarUtils.f0(this, getColor(com.cytano.gallery.preview.R.color.view_pager_scrim));
            }
        } else {
            // The hide path runs in reverse order: the transparent color is applied first, then
            // the chrome is hidden, then the window and bar calls follow.
            if (Build.VERSION.SDK_INT >= 35) {
                StatusBarUtils.f0(this, getColor(com.cytano.gallery.preview.R.color.transparent));
            }
            setChromeVisible(false);
            a.e(getWindow());
            a bar = ImmersionBarHolder.a.a(this);
            bar.d(2);
            bar.f();
        }
    }

    /** 更新标题/副标题（缓存中没有时后台异步补） */
    public final void updateItemInfo(int position, HistoryEntry entry, int currentItem) {
        // The title is built by RangeUtils.r from the position, the current item and the cached
        // title, or "" when none is cached. Only when the subtitle is non-null and the title key
        // exists is no HistoryLoader launched; otherwise one is started in the lifecycle scope for
        // this media id and position.
        long mediaId = entry.b;
        String prefix = RangeUtils.r(this, position, currentItem, titles.get(mediaId) != null ? titles.get(mediaId) : "");
        getBinding().o.setText(prefix);
        String sub = subtitles.get(mediaId);
        getBinding().n.setText(sub != null ? sub : "");
        if (sub == null || !titles.containsKey(mediaId)) {
            CoroutineLauncher.K(LifecycleScopes.r(this), null, null,
                    new HistoryLoader(this, mediaId, position, null), 3);
        }
    }

    @Override
    public final void finishAfterTransition() {
        // returnIntent, if set by onBackPressed, carries dataChanged and the entry timestamp. The
        // shared-element list is added only when m() returned at least one element, so a missing
        // image view yields a result without that extra.
        Intent savedIntent = this.returnIntent;
        Intent data = savedIntent != null ? savedIntent : new Intent();
        SharedElement[] m = this.m();
        boolean isEmpty = m.length == 0;
        if (!isEmpty) {
            ArrayList sharedElementsIntent = new ArrayList(Objects.requireNonNull(Arrays.asList(m)));
            data.putParcelableArrayListExtra(this.shareElementsKey, sharedElementsIntent);
        }
        this.setResult(Activity.RESULT_OK, data);
        // Cleared after use, so a later call starts from a fresh Intent.
        returnIntent = null;
        super.finishAfterTransition();
    }

    @Override
    public final SharedElement[] m() {
        // An empty array is returned when there is no laid-out image view or no current entry.
        final Object view = this.getCurrentImageView();
        if (view == null) {
            return new SharedElement[0];
        }
        HistoryEntry historyItemVO = this.getCurrentEntry();
        if (historyItemVO == null) {
            return new SharedElement[0];
        } else {
            long id = historyItemVO.b;
            long createAt = historyItemVO.a;
            // The transition name is built by LogBuilder.l from the entry's createAt with
            // "history:" and "_", and then the media id is appended. It is set on the view only
            // when it differs from the current name.
            String transitionName = LogBuilder.l(createAt, "history:", "_").append(id).toString();
            boolean shouldSetName = !EqualityUtil.a(((View) view).getTransitionName(), transitionName);
            if (shouldSetName) {
                ((View) view).setTransitionName(transitionName);
            }
            // The bundle carries history_ts and history_media_id beside the view.
            Bundle bundle = new Bundle();
            bundle.putLong("history_ts", createAt);
            bundle.putLong("history_media_id", id);
            return new SharedElement[]{new SharedElement((View) view, bundle)};
        }
    }

    @Override
    public final void onBackPressed() {
        // The result holds dataChanged and, when a current entry exists, its timestamp a under
        // Constants.X. It is stored in returnIntent so finishAfterTransition sends it;
        // super.onBackPressed is not called.
        Intent intent = new Intent();
        intent.putExtra(Constants.d0, dataChanged);
        HistoryEntry entry = getCurrentEntry();
        if (entry != null) {
            intent.putExtra(Constants.X, entry.a);
        }
        this.returnIntent = intent;
        // Any exception from X is swallowed, so the activity still finishes.
        try {
            if (listenerRef != null) {
                PlayerRef ref = (PlayerRef) listenerRef.get();
                if (ref != null) ((PlayerController) ref).X();
            }
        } catch (Exception unused) {
        }
        this.finishAfterTransition();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme, the content-transitions feature request and the extra read all come before
        // super.onCreate. requestFeature must run before any content is set.
        if (AppPrefs.o()) {
            setTheme(com.cytano.gallery.preview.R.style.Theme_AppCompat_Full_ViewerDark);
        }
        this.forceSharedEnterWait = this.getIntent().getBooleanExtra("force_shared_enter_wait", false);
        // With the default extra false, waitForSharedEnter ends up true.
        this.waitForSharedEnter = !this.forceSharedEnterWait;
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        ActivityFragmentHelper.D0(this, this, this.forceSharedEnterWait, new InsetsListener(10));
        EdgeToEdgeHelper.b(this);
        // setNavigationBarContrastEnforced exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        View view = getLayoutInflater().inflate(com.cytano.gallery.preview.R.layout.history_activity_view_pager, null, false);

        // id tracks the view being resolved, so when a lookup returns null the chain stops and the
        // error below names that view. Example: a missing btn_edit leaves id = btn_edit.
        int id = com.cytano.gallery.preview.R.id.back;
        AppCompatImageView backView = (AppCompatImageView) ViewBindings.u(view, com.cytano.gallery.preview.R.id.back);
        if (backView != null) {
            id = com.cytano.gallery.preview.R.id.backpress;
            AppCompatButton backPressButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.backpress);
            if (backPressButton != null) {
                id = com.cytano.gallery.preview.R.id.btn_delete;
                AppCompatButton deleteButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.btn_delete);
                if (deleteButton != null) {
                    id = com.cytano.gallery.preview.R.id.btn_detail;
                    AppCompatButton detailButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.btn_detail);
                    if (detailButton != null) {
                        id = com.cytano.gallery.preview.R.id.btn_edit;
                        AppCompatButton editButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.btn_edit);
                        if (editButton != null) {
                            id = com.cytano.gallery.preview.R.id.btn_privacy;
                            AppCompatButton privacyButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.btn_privacy);
                            if (privacyButton != null) {
                                id = com.cytano.gallery.preview.R.id.btn_share;
                                AppCompatButton shareButton = (AppCompatButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.btn_share);
                                if (shareButton != null) {
                                    id = com.cytano.gallery.preview.R.id.button_nav;
                                    LinearLayoutCompat buttonNav = (LinearLayoutCompat) ViewBindings.u(view, com.cytano.gallery.preview.R.id.button_nav);
                                    if (buttonNav != null) {
                                        // The inflated root is cast to FrameLayout and becomes the
                                        // binding's root.
                                        FrameLayout frameLayout = (FrameLayout) view;
                                        id = com.cytano.gallery.preview.R.id.isOnCloud;
                                        AppCompatImageView cloudIcon = (AppCompatImageView) ViewBindings.u(view, com.cytano.gallery.preview.R.id.isOnCloud);
                                        if (cloudIcon != null) {
                                            id = com.cytano.gallery.preview.R.id.layout_bottom;
                                            LinearLayout bottomLayout = (LinearLayout) ViewBindings.u(view, com.cytano.gallery.preview.R.id.layout_bottom);
                                            if (bottomLayout != null) {
                                                id = com.cytano.gallery.preview.R.id.layout_top;
                                                Toolbar toolbar = (Toolbar) ViewBindings.u(view, com.cytano.gallery.preview.R.id.layout_top);
                                                if (toolbar != null) {
                                                    id = com.cytano.gallery.preview.R.id.motion_photo_play;
                                                    AppCompatImageButton motionPhotoPlay = (AppCompatImageButton) ViewBindings.u(view, com.cytano.gallery.preview.R.id.motion_photo_play);
                                                    if (motionPhotoPlay != null) {
                                                        id = com.cytano.gallery.preview.R.id.not_found;
                                                        AppCompatTextView notFoundView = (AppCompatTextView) ViewBindings.u(view, com.cytano.gallery.preview.R.id.not_found);
                                                        if (notFoundView != null) {
                                                            id = com.cytano.gallery.preview.R.id.placeholder_virtual_height;
                                                            View placeholderView = ViewBindings.u(view, com.cytano.gallery.preview.R.id.placeholder_virtual_height);
                                                            if (placeholderView != null) {
                                                                id = com.cytano.gallery.preview.R.id.subtitle;
                                                                TextView subtitleView = (TextView) ViewBindings.u(view, com.cytano.gallery.preview.R.id.subtitle);
                                                                if (subtitleView != null) {
                                                                    id = com.cytano.gallery.preview.R.id.title;
                                                                    MarqueeTextView titleView = (MarqueeTextView) ViewBindings.u(view, com.cytano.gallery.preview.R.id.title);
                                                                    if (titleView != null) {
                                                                        id = com.cytano.gallery.preview.R.id.view_pager;
                                                                        ViewPager2 viewPager2 = (ViewPager2) ViewBindings.u(view, com.cytano.gallery.preview.R.id.view_pager);
                                                                        if (viewPager2 != null) {
                                                                            this.binding = new ActivityHistoryBinding(
                                                                                    frameLayout, backView, deleteButton, detailButton, editButton, privacyButton, shareButton,
                                                                                    buttonNav, cloudIcon, bottomLayout, toolbar, motionPhotoPlay,
                                                                                    placeholderView, subtitleView, titleView, viewPager2);

                                                                            final ActivityHistoryBinding viewBinding = getBinding();
                                                                            // Same AppPrefs.o() condition that selected the dark
                                                                            // theme at the start.
                                                                            if (AppPrefs.o()) {
                                                                                viewBinding.a.setBackgroundColor(-16777216);
                                                                            }

                                                                            this.setContentView(getBinding().a);
                                                                            ShortcutIntentFactory.w(this);
                                                                            this.F(getBinding().k);
                                                                            PrefUtils.D(this, getBinding().k, getBinding().m);
                                                                            // Defaults to 0 when the caller passed no
                                                                            // Constants.t0 extra.
                                                                            int backgroundMode = this.getIntent().getIntExtra(Constants.t0, 0);
                                                                            ArrayList pendingMedia = new ArrayList();
                                                                            AtomicInteger loadedCount = new AtomicInteger(0);
                                                                            long timestamp;
                                                                            // After recreation, the timestamp saved by onPause
                                                                            // is read and the key is reset to 0, so it is used
                                                                            // only once. Example: paused on an entry with a =
                                                                            // 500, then recreated → timestamp 500 and the key
                                                                            // becomes 0. A fresh launch uses the "historyTs"
                                                                            // extra, defaulting to 1.
                                                                            if (savedInstanceState != null) {
                                                                                MMKV mmkv = AppPrefs.A;
                                                                                timestamp = mmkv.getLong("viewpager2:history:recently:imageId", 0L);
                                                                                mmkv.putLong("viewpager2:history:recently:imageId", 0L);
                                                                                mmkv.apply();
                                                                            } else {
                                                                                timestamp = this.getIntent().getLongExtra("historyTs", 1L);
                                                                            }
                                                                            long imageId = this.getIntent().getLongExtra("imageId", 0L);

                                                                            // Only the value "0" selects vertical; any other
                                                                            // value gives horizontal paging.
                                                                            if (AppPrefs.t().equals("0")) {
                                                                                getBinding().p.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
                                                                            } else {
                                                                                getBinding().p.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
                                                                            }

                                                                            ViewerConfig viewerConfig = AppPrefs.F();
                                                                            // ViewPagerHelper.U is applied only when
                                                                            // viewerConfig.h(this) is true and AppPrefs.a.v is
                                                                            // false.
                                                                            if (viewerConfig.h(this) && !AppPrefs.a.v) {
                                                                                ViewPagerHelper.U(this, getBinding().p, viewerConfig.a);
                                                                            }

                                                                            ShortcutIntentFactory.b(this, new BackClickListener(this, 0));
                                                                            ShortcutIntentFactory.h(this, getBinding().a);
                                                                            getBinding().h.setWeightSum(6.0f);

                                                                            // PageLoader gets a new empty list and a zeroed
                                                                            // counter on each creation, together with the mode,
                                                                            // image id and start timestamp, and runs in the
                                                                            // lifecycle scope.
                                                                            CoroutineLauncher.K(
                                                                                    LifecycleScopes.r(this), null, null,
                                                                                    new PageLoader(pendingMedia, this, loadedCount, backgroundMode,
                                                                                            imageId, timestamp, this, null),
                                                                                    3);

                                                                            // The click listener for b is attached only after
                                                                            // the loader has been launched.
                                                                            getBinding().b.setOnClickListener(new HistoryClickListener(this));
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
        // Reached only when a required view is missing; no binding is set and no content view is
        // installed.
        ErrorReporter2.f("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // KeyHandler.L gets the key first, together with p; a true result consumes the event,
        // otherwise the superclass handles it.
        return KeyHandler.L(keyCode, getBinding().p) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Null check only; it throws if item is null.
        item.getClass();
        if (item.getItemId() == android.R.id.home) {
            // Plain finish() sets no result and adds no shared elements, unlike a back press.
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onDestroy() {
        // X is called after super.onDestroy and, unlike onPause and onBackPressed, without a
        // catch, so an exception from X propagates here.
        super.onDestroy();
        if (listenerRef != null) {
            PlayerRef ref = (PlayerRef) listenerRef.get();
            if (ref != null) ((PlayerController) ref).X();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any Throwable from X is swallowed, so the timestamp below is still saved.
        try {
            if (listenerRef != null) {
                PlayerRef ref = (PlayerRef) listenerRef.get();
                if (ref != null) ((PlayerController) ref).X();
            }
        } catch (Throwable unused) {
        }
        HistoryEntry entry = getCurrentEntry();
        // The current entry's timestamp a is stored under the key that onCreate reads after
        // recreation; with no current entry, the key keeps its previous value.
        if (entry != null) {
            long ts = entry.a;
            MMKV mmkv = AppPrefs.A;
            mmkv.putLong("viewpager2:history:recently:imageId", ts);
            mmkv.apply();
        }
    }
}
