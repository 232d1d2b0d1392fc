/*
 * Shows a list of content URIs received through an Intent in a swipeable pager, with a title bar,
 * a subtitle and a bottom bar of delete, share and detail buttons. onCreate binds the views and
 * collects the URIs from the "urls" extra, or from the Intent data when that extra gives none. It
 * then picks the start page, installs the adapter and page-change callback, and calls updateForUri
 * for the first page. updateForUri refreshes the title and subtitle from titleMap and subtitleMap,
 * probes write access to decide whether delete is shown, and launches a coroutine when a page's
 * text is not cached yet. deleteImage calls removeCurrentItem on success, which drops the page and
 * closes the activity once no pages remain, while toggleImmersive switches the bars and system-bar
 * styling in and out of full screen.
 */
package k3.activity.outer;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.a;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import k3.player.MarqueeTextView;

import unnamed.AdLayoutHelper;
import unnamed.AdSettings;
import unnamed.ActivityCallbacks;
import unnamed.AppPrefs;
import unnamed.BackClickListener;
import unnamed.BaseActivity2;
import unnamed.ShareClickListener;
import unnamed.DeleteClickListener;
import unnamed.DetailClickListener;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineUtils;
import unnamed.EdgeToEdgeHelper;
import unnamed.EqualityUtil;
import unnamed.ErrorReporter2;
import unnamed.ImmersionBarHolder;
import unnamed.Job;
import unnamed.LifecycleScopes;
import unnamed.LoadTitleBlock;
import unnamed.LogBuilder;
import unnamed.Logger;
import unnamed.LoggerFactory;
import unnamed.MapUtils;
import unnamed.PageAdapter;
import unnamed.PageChangeCallback;
import unnamed.PrefUtils;
import unnamed.RangeUtils;
import unnamed.ShortcutIntentFactory;
import unnamed.UriPagerAdapter;
import unnamed.Unit;
import unnamed.ViewBindings;
import unnamed.ViewPagerBinding;
import unnamed.WindowHelper;

public final class OutterViewPagerActivity extends BaseActivity2 implements ActivityCallbacks {

    /**
     * Assigned once in onCreate, only after every required child view was found; read through
     * getBinding, which fails instead of returning null.
     */
    public ViewPagerBinding binding;

    /**
     * Filled in onCreate from the launching Intent and handed to the UriPagerAdapter constructor;
     * an empty list after collection ends the activity.
     */
    public final ArrayList uriList = new ArrayList<>();

    /**
     * Keyed by Uri and read by updateForUri for the page title; a Uri present here with a non-null
     * subtitle entry counts as fully cached and skips the loading coroutine.
     */
    public final LinkedHashMap titleMap = new LinkedHashMap<>();

    public final LinkedHashMap subtitleMap = new LinkedHashMap<>();

    /**
     * Cleared to null at the end of every updateForUri call, whichever branch runs.
     */
    public Job pendingJob;

    /**
     * Updated from titleMap only on the cached branch of updateForUri; stays empty until a cached
     * Uri is shown.
     */
    public String currentTitle = "";

    public static final int DEFAULT_POSITION = 0;

    /**
     * Holds the launching Intent's MIME type, or an empty string when the Intent carries none, so
     * it is never null.
     */
    public String mimeType = "";

    @Override
    public final boolean canSwipeBack() {
        return false;
    }

    @Override
    public final void onSetup() {
    }

    /**
     * When binding is unset, throwUninitialized is called, and even if it returns, throw null
     * raises a NullPointerException, so callers never get a null binding.
     */
    public final ViewPagerBinding getBinding() {
        ViewPagerBinding viewPagerBinding = this.binding;
        if (viewPagerBinding != null) {
            return viewPagerBinding;
        }
        EqualityUtil.throwUninitialized("binding");
        throw null;
    }

    /**
     * Returns null when the pager's adapter is not a UriPagerAdapter or its list is empty;
     * otherwise the pager position is clamped into the list, e.g. 3 URIs and current item 5 give
     * index 2.
     */
    public final Uri getCurrentUri() {
        PageAdapter adapter = ((ViewPager2) getBinding().viewPager).getAdapter();
        UriPagerAdapter uriPagerAdapter;
        if (adapter instanceof UriPagerAdapter) {
            uriPagerAdapter = (UriPagerAdapter) adapter;
        } else {
            uriPagerAdapter = null;
        }
        if (uriPagerAdapter != null) {
            ArrayList uris = uriPagerAdapter.uris;
            if (!uris.isEmpty()) {
                return (Uri) uris.get(RangeUtils.clamp(((ViewPager2) getBinding().viewPager).getCurrentItem(), 0, uris.size() - 1));
            }
        }
        return null;
    }

    /**
     * Expects to run after the current page's content is gone. With no UriPagerAdapter, or once
     * the last URI is removed, the activity finishes instead of showing an empty pager.
     */
    public final void removeCurrentItem() {
        PageAdapter adapter = ((ViewPager2) getBinding().viewPager).getAdapter();
        UriPagerAdapter uriPagerAdapter;
        if (adapter instanceof UriPagerAdapter) {
            uriPagerAdapter = (UriPagerAdapter) adapter;
        } else {
            uriPagerAdapter = null;
        }
        if (uriPagerAdapter == null) {
            finish();
            return;
        }
        ArrayList uris = uriPagerAdapter.uris;
        int currentItem = ((ViewPager2) getBinding().viewPager).getCurrentItem();
        // The bounds check keeps remove from throwing when the pager position is past the list
        // end; in that case nothing is removed and only the later clamp applies.
        if (currentItem <= uris.size() - 1) {
            uris.remove(currentItem);
            uriPagerAdapter.notifyItemRemoved(currentItem);
        }
        if (uris.size() > 1) {
            uris.size();
        }
        if (uris.isEmpty()) {
            finish();
            return;
        }
        // Clamping handles removal of the last page, e.g. 3 URIs at index 2 leave 2 URIs, so the
        // position becomes 1 and that page is shown without animation.
        int position = RangeUtils.clamp(((ViewPager2) getBinding().viewPager).getCurrentItem(), 0, uris.size() - 1);
        ((ViewPager2) getBinding().viewPager).setCurrentItem(position, false);
        // Refreshes title, subtitle and delete button for whichever URI now sits under the pager.
        updateForUri(getCurrentUri());
    }

    /**
     * Visibility values are the Android constants 0 visible, 4 invisible, 8 gone. Showing restores
     * all four views. Hiding differs by device: phones make the button row invisible (keeping its
     * space) and remove the placeholder, tablets remove the whole bottom layout, and both remove
     * the toolbar.
     */
    public final void setBarsVisible(boolean show) {
        if (show) {
            ((LinearLayout) getBinding().layoutBottom).setVisibility(0);
            ((LinearLayoutCompat) getBinding().buttonNav).setVisibility(0);
            ((View) getBinding().placeholderVirtualHeight).setVisibility(0);
            ((Toolbar) getBinding().layoutTop).setVisibility(0);
            return;
        }
        if (!AppPrefs.isTablet()) {
            ((LinearLayoutCompat) getBinding().buttonNav).setVisibility(4);
            ((View) getBinding().placeholderVirtualHeight).setVisibility(8);
        } else {
            ((LinearLayout) getBinding().layoutBottom).setVisibility(8);
        }
        ((Toolbar) getBinding().layoutTop).setVisibility(8);
    }

    /**
     * The toolbar being gone is the only state used to tell whether the screen is immersive, so it
     * must stay in step with setBarsVisible; a gone toolbar means bars are shown again, anything
     * else hides them.
     */
    public final void toggleImmersive() {
        if (((Toolbar) getBinding().layoutTop).getVisibility() == 8) {
            setBarsVisible(true);
            a.l(getWindow());
            a immersionBar = ImmersionBarHolder.INSTANCE.with(this);
            immersionBar.m(com.cytano.gallery.preview.R.color.view_pager_scrim);
            immersionBar.d(4);
            immersionBar.h(com.cytano.gallery.preview.R.color.tr);
            immersionBar.f();
            // Only on API 35 and later is the navigation bar colour set directly through
            // WindowHelper, to the scrim colour when bars show.
            if (Build.VERSION.SDK_INT >= 35) {
                WindowHelper.setNavigationBarColor(this, getColor(com.cytano.gallery.preview.R.color.view_pager_scrim));
            }
            return;
        }
        // When hiding, the navigation bar colour is set to transparent on API 35 and later before
        // the bars are hidden.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowHelper.setNavigationBarColor(this, getColor(com.cytano.gallery.preview.R.color.transparent));
        }
        setBarsVisible(false);
        a.e(getWindow());
        a immersionBar = ImmersionBarHolder.INSTANCE.with(this);
        immersionBar.d(2);
        immersionBar.f();
    }

    /**
     * A null Uri leaves the UI untouched. The count passed to the title formatter is the adapter's
     * list size, or 0 when the adapter is not a UriPagerAdapter; missing title or subtitle entries
     * show as empty strings.
     */
    public final void updateForUri(Uri uri) {
        if (uri == null) {
            return;
        }
        PageAdapter adapter = ((ViewPager2) getBinding().viewPager).getAdapter();
        UriPagerAdapter uriPagerAdapter;
        if (adapter instanceof UriPagerAdapter) {
            uriPagerAdapter = (UriPagerAdapter) adapter;
        } else {
            uriPagerAdapter = null;
        }
        int visible = 0;
        int size;
        if (uriPagerAdapter != null) {
            size = uriPagerAdapter.uris.size();
        } else {
            size = 0;
        }
        int currentItem = ((ViewPager2) getBinding().viewPager).getCurrentItem();
        TextView titleView = (MarqueeTextView) getBinding().title;
        LinkedHashMap titles = this.titleMap;
        String title = (String) titles.get(uri);
        titleView.setText(RangeUtils.formatPageTitle(this, currentItem, size, title == null ? "" : title));
        ((TextView) getBinding().subtitle).setVisibility(0);
        String subtitle = (String) this.subtitleMap.get(uri);
        ((TextView) getBinding().subtitle).setText(subtitle != null ? subtitle : "");
        ContentResolver contentResolver = getContentResolver();
        // Write access is probed by opening the uri in append mode
        int writable;
        try {
            OutputStream stream = contentResolver.openOutputStream(uri, "wa");
            // A null stream counts as not writable; a stream that opens is closed straight away,
            // since only the ability to open it matters.
            if (stream != null) {
                stream.close();
                writable = 1;
            } else {
                writable = 0;
            }
        } catch (Exception e) {
            // Any exception from the probe, including a missing or unreadable Uri, is logged under
            // the FileUtil tag and treated as no write access.
            Logger logger = LoggerFactory.logger;
            logger.setTag("FileUtil");
            logger.log(LogBuilder.join("hasWritePermission: ", Log.getStackTraceString(e)));
            writable = 0;
        }
        ((AppCompatButton) getBinding().btnDelete).setVisibility(writable == 0 || Build.VERSION.SDK_INT < 30 ? 8 : visible);
        // Both the subtitle and a title entry must exist to use the cache; a title without a
        // subtitle still triggers the loading block.
        if (subtitle != null && titles.containsKey(uri)) {
            this.currentTitle = (String) MapUtils.getValue(titles, uri);
            this.pendingJob = null;
            return;
        }
        // The loading block receives the Uri with the position and count captured above, so it can
        // format the title for that page; the call runs in the activity's lifecycle scope.
        CoroutineLauncher.launch(LifecycleScopes.lifecycleScope(this), null, null, new LoadTitleBlock(this, uri, currentItem, size, null), 3);
        this.pendingJob = null;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == 2) {
            ((Toolbar) getBinding().layoutTop).requestLayout();
            ((LinearLayout) getBinding().layoutBottom).requestLayout();
            PrefUtils.applyInsets(this, (Toolbar) getBinding().layoutTop, (View) getBinding().placeholderVirtualHeight);
            return;
        }
        if (orientation == 1) {
            ((Toolbar) getBinding().layoutTop).requestLayout();
            ((LinearLayout) getBinding().layoutBottom).requestLayout();
            PrefUtils.applyInsets(this, (Toolbar) getBinding().layoutTop, (View) getBinding().placeholderVirtualHeight);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The dark viewer theme must be set before super.onCreate so it takes effect for the
        // window being created.
        if (AppPrefs.isDarkTheme()) {
            setTheme(com.cytano.gallery.preview.R.style.Theme_AppCompat_Full_ViewerDark);
        }
        super.onCreate(savedInstanceState);
        View inflate = getLayoutInflater()
                .inflate(com.cytano.gallery.preview.R.layout.outter_activity_view_pager, null, false);
        // id always holds the ID of the view being looked up, so when a lookup fails the error
        // report below names exactly that view, e.g. a missing btn_detail leaves id at btn_detail.
        int id = com.cytano.gallery.preview.R.id.back;
        AppCompatImageView back = (AppCompatImageView) ViewBindings.findChild(inflate, com.cytano.gallery.preview.R.id.back);
        if (back != null) {
            id = com.cytano.gallery.preview.R.id.backpress;
            AppCompatButton backpress = (AppCompatButton) ViewBindings.findChild(inflate, com.cytano.gallery.preview.R.id.backpress);
            if (backpress != null) {
                id = com.cytano.gallery.preview.R.id.btn_delete;
                AppCompatButton btnDelete = (AppCompatButton) ViewBindings.findChild(inflate,
                        com.cytano.gallery.preview.R.id.btn_delete);
                if (btnDelete != null) {
                    id = com.cytano.gallery.preview.R.id.btn_detail;
                    AppCompatButton btnDetail = (AppCompatButton) ViewBindings.findChild(inflate,
                            com.cytano.gallery.preview.R.id.btn_detail);
                    if (btnDetail != null) {
                        id = com.cytano.gallery.preview.R.id.btn_share;
                        AppCompatButton btnShare = (AppCompatButton) ViewBindings.findChild(inflate,
                                com.cytano.gallery.preview.R.id.btn_share);
                        if (btnShare != null) {
                            id = com.cytano.gallery.preview.R.id.button_nav;
                            LinearLayoutCompat buttonNav = (LinearLayoutCompat) ViewBindings.findChild(inflate,
                                    com.cytano.gallery.preview.R.id.button_nav);
                            if (buttonNav != null) {
                                FrameLayout root = (FrameLayout) inflate;
                                id = com.cytano.gallery.preview.R.id.layout_bottom;
                                LinearLayout layoutBottom = (LinearLayout) ViewBindings.findChild(inflate,
                                        com.cytano.gallery.preview.R.id.layout_bottom);
                                if (layoutBottom != null) {
                                    id = com.cytano.gallery.preview.R.id.layout_top;
                                    Toolbar layoutTop = (Toolbar) ViewBindings.findChild(inflate,
                                            com.cytano.gallery.preview.R.id.layout_top);
                                    if (layoutTop != null) {
                                        // not_found must exist in the layout, but it is only
                                        // checked and is not stored in the binding.
                                        id = com.cytano.gallery.preview.R.id.not_found;
                                        if ((AppCompatTextView) ViewBindings.findChild(inflate,
                                                com.cytano.gallery.preview.R.id.not_found) != null) {
                                            id = com.cytano.gallery.preview.R.id.placeholder_virtual_height;
                                            View placeholder = ViewBindings.findChild(inflate,
                                                    com.cytano.gallery.preview.R.id.placeholder_virtual_height);
                                            if (placeholder != null) {
                                                id = com.cytano.gallery.preview.R.id.subtitle;
                                                TextView subtitle = (TextView) ViewBindings.findChild(inflate,
                                                        com.cytano.gallery.preview.R.id.subtitle);
                                                if (subtitle != null) {
                                                    id = com.cytano.gallery.preview.R.id.title;
                                                    MarqueeTextView title = (MarqueeTextView) ViewBindings.findChild(inflate,
                                                            com.cytano.gallery.preview.R.id.title);
                                                    if (title != null) {
                                                        id = com.cytano.gallery.preview.R.id.view_pager;
                                                        ViewPager2 viewPager = (ViewPager2) ViewBindings.findChild(inflate,
                                                                com.cytano.gallery.preview.R.id.view_pager);
                                                        if (viewPager != null) {
                                                            this.binding = new ViewPagerBinding(root, back, backpress, btnDelete, btnDetail,
                                                                    btnShare, buttonNav, layoutBottom, layoutTop, placeholder, subtitle,
                                                                    title, viewPager);
                                                            EdgeToEdgeHelper.enable(this);
                                                            if (Build.VERSION.SDK_INT >= 29) {
                                                                // API 29 and later turn off the navigation bar
                                                                // contrast scrim so the edge-to-edge content is not
                                                                // tinted by the system.
                                                                getWindow().setNavigationBarContrastEnforced(false);
                                                            }
                                                            setContentView((FrameLayout) getBinding().root);
                                                            if (AppPrefs.isDarkTheme()) {
                                                                ((FrameLayout) getBinding().root).setBackgroundColor(-16777216);
                                                            }
                                                            // Insets are applied once here and again on each
                                                            // orientation change, keeping the toolbar and
                                                            // placeholder clear of the system bars.
                                                            PrefUtils.applyInsets(this, (Toolbar) getBinding().layoutTop, (View) getBinding().placeholderVirtualHeight);
                                                            String type = getIntent().getType();
                                                            this.mimeType = type == null ? "" : type;
                                                            Intent intent = getIntent();
                                                            // URIs from the "urls" extra take precedence; the
                                                            // Intent's data Uri is used only when that extra is
                                                            // missing or empty.
                                                            Collection uris = intent.getParcelableArrayListExtra("urls");
                                                            ArrayList list = this.uriList;
                                                            if (uris != null
                                                                    && !uris.isEmpty()) {
                                                                list.addAll(uris);
                                                            }
                                                            Uri intentData = getIntent().getData();
                                                            if (list.isEmpty() && intentData != null) {
                                                                list.add(intentData);
                                                            }
                                                            // With no URI from either source the user sees a
                                                            // toast and the activity finishes before any adapter
                                                            // or listener is installed.
                                                            if (list.isEmpty()) {
                                                                CoroutineUtils.showToast(com.cytano.gallery.preview.R.string.resource_does_not_exist);
                                                                finish();
                                                                return;
                                                            }
                                                            // The start page comes from the "postion" extra,
                                                            // default 0, clamped into range, e.g. 4 URIs and an
                                                            // extra of 9 start at index 3.
                                                            int position = RangeUtils.clamp(getIntent().getIntExtra("postion", 0), 0,
                                                                    list.size() - 1);
                                                            ((AppCompatButton) getBinding().backpress).setVisibility(8);
                                                            setSupportActionBar((Toolbar) getBinding().layoutTop);
                                                            ((AppCompatImageView) getBinding().back)
                                                                    .setOnClickListener(new BackClickListener(this));
                                                            ((ViewPager2) getBinding().viewPager).setAdapter(new UriPagerAdapter(this, list));
                                                            ((ViewPager2) getBinding().viewPager).setCurrentItem(position, false);
                                                            ((ViewPager2) getBinding().viewPager).registerOnPageChangeCallback(new PageChangeCallback(this, 3));
                                                            // The list entry at the chosen position is used
                                                            // directly, matching the pager item just selected,
                                                            // so the first page's title and buttons are set
                                                            // before any swipe.
                                                            updateForUri((Uri) list.get(position));
                                                            ViewPagerBinding viewPagerBinding = getBinding();
                                                            ((AppCompatButton) viewPagerBinding.btnDelete).setOnClickListener(new DeleteClickListener(this));
                                                            ((AppCompatButton) viewPagerBinding.btnDetail).setVisibility(0);
                                                            ((AppCompatButton) viewPagerBinding.btnShare).setVisibility(0);
                                                            ((AppCompatButton) getBinding().btnShare).setOnClickListener(new ShareClickListener(this));
                                                            ((AppCompatButton) getBinding().btnDetail).setOnClickListener(new DetailClickListener(this));
                                                            // An ad is attached only when the ad settings report
                                                            // one available for this activity and the user is
                                                            // not premium.
                                                            AdSettings adSettings = AppPrefs.getAdSettings();
                                                            if (adSettings.isAdAvailable(this) && !AppPrefs.settings.premium) {
                                                                AdLayoutHelper.attach(this, (ViewPager2) getBinding().viewPager, adSettings.unitId);
                                                            }
                                                            FrameLayout content = (FrameLayout) getBinding().root;
                                                            ShortcutIntentFactory.setup(this, content);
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
        // Reached only when one of the lookups above returned null; binding is left unset, so
        // later calls to getBinding fail.
        ErrorReporter2.report("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns Unit.INSTANCE. A delete that reports zero rows shows the failure toast and
     * keeps the page. On success it removes the pager's current page, not a page looked up by Uri,
     * so uri must be the page being shown.
     */
    public static final Unit deleteImage(OutterViewPagerActivity activity, Uri uri) {
        Unit unit = Unit.INSTANCE;
        try {
            if (activity.getContentResolver().delete(uri, null) == 0) {
                CoroutineUtils.showToast(com.cytano.gallery.preview.R.string.delete_fail);
                return unit;
            }
            activity.removeCurrentItem();
            return unit;
        } catch (Exception e) {
            CoroutineUtils.showToast(com.cytano.gallery.preview.R.string.delete_fail);
            Logger logger = LoggerFactory.logger;
            logger.setTag("OutterViewPagerActivity");
            logger.log(LogBuilder.join("\u5220\u9664\u7167\u7247\u5931\u8d25", Log.getStackTraceString(e)));
            return unit;
        }
    }
}
