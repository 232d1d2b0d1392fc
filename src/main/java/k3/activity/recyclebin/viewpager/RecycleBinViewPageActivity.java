/*
 * Displays recycle-bin items one page at a time in a ViewPager2 and lets the user inspect them. It
 * runs in one of two modes, chosen by the "from_system_recycle_bin" extra. In system mode it pages
 * through content URIs from the intent and wires detail, recover and delete buttons. In local mode
 * it starts ActivityLoadBlock to load trashed files whose records sit in the "recycle_bin" MMKV
 * store. Page titles and subtitles are kept in path-keyed caches, and PageInfoBlock coroutines
 * fill in what is missing. The current path is saved on pause and restored on recreation, and
 * leaving returns a result carrying the data-changed flag, the current path and the shared element
 * for the return transition.
 */
package k3.activity.recyclebin.viewpager;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.panpf.zoomimage.GlideZoomImageView;
import com.gyf.immersionbar.a;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import k3.common.SelectableTextView;
import k3.player.MarqueeTextView;

import unnamed.ActivityLoadBlock;
import unnamed.ActivityTransitionHelper;
import unnamed.AppPrefs;
import unnamed.ArrayUtils;
import unnamed.BackClickListener;
import unnamed.BaseActivity2;
import unnamed.ChildViews;
import unnamed.CollectionUtils;
import unnamed.ColorUtils;
import unnamed.CompatUtils;
import unnamed.Constants;
import unnamed.ContentUriUtils;
import unnamed.CoroutineLauncher;
import unnamed.CoroutineUtils;
import unnamed.DelayedRunnable;
import unnamed.DialogAction;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.DialogLayoutHelper;
import unnamed.EdgeToEdgeConfig;
import unnamed.EdgeToEdgeHelper;
import unnamed.EqualityUtil;
import unnamed.ExceptionHelper;
import unnamed.ExifReader;
import unnamed.FileMetadata;
import unnamed.HttpServerHelper;
import unnamed.ImagePagerAdapter;
import unnamed.ImmersionBarHolder;
import unnamed.IntentSenderContract;
import unnamed.IterableUtils;
import unnamed.LabelFormat;
import unnamed.LifecycleScopes;
import unnamed.LocationClickListener;
import unnamed.LogBuilder;
import unnamed.Logger;
import unnamed.LoggerFactory;
import unnamed.MapUtils;
import unnamed.NumberParser;
import unnamed.PageAdapter;
import unnamed.PageChangeCallback;
import unnamed.PageChangeListener;
import unnamed.PageInfoBlock;
import unnamed.PagerLayoutManager;
import unnamed.PathFormatter;
import unnamed.PrefUtils;
import unnamed.PrimaryClickListener;
import unnamed.RangeUtils;
import unnamed.RecycleBinViewPagerBinding;
import unnamed.ResultCallback;
import unnamed.ResultLauncher;
import unnamed.SecondaryClickListener;
import unnamed.SenderRequest;
import unnamed.SharedElement;
import unnamed.SharedElementProvider;
import unnamed.ShareHelper;
import unnamed.ShortcutIntentFactory;
import unnamed.StatusBarUtils;
import unnamed.StorageHelper;
import unnamed.StringHelpers;
import unnamed.StringIndexUtils;
import unnamed.StringPrefixUtils;
import unnamed.TertiaryClickListener;
import unnamed.ThemeConstants;
import unnamed.TransitionCallback;
import unnamed.TrashFallback;
import unnamed.TrashItem;
import unnamed.TrashList;
import unnamed.TrashPageHost;
import unnamed.TrashRequestCallback;

/**
 * Acts both as the host that trash requests report back to and as the source of the shared element
 * used when the viewer closes.
 */
public final class RecycleBinViewPageActivity extends BaseActivity2 implements SharedElementProvider, TrashPageHost {
    public static final int DEFAULT_FLAGS;
    /**
     * Set by removeCurrentItem and returned under Constants.KEY_DATA_CHANGED by onBackPressed, so
     * the caller knows whether to reload its list.
     */
    public boolean dataChanged;
    /**
     * Read once in onCreate. True means pages are content URIs from the intent. It also keeps the
     * cloud icon hidden and switches showDetailDialog to the URI branch.
     */
    public boolean fromSystemRecycleBin;
    /**
     * A non-null value marks a trash request in flight. While it is set, requestTrash runs the new
     * fallback at once instead of launching a second system dialog.
     */
    public TrashRequestCallback pendingTrashCallback;
    /**
     * Stored next to pendingTrashCallback and cleared with it when launching the request throws.
     */
    public TrashFallback pendingTrashFallback;
    public boolean transitionRunning;
    /**
     * Built by onBackPressed and consumed by finishAfterTransition, which resets it to null after
     * setting the result.
     */
    public Intent resultIntent;
    /**
     * Comes from the "force_shared_enter_wait" extra. When true, onCreate turns
     * enterTransitionEnabled off and posts a delayed runnable after the pager is filled.
     */
    public boolean forceSharedEnter;
    public PageChangeCallback pageChangeCallback;
    /**
     * Stays null until onCreate has found every required view. getBinding throws before then,
     * which is why getCurrentPath checks the field directly.
     */
    public RecycleBinViewPagerBinding binding;
    public final String logTag;
    /**
     * Extra name under which finishAfterTransition returns the shared-element list to the calling
     * activity.
     */
    public final String sharedElementsKey;
    public boolean enterTransitionEnabled;
    /**
     * Maps a page path to its subtitle text. A hit lets showPosition and updatePageInfo skip
     * launching a PageInfoBlock lookup.
     */
    public final LinkedHashMap subtitleCache;
    /**
     * Maps a page path to the display name. updatePageInfo writes it and getDisplayName and
     * showPosition read it.
     */
    public final LinkedHashMap titleCache;
    /**
     * Registered in the constructor, so the result contract exists before the activity starts. Its
     * ResultCallback receives the outcome of the system trash dialog.
     */
    public final ResultLauncher trashRequestLauncher;

    static {
        DEFAULT_FLAGS = 0;
    }

    public RecycleBinViewPageActivity() {
        logTag = "RecycleBinViewPage";
        sharedElementsKey = "key_share_elements";
        enterTransitionEnabled = true;
        subtitleCache = new LinkedHashMap<>();
        titleCache = new LinkedHashMap<>();
        // The launcher is created with this activity as its callback target, so trash results
        // reach this instance.
        trashRequestLauncher = (ResultLauncher) registerForResult(new IntentSenderContract(4), new ResultCallback(this, 11));
    }

    /**
     * Decodes the whole trash list from MMKV on every call and scans it in order. It returns the
     * first item whose path equals the argument. A missing or undecodable list counts as empty, so
     * the result is null rather than an exception.
     */
    public static TrashItem findTrashItem(String path) {
        TrashList trashList = (TrashList) MMKV.mmkvWithID("recycle_bin").decodeParcelable(Constants.TRASH_LIST_KEY, TrashList.class);
        // A null decode means nothing is stored yet. An empty list keeps the loop below from
        // needing a separate null check.
        ArrayList items = (trashList == null ? new TrashList(new ArrayList<>()) : trashList).items;
        int size = items.size();
        int i = 0;
        while (i < size) {
            Object element = items.get(i);
            i++;
            TrashItem item = (TrashItem) element;
            if (EqualityUtil.isEqual(item.path, path)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final void onTrashRequestDone() {}

    @Override
    public final boolean shouldDisableEnterTransition() {
        return false;
    }

    /**
     * Fails with an exception instead of returning null, so any call made before onCreate has
     * built the binding stops there.
     */
    public final RecycleBinViewPagerBinding getBinding() {
        RecycleBinViewPagerBinding current = binding;
        if (current == null) {
            EqualityUtil.throwUninitialized("binding");
            throw null;
        }
        return current;
    }

    /**
     * Returns the adapter's path for the pager's current index. The empty string stands for "no
     * page": no binding yet, an adapter that is not an ImagePagerAdapter, or an index outside the
     * list. getSharedElements and onPause treat "" as nothing to report.
     */
    public final String getCurrentPath() {
        if (binding != null) {
            PageAdapter adapter = getBinding().pager.getAdapter();
            ImagePagerAdapter pagerAdapter;
            if (adapter instanceof ImagePagerAdapter) {
                pagerAdapter = (ImagePagerAdapter) adapter;
            } else {
                pagerAdapter = null;
            }
            if (pagerAdapter != null) {
                ArrayList paths = pagerAdapter.paths;
                String path = (String) CollectionUtils.getOrNull(getBinding().pager.getCurrentItem(), paths);
                if (path != null) {
                    return path;
                }
            }
        }
        return "";
    }

    public final Uri getCurrentUri() {
        String path = getCurrentPath();
        if (StringPrefixUtils.startsWith(path, "content://", false)) {
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * Resolution order: titleCache first. Then, for content URIs, the resolver's display name,
     * falling back to the last path segment. Otherwise the tail of the trash record's
     * originalPath. For example, an originalPath of "/storage/emulated/0/DCIM/a.jpg" yields
     * "a.jpg". The content-URI branch does not write to the cache, and every miss ends in "".
     */
    public final String getDisplayName(String path) {
        String cached = (String) titleCache.get(path);
        if (cached == null) {
            if (StringPrefixUtils.startsWith(path, "content://", false)) {
                ContentResolver contentResolver = getContentResolver();
                Uri uri = Uri.parse(path);
                String name = ContentUriUtils.getDisplayName(contentResolver, uri);
                if (name == null) {
                    name = Uri.parse(path).getLastPathSegment();
                    if (name == null) {
                        return "";
                    }
                }
                return name;
            }
            TrashList trashList = (TrashList) MMKV.mmkvWithID("recycle_bin").decodeParcelable(Constants.TRASH_LIST_KEY, TrashList.class);
            ArrayList items = (trashList == null ? new TrashList(new ArrayList<>()) : trashList).items;
            int size = items.size();
            int i = 0;
            String name;
            Object found;
            // Linear search that leaves found null when the list runs out. name is reset each
            // pass, so it stays null unless a matching record has an originalPath.
            do {
                name = null;
                if (i >= size) {
                    found = null;
                    break;
                }
                found = items.get(i);
                i++;
            } while (!EqualityUtil.isEqual(((TrashItem) found).path, path));
            TrashItem item = (TrashItem) found;
            if (item != null) {
                String originalPath = item.originalPath;
                if (originalPath != null) {
                    if (StringPrefixUtils.startsWith(originalPath, "content://", false)) {
                        // Percent-decoding first turns encoded separators such as %2F into real
                        // slashes, so the lastIndexOf below can find the file-name boundary.
                        originalPath = Uri.decode(originalPath);
                    }
                    // keep only the file name after the last slash
                    int slash = StringIndexUtils.lastIndexOf("/", originalPath, 6);
                    if (slash != -1) {
                        // Moves past the slash so the name does not start with "/". Without a
                        // slash, the whole path is kept as the name.
                        slash++;
                        originalPath = originalPath.substring(slash);
                    }
                    name = originalPath;
                }
            }
            if (name != null) {
                return name;
            }
            return "";
        }
        return cached;
    }

    /**
     * Deletes the page the user is on after an action has removed it from the bin. When this is
     * the only page left, it leaves through onBackPressed instead, so the caller still receives
     * dataChanged = true.
     */
    public final void removeCurrentItem() {
        PageAdapter adapter = getBinding().pager.getAdapter();
        ImagePagerAdapter pagerAdapter;
        if (adapter instanceof ImagePagerAdapter) {
            pagerAdapter = (ImagePagerAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter == null) {
            return;
        }
        ArrayList paths = pagerAdapter.paths;
        // Set before the early exit so that the single-item case also reports a change.
        dataChanged = true;
        if (paths.size() <= 1) {
            onBackPressed();
            return;
        }
        pagerAdapter.removeAt(getBinding().pager.getCurrentItem());
        // Keeps the index valid when the last page was removed. If the list drops from three to
        // two while the pager still reports index 2, the clamp gives 1.
        int target = RangeUtils.clamp(getBinding().pager.getCurrentItem(), 0, paths.size() - 1);
        getBinding().pager.setCurrentItem(target, false);
        // The non-animated jump may not fire a page change, so the title and subtitle are
        // refreshed here directly.
        showPosition(target);
    }

    /**
     * Asks the system, through MediaStore.createTrashRequest with the trashed value false (the
     * restore direction), for permission over the given URIs. It shows the resulting IntentSender
     * through trashRequestLauncher. onGranted and onFallback are held in fields until the result
     * arrives.
     */
    public final void requestTrash(List uris, TrashRequestCallback onGranted, TrashFallback onFallback) {
        if (pendingTrashCallback != null) {
            onFallback.invoke();
            return;
        }
        pendingTrashCallback = onGranted;
        pendingTrashFallback = onFallback;
        try {
            PendingIntent pendingIntent = MediaStore.createTrashRequest(getContentResolver(),
                    CollectionUtils.toMutableUris(CollectionUtils.toUriList(uris)), false);
            IntentSender intentSender = pendingIntent.getIntentSender();
            SenderRequest request = new SenderRequest(intentSender, null, 0, 0);
            trashRequestLauncher.launch(request, null);
            return;
        } catch (Exception e) {
            pendingTrashCallback = null;
            pendingTrashFallback = null;
            onFallback.invoke();
            return;
        }
    }

    /**
     * Shows or hides the toolbar, bottom bar and cloud icon. View visibility values are 0 for
     * VISIBLE, 4 for INVISIBLE and 8 for GONE.
     */
    public final void setChromeVisible(boolean visible) {
        if (visible) {
            getBinding().bottomLayout.setVisibility(0);
            getBinding().buttonNav.setVisibility(0);
            getBinding().topToolbar.setVisibility(0);
            // The cloud icon only applies to local trash items, so system mode never shows it.
            if (!fromSystemRecycleBin) {
                getBinding().onCloudView.setVisibility(0);
            }
            if (!AppPrefs.isCompactLayout()) {
                // Insets are applied again on show because the placeholder's height follows the
                // toolbar.
                PrefUtils.applyInsets(this, getBinding().topToolbar, getBinding().placeholderView);
            }
            return;
        }
        if (!AppPrefs.isCompactLayout()) {
            // In the non-compact layout the nav bar and placeholder become INVISIBLE and keep
            // their space, so the image does not jump. The compact layout removes the whole bottom
            // bar with GONE instead.
            getBinding().buttonNav.setVisibility(4);
            getBinding().placeholderView.setVisibility(4);
        } else {
            getBinding().bottomLayout.setVisibility(8);
        }
        getBinding().topToolbar.setVisibility(8);
        getBinding().onCloudView.setVisibility(8);
    }

    /**
     * Builds the details view. In system mode it resolves the URI's storage path and metadata and
     * passes them, with the display name, to ShareHelper.shareFile. In local mode it finds the
     * trash record for the current path and fills photo_detail_dialog with size, EXIF fields,
     * capture and delete times and the original folder. No dialog appears if no record matches.
     */
    public final void showDetailDialog() {
        if (fromSystemRecycleBin) {
            Uri uri = getCurrentUri();
            if (uri == null) {
                CoroutineUtils.showToast(R.string.not_found);
                return;
            }
            String location = StorageHelper.getPath(this, uri);
            FileMetadata metadata = CompatUtils.getFileMetadata(this, uri);
            String uriString = uri.toString();
            ShareHelper.shareFile(this, getDisplayName(uriString), "", metadata, location);
            return;
        }
        String path = getCurrentPath();
        MMKV mmkv = MMKV.mmkvWithID("recycle_bin");
        // Looks up the record under "recycle_bin_key", a different key argument from the
        // Constants.TRASH_LIST_KEY used by the other lookups.
        TrashList trashList = (TrashList) mmkv.decodeParcelable("recycle_bin_key", TrashList.class);
        ArrayList items = (trashList == null ? new TrashList(new ArrayList<>()) : trashList).items;
        int size = items.size();
        int i = 0;
        TrashItem item;
        do {
            if (i >= size) {
                item = null;
                break;
            }
            Object element = items.get(i);
            i++;
            item = (TrashItem) element;
        } while (!EqualityUtil.isEqual(item.path, path));
        if (item != null) {
            String filePath = item.path;
            long deleteTime = item.deleteTime;
            long fileSize = item.size;
            long captureTime = item.captureTime;
            File file = new File(filePath);
            // The FileProvider authority is the app id plus ".fileprovider". The content URI built
            // from it is only used to ask StorageHelper for a location string.
            String authority = StringHelpers.concat(LabelFormat.appId(), ".fileprovider");
            Uri uriForFile = FileProvider.getUriForFile(CoroutineLauncher.appContext(), authority, file);
            String location = StorageHelper.getPath(this, uriForFile);
            String originalPath = item.originalPath;
            ThemeConstants theme = ThemeConstants.THEME_DEFAULT;
            DialogBuilder dialog = new DialogBuilder(this, theme);
            // Adds a details-titled button set with android.R.string.cancel. DialogAction codes
            // 22, 23 and 24 select the button, cancel and dismiss behaviours.
            DialogBuilder.button(dialog, StringHelpers.applyTitle(R.string.details, dialog, null, 2, android.R.string.cancel),
                    new DialogAction(22), 2);
            DialogHelper.setOnCancelListener(dialog, new DialogAction(23));
            DialogHelper.setOnDismissListener(dialog, new DialogAction(24));
            DialogLayoutHelper.inflate(dialog, R.layout.photo_detail_dialog, null, true, true, 42);
            TextView infoView = (TextView) dialog.findViewById(R.id.media_info_tv);
            TextView locationView = (TextView) dialog.findViewById(R.id.location_info);
            // Each entry becomes one line of the info text, in the order added: size first, then
            // any EXIF fields, then the times and the folder.
            ArrayList info = new ArrayList<>();
            LabelFormat.addLabel(getString(R.string.size), "  :  ", HttpServerHelper.formatSize(fileSize), info);
            // try-with-resources closes the stream in every case. Any failure, such as a missing
            // file, a non-image file or a non-numeric tag, skips the rest of the EXIF lines. It is
            // only logged, and the times and path lines below are still added.
            try (FileInputStream stream = new FileInputStream(new File(filePath))) {
                ExifReader exif = new ExifReader(stream);
                String make = exif.getAttribute("Make");
                if (!StorageHelper.isBlank(make)) {
                    info.add(getString(R.string.brand) + "  :  " + make);
                }
                String model = exif.getAttribute("Model");
                if (!StorageHelper.isBlank(model)) {
                    info.add(getString(R.string.model) + "  :  " + model);
                }
                String focal = exif.getAttribute("FocalLength");
                if (!StorageHelper.isBlank(focal)) {
                    info.add(getString(R.string.focal_length) + "  :  " + focal);
                }
                String aperture = exif.getAttribute("ApertureValue");
                if (!StorageHelper.isBlank(aperture)) {
                    info.add(getString(R.string.aperture) + "  :  " + aperture);
                }
                String exposureTime = exif.getAttribute("ExposureTime");
                if (!StorageHelper.isBlank(exposureTime)) {
                    Double seconds = NumberParser.parseDoubleOrNull(exposureTime);
                    String exposure;
                    if (seconds == null) {
                        exposure = "Invalid";
                    } else if (seconds >= 1.0 || seconds <= 0.0) {
                        exposure = exposureTime;
                    } else {
                        // shown as a shutter fraction, e.g. 1/250
                        int denominator = (int) (1.0 / seconds);
                        exposure = "1/" + denominator;
                    }
                    info.add(getString(R.string.exposure) + "  :  " + exposure);
                }
                String iso = exif.getAttribute("ISOSpeedRatings");
                if (!StorageHelper.isBlank(iso)) {
                    info.add("ISO  :  " + iso);
                }
                String altitude = exif.getAttribute("GPSAltitude");
                if (!StorageHelper.isBlank(altitude)) {
                    info.add(getString(R.string.altitude) + "  :  " + altitude);
                }
                String balance = exif.getAttribute("WhiteBalance");
                if (!StorageHelper.isBlank(balance)) {
                    String label = getString(R.string.white_balance);
                    // Code 0 is shown as automatic and any other number as manual. A non-numeric
                    // value throws into the catch, which also drops the flash line.
                    info.add(label + " :  " + (Integer.parseInt(balance) == 0
                            ? getString(R.string.automatic)
                            : getString(R.string.manual)));
                }
                String flash = exif.getAttribute("Flash");
                if (!StorageHelper.isBlank(flash)) {
                    // The lowest bit of the flash code tells whether the flash fired. A
                    // non-numeric value throws into the catch below.
                    info.add(getString(R.string.flash) + "  :  "
                            + ((Integer.parseInt(flash) & 1) != 0 ? getString(R.string.on) : getString(R.string.off)));
                }
            } catch (Exception e) {
                Logger logger = LoggerFactory.INSTANCE;
                logger.setTag(logTag);
                // Logs the stack trace under the activity's log tag. The dialog still opens with
                // whatever lines were collected.
                logger.error(LogBuilder.build("回收站查看文件详细信息报错", Log.getStackTraceString(e)));
            }
            // captureTime and deleteTime are treated as epoch milliseconds. The pattern's trailing
            // E adds the abbreviated weekday.
            info.add(getString(R.string.capture_time) + " :    "
                    + DateFormat.format("yyyy-MM-dd HH:mm:ss E", new Date(captureTime)));
            info.add(getString(R.string.delete_time) + " :    "
                    + DateFormat.format("yyyy-MM-dd HH:mm:ss E", new Date(deleteTime)));
            // folder part of the original path, including the trailing slash
            int slash = originalPath == null ? -1 : StringIndexUtils.lastIndexOf("/", originalPath, 6);
            // "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM/". A null
            // originalPath, or one with no slash, shows just "/".
            String folder = slash != -1 ? originalPath.substring(0, slash + 1) : "/";
            String formattedFolder = PathFormatter.format(folder);
            info.add(getString(R.string.original_path) + " :  " + formattedFolder);
            StringBuilder builder = new StringBuilder();
            // Joins the lines into one text block. appendLine gets true only for the final entry,
            // so the last line is treated differently from the ones before it.
            if (info.size() > 0) {
                int count = info.size();
                int index = 0;
                int position = 0;
                while (position < count) {
                    Object element = info.get(position);
                    position++;
                    int next = index + 1;
                    if (index < 0) {
                        ArrayUtils.throwIndexOverflow();
                        throw null;
                    }
                    String line = (String) element;
                    if (index == info.size() - 1) {
                        LifecycleScopes.appendLine(builder, line, true);
                    } else {
                        LifecycleScopes.appendLine(builder, line, false);
                    }
                    index = next;
                }
            }
            // The location row and its click handler appear only when StorageHelper produced a
            // non-empty path. Otherwise the row keeps its layout default.
            if (!location.equals("")) {
                locationView.setVisibility(0);
                locationView.setText(getResources().getString(R.string.location) + "  :  " + location);
                locationView.setOnClickListener(new LocationClickListener(this, location));
            }
            infoView.setText(builder);
            View filePathView = (SelectableTextView) dialog.findViewById(R.id.file_path);
            if (filePathView != null) {
                // The file-path row of the shared dialog layout is hidden in this screen.
                filePathView.setVisibility(8);
            }
            dialog.show();
        }
    }

    /**
     * Uses the toolbar's GONE state as the record of whether the chrome is hidden: GONE means it
     * is hidden, so this call shows it, and anything else hides it.
     */
    public final void toggleFullscreen() {
        if (getBinding().topToolbar.getVisibility() == 8) {
            setChromeVisible(true);
            a.l(getWindow());
            a bar = ImmersionBarHolder.INSTANCE.forActivity(this);
            bar.m(R.color.view_pager_scrim);
            bar.d(4);
            bar.h(R.color.tr);
            bar.f();
            // On API 35 and above the status bar colour is also set directly: scrim when the
            // chrome shows, transparent when it hides.
            if (Build.VERSION.SDK_INT >= 35) {
                StatusBarUtils.setColor(this, getColor(R.color.view_pager_scrim));
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= 35) {
            StatusBarUtils.setColor(this, getColor(R.color.transparent));
        }
        setChromeVisible(false);
        a.e(getWindow());
        a bar = ImmersionBarHolder.INSTANCE.forActivity(this);
        bar.d(2);
        bar.f();
    }

    /**
     * Refreshes the title and subtitle for a page from the trash record. The display name is the
     * tail of originalPath, or "" with no record, and it is always written to titleCache. The
     * title combines position, total and name. If no subtitle is cached and a record exists, a
     * PageInfoBlock is launched to fetch it. A position with no path does nothing.
     */
    public final void updatePageInfo(int position) {
        PageAdapter adapter = getBinding().pager.getAdapter();
        ImagePagerAdapter pagerAdapter;
        if (adapter instanceof ImagePagerAdapter) {
            pagerAdapter = (ImagePagerAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter != null) {
            ArrayList paths = pagerAdapter.paths;
            // getOrNull turns an out-of-range position into null instead of an exception, so a
            // stale callback index is ignored.
            String path = (String) CollectionUtils.getOrNull(position, paths);
            if (path != null) {
                TrashList trashList = (TrashList) MMKV.mmkvWithID("recycle_bin").decodeParcelable(Constants.TRASH_LIST_KEY, TrashList.class);
                ArrayList items = (trashList == null ? new TrashList(new ArrayList<>()) : trashList).items;
                int size = items.size();
                int i = 0;
                Object found;
                do {
                    if (i >= size) {
                        found = null;
                        break;
                    }
                    found = items.get(i);
                    i++;
                } while (!EqualityUtil.isEqual(((TrashItem) found).path, path));
                TrashItem item = (TrashItem) found;
                String name;
                if (item != null && (name = item.originalPath) != null) {
                    if (StringPrefixUtils.startsWith(name, "content://", false)) {
                        name = Uri.decode(name);
                    }
                    int slash = StringIndexUtils.lastIndexOf("/", name, 6);
                    if (slash != -1) {
                        slash++;
                        name = name.substring(slash);
                    }
                } else {
                    name = null;
                }
                if (name == null) {
                    name = "";
                }
                // Caches "" as well, so later callers see the key as present even when the name is
                // unknown.
                titleCache.put(path, name);
                getBinding().titleView.setText(RangeUtils.formatPageInfo(this, position, paths.size(), name));
                String subtitle = (String) subtitleCache.get(path);
                getBinding().subtitleView.setText(subtitle != null ? subtitle : "");
                // Nothing to load when the subtitle is already cached. Without a trash record
                // there is no data to pass to the coroutine.
                if (subtitle != null || item == null) {
                    return;
                }
                CoroutineLauncher.launch(LifecycleScopes.scopeOf(this), null, null,
                        new PageInfoBlock(item, path, this, position, null), 3);
                return;
            }
        }
    }

    /**
     * Title refresh used on first display and after removals. An empty list finishes the activity.
     * The position is clamped, so 7 with five pages shows index 4. The title first uses the URI's
     * last path segment and is replaced by the cached name only when both caches hold the path.
     * Otherwise a PageInfoBlock is launched with the parsed URI.
     */
    public final void showPosition(int position) {
        PageAdapter adapter = getBinding().pager.getAdapter();
        ImagePagerAdapter pagerAdapter;
        if (adapter instanceof ImagePagerAdapter) {
            pagerAdapter = (ImagePagerAdapter) adapter;
        } else {
            pagerAdapter = null;
        }
        if (pagerAdapter == null) {
            return;
        }
        ArrayList paths = pagerAdapter.paths;
        if (paths.isEmpty()) {
            finish();
            return;
        }
        int size = paths.size();
        int clamped = RangeUtils.clamp(position, 0, size - 1);
        Uri uri = Uri.parse((String) paths.get(clamped));
        String path = uri.toString();
        TextView titleView = getBinding().titleView;
        String lastPathSegment = uri.getLastPathSegment();
        // Placeholder title shown at once, so the bar is never blank while the lookup runs.
        titleView.setText(RangeUtils.formatPageInfo(this, clamped, size, lastPathSegment == null ? "" : lastPathSegment));
        String subtitle = (String) subtitleCache.get(path);
        getBinding().subtitleView.setText(subtitle != null ? subtitle : "");
        if (subtitle != null) {
            LinkedHashMap cache = titleCache;
            if (cache.containsKey(path)) {
                getBinding().titleView.setText(RangeUtils.formatPageInfo(this, clamped, size, (String) MapUtils.getValue(cache, path)));
                return;
            }
        }
        CoroutineLauncher.launch(LifecycleScopes.scopeOf(this), null, null,
                new PageInfoBlock(this, path, clamped, uri, null, 5), 3);
    }

    /**
     * Used for every exit that should return a result. It reuses onBackPressed's intent or an
     * empty one and adds the shared-element list when there is one. It returns RESULT_OK (-1) and
     * clears resultIntent before the transition runs.
     */
    @Override
    public final void finishAfterTransition() {
        Intent intent = resultIntent;
        if (intent == null) {
            intent = new Intent();
        }
        SharedElement[] sharedElements = getSharedElements();
        if (sharedElements.length != 0) {
            ArrayList list = new ArrayList<>(Arrays.asList(sharedElements));
            intent.putParcelableArrayListExtra(sharedElementsKey, list);
        }
        setResult(-1, intent);
        resultIntent = null;
        super.finishAfterTransition();
    }

    /**
     * Finds the zoomable image of the current page for the return transition. The pager's first
     * child is cast to RecyclerView to get the item view by position. The result is an empty array
     * when that page is not laid out, has no sp_image view, or no current path exists. Otherwise
     * it is one element tagged with the path under "file_path".
     */
    @Override
    public final SharedElement[] getSharedElements() {
        int currentItem = getBinding().pager.getCurrentItem();
        View childAt = getBinding().pager.getChildAt(0);
        PagerLayoutManager layoutManager = ((RecyclerView) childAt).getLayoutManager();
        GlideZoomImageView imageView = null;
        View itemView;
        if (layoutManager != null) {
            itemView = layoutManager.findViewByPosition(currentItem);
        } else {
            itemView = null;
        }
        GlideZoomImageView foundView;
        if (itemView != null) {
            foundView = (GlideZoomImageView) itemView.findViewById(R.id.sp_image);
        } else {
            foundView = null;
        }
        if (foundView != null) {
            imageView = foundView;
        }
        if (imageView == null) {
            return new SharedElement[0];
        }
        String path = getCurrentPath();
        if (path.length() == 0) {
            return new SharedElement[0];
        }
        SharedElement[] sharedElements = new SharedElement[1];
        Bundle bundle = new Bundle();
        bundle.putString("file_path", path);
        sharedElements[0] = new SharedElement(imageView, bundle);
        return sharedElements;
    }

    /**
     * Packs the data-changed flag and the current path into the result. It then leaves through
     * finishAfterTransition, so the shared element is attached to that same intent.
     */
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_DATA_CHANGED, dataChanged);
        String currentPath = getCurrentPath();
        intent.putExtra(Constants.KEY_FILE_PATH, currentPath);
        resultIntent = intent;
        finishAfterTransition();
    }

    /**
     * Builds the viewer. The theme and window feature are set before super.onCreate, and the views
     * are found one by one. Then the page source is chosen: intent URIs in system mode, or an
     * ActivityLoadBlock coroutine in local mode. After that it applies edge-to-edge insets and
     * registers the back handler. Every required view must exist, or the method ends with an
     * exception naming the first missing ID.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (AppPrefs.isDarkMode()) {
            setTheme(R.style.Theme_AppCompat_Full_ViewerDark);
        }
        Intent intent = getIntent();
        forceSharedEnter = intent.getBooleanExtra("force_shared_enter_wait", false);
        enterTransitionEnabled = !forceSharedEnter;
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(12);
        super.onCreate(savedInstanceState);
        ActivityTransitionHelper.setupSharedElements(this, this, forceSharedEnter, new TransitionCallback(10));
        View view = getLayoutInflater().inflate(R.layout.recyclebin_activity_view_pager, null, false);
        // id always holds the ID of the view being looked up next. When a lookup returns null and
        // the nesting falls through, the exception at the end names that exact view.
        int id = R.id.back;
        AppCompatImageView backView = (AppCompatImageView) ChildViews.findById(view, R.id.back);
        if (backView != null) {
            id = R.id.backpress;
            if ((AppCompatButton) ChildViews.findById(view, R.id.backpress) != null) {
                id = R.id.btn_delete;
                AppCompatButton deleteButton = (AppCompatButton) ChildViews.findById(view, R.id.btn_delete);
                if (deleteButton != null) {
                    id = R.id.btn_detail;
                    AppCompatButton detailButton = (AppCompatButton) ChildViews.findById(view, R.id.btn_detail);
                    if (detailButton != null) {
                        id = R.id.btn_edit;
                        AppCompatButton editButton = (AppCompatButton) ChildViews.findById(view, R.id.btn_edit);
                        if (editButton != null) {
                            id = R.id.btn_recover;
                            AppCompatButton recoverButton = (AppCompatButton) ChildViews.findById(view, R.id.btn_recover);
                            if (recoverButton != null) {
                                id = R.id.btn_renew;
                                AppCompatButton renewButton = (AppCompatButton) ChildViews.findById(view, R.id.btn_renew);
                                if (renewButton != null) {
                                    id = R.id.button_nav;
                                    LinearLayoutCompat buttonNav = (LinearLayoutCompat) ChildViews.findById(view, R.id.button_nav);
                                    if (buttonNav != null) {
                                        FrameLayout rootLayout = (FrameLayout) view;
                                        id = R.id.isOnCloud;
                                        AppCompatImageView onCloudView = (AppCompatImageView) ChildViews.findById(view, R.id.isOnCloud);
                                        if (onCloudView != null) {
                                            id = R.id.layout_bottom;
                                            LinearLayout bottomLayout = (LinearLayout) ChildViews.findById(view, R.id.layout_bottom);
                                            if (bottomLayout != null) {
                                                id = R.id.layout_top;
                                                Toolbar topToolbar = (Toolbar) ChildViews.findById(view, R.id.layout_top);
                                                if (topToolbar != null) {
                                                    id = R.id.not_found;
                                                    if ((AppCompatTextView) ChildViews.findById(view, R.id.not_found) != null) {
                                                        id = R.id.placeholder_virtual_height;
                                                        View placeholderView = ChildViews.findById(view, R.id.placeholder_virtual_height);
                                                        if (placeholderView != null) {
                                                            id = R.id.subtitle;
                                                            TextView subtitleView = (TextView) ChildViews.findById(view, R.id.subtitle);
                                                            if (subtitleView != null) {
                                                                id = R.id.title;
                                                                MarqueeTextView titleView = (MarqueeTextView) ChildViews.findById(view, R.id.title);
                                                                if (titleView != null) {
                                                                    id = R.id.view_pager;
                                                                    ViewPager2 pager = (ViewPager2) ChildViews.findById(view, R.id.view_pager);
                                                                    if (pager != null) {
                                                                        binding = new RecycleBinViewPagerBinding(rootLayout, backView,
                                                                                deleteButton, detailButton, editButton, recoverButton,
                                                                                renewButton, buttonNav, onCloudView, bottomLayout,
                                                                                topToolbar, placeholderView, subtitleView, titleView,
                                                                                pager);
                                                                        if (AppPrefs.isDarkMode()) {
                                                                            // -16777216 is 0xFF000000, opaque black, so dark
                                                                            // mode has a solid black background behind the
                                                                            // pages.
                                                                            getBinding().rootLayout.setBackgroundColor(-16777216);
                                                                        }
                                                                        setContentView(getBinding().rootLayout);
                                                                        EdgeToEdgeHelper.enable(this);
                                                                        ShortcutIntentFactory.setupAdaptiveIntent(this);
                                                                        if (Build.VERSION.SDK_INT >= 29) {
                                                                            getWindow().setNavigationBarContrastEnforced(false);
                                                                        }
                                                                        // Setting "0" makes the pager scroll vertically
                                                                        // (ViewPager2 orientation 1). Any other value makes
                                                                        // it horizontal (0).
                                                                        if (AppPrefs.getOrientationSetting().equals("0")) {
                                                                            getBinding().pager.setOrientation(1);
                                                                        } else {
                                                                            getBinding().pager.setOrientation(0);
                                                                        }
                                                                        PrefUtils.applyInsets(this, getBinding().topToolbar,
                                                                                getBinding().placeholderView);
                                                                        fromSystemRecycleBin = getIntent()
                                                                                .getBooleanExtra("from_system_recycle_bin", false);
                                                                        String currentImagePath;
                                                                        if (savedInstanceState != null) {
                                                                            // restore the item last shown before the activity was recreated
                                                                            MMKV mmkv = AppPrefs.settingsStore;
                                                                            currentImagePath = mmkv.getString(
                                                                                    "viewpager2:trash::recently:imageId", "");
                                                                            if (currentImagePath == null) {
                                                                                currentImagePath = "";
                                                                            }
                                                                            mmkv.putString("viewpager2:trash::recently:imageId", "");
                                                                            mmkv.apply();
                                                                        } else {
                                                                            currentImagePath = getIntent().getStringExtra("file_path");
                                                                        }
                                                                        getResources().getDrawable(R.drawable.un_favaite);
                                                                        getResources().getDrawable(R.drawable.ic_favorite);
                                                                        getBinding().buttonNav.setWeightSum(5.0F);
                                                                        // Builds the page list from the "urls" extra plus
                                                                        // the intent's data URI, skipping the data URI if it
                                                                        // is already in the list. With no URIs at all the
                                                                        // user sees not_found and the activity finishes.
                                                                        if (fromSystemRecycleBin) {
                                                                            ArrayList uris = new ArrayList<>();
                                                                            Collection uriList = getIntent()
                                                                                    .getParcelableArrayListExtra("urls");
                                                                            if (uriList != null && !uriList.isEmpty()) {
                                                                                uris.addAll(uriList);
                                                                            }
                                                                            Uri data = getIntent().getData();
                                                                            if (data != null && !uris.contains(data)) {
                                                                                uris.add(data);
                                                                            }
                                                                            if (uris.isEmpty()) {
                                                                                CoroutineUtils.showLongToast(R.string.not_found);
                                                                                finish();
                                                                            } else {
                                                                                ArrayList uriStrings = new ArrayList<>(
                                                                                        IterableUtils.sizeOrDefault(uris, 10));
                                                                                int count = uris.size();
                                                                                int index = 0;
                                                                                while (index < count) {
                                                                                    Object element = uris.get(index);
                                                                                    index++;
                                                                                    uriStrings.add(((Uri) element).toString());
                                                                                }
                                                                                ArrayList paths = new ArrayList<>(uriStrings);
                                                                                // The start index comes from the "postion" extra,
                                                                                // clamped to the list. With three URIs, 9 becomes 2
                                                                                // and -1 becomes 0.
                                                                                int startPosition = RangeUtils.clamp(
                                                                                        getIntent().getIntExtra("postion", 0), 0,
                                                                                        paths.size() - 1);
                                                                                getBinding().pager.setAdapter(new ImagePagerAdapter(this, paths));
                                                                                PrefUtils.disableOverScroll(getBinding().pager);
                                                                                getBinding().pager.setOffscreenPageLimit(
                                                                                        Constants.OFFSCREEN_PAGE_LIMIT);
                                                                                getBinding().pager.setCurrentItem(startPosition, false);
                                                                                // The listener is kept in pageChangeCallback, so the
                                                                                // registered callback object stays reachable from
                                                                                // the activity.
                                                                                pageChangeCallback = new PageChangeListener(this, 0);
                                                                                ViewPager2 viewPager = getBinding().pager;
                                                                                PageChangeCallback callback = pageChangeCallback;
                                                                                viewPager.b(callback);
                                                                                // Sets the initial title, since setCurrentItem
                                                                                // before the callback is registered gives no
                                                                                // page-change event.
                                                                                showPosition(startPosition);
                                                                                if (forceSharedEnter) {
                                                                                    // With a forced shared-element enter,
                                                                                    // DelayedRunnable runs 360 ms after the pager has
                                                                                    // been filled.
                                                                                    getBinding().pager.postDelayed(
                                                                                            new DelayedRunnable(this, 0), 360L);
                                                                                }
                                                                                // Edit, renew and the cloud icon do not apply to
                                                                                // system URIs. Only detail, recover and delete stay
                                                                                // active.
                                                                                getBinding().editButton.setVisibility(8);
                                                                                getBinding().renewButton.setVisibility(8);
                                                                                getBinding().onCloudView.setVisibility(8);
                                                                                getBinding().detailButton.setVisibility(0);
                                                                                getBinding().detailButton.setOnClickListener(
                                                                                        new PrimaryClickListener(this));
                                                                                getBinding().recoverButton.setOnClickListener(
                                                                                        new SecondaryClickListener(this));
                                                                                getBinding().deleteButton.setOnClickListener(
                                                                                        new TertiaryClickListener(this));
                                                                            }
                                                                        } else {
                                                                            // Local mode loads asynchronously. ActivityLoadBlock
                                                                            // gets the path to start on, which may be "" after a
                                                                            // restore with nothing saved.
                                                                            CoroutineLauncher.launch(LifecycleScopes.scopeOf(this), null,
                                                                                    null, new ActivityLoadBlock(this, currentImagePath, null, 16),
                                                                                    3);
                                                                        }
                                                                        EdgeToEdgeConfig config = AppPrefs.getEdgeToEdgeConfig();
                                                                        // Extra pager insets apply only when the config is
                                                                        // enabled for this activity and the edgeToEdge
                                                                        // setting is off.
                                                                        if (config.isEnabled(this) && !AppPrefs.settings.edgeToEdge) {
                                                                            ColorUtils.applyEdgeInsets(this, getBinding().pager, config.insets);
                                                                        }
                                                                        // Back navigation goes through a registered callback
                                                                        // built on TrashRequestCallback with code 0,
                                                                        // alongside the onBackPressed override.
                                                                        ShortcutIntentFactory.registerBackCallback(this,
                                                                                new TrashRequestCallback(this, 0));
                                                                        FrameLayout root = getBinding().rootLayout;
                                                                        ShortcutIntentFactory.applyInsets(this, root);
                                                                        getBinding().backView.setOnClickListener(new BackClickListener(this));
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
        // Reached only when a required view was missing. getResourceName turns the ID into its
        // resource name for the message.
        ExceptionHelper.throwNpe("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes directly, without the result intent or shared element
        // that onBackPressed provides.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the current path under "viewpager2:trash::recently:imageId" so onCreate can reopen
     * the same item after recreation. An empty path writes nothing, leaving any earlier value in
     * place.
     */
    @Override
    public final void onPause() {
        super.onPause();
        String currentPath = getCurrentPath();
        if (currentPath.length() <= 0) {
            currentPath = null;
        }
        if (currentPath != null) {
            MMKV mmkv = AppPrefs.settingsStore;
            mmkv.putString("viewpager2:trash::recently:imageId", currentPath);
            mmkv.apply();
        }
    }
}
