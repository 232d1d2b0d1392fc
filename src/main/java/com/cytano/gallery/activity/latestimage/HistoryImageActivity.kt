/*
 * Shows the browsing history as a sectioned photo grid, with multi-select, sharing, deletion,
 * sorting and type filtering. onCreate may show a PIN dialog, builds the toolbar, adapter,
 * drag-selection manager and grid layout, then starts a coroutine that queries the history on the
 * IO dispatcher and submits buckets to the adapter. Several methods turn a flat adapter position
 * into a bucket and image and back, counting one extra slot per bucket when headers are shown.
 * Clicking an item opens the pager with a shared-element transition keyed by the image's timestamp
 * and media id, and the same keys find the view again on return. Selection state lives in each
 * image's selected flag, and updateSelectionMode rebuilds the toolbar from it.
 */
package com.cytano.gallery.activity.latestimage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.core.AppConstants
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StableGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.cytano.gallery.preview.R
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import java.io.File
import java.util.ArrayList
import app.album.api.LocalizedActivity
import app.album.api.PaddingInsetsListener
import app.album.move.ExternalAppLauncher
import app.config.AppConfig
import app.config.OtpVerifyDialog
import app.config.PhotoTimeLineConfig
import app.config.PinStorage
import app.ui.binding.EmptyLayoutBinding
import app.album.move.AlbumHelper
import app.event.LiveEventPoster
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import k3.activity.recyclebin.SelectionBar
import k3.activity.recyclebin.SelectionBars
import share.ShareHelper
import com.blankj.utilcode.util.ToastUtils
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.latestimage.viewpager.HistoryImageViewPageActivity
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sectioned.DragSelectionManager
import sectioned.SelectionMode

/**
 * 照片浏览器:浏览历史记录
 *
 */
class HistoryImageActivity : LocalizedActivity(), GalleryItemListener, SelectionHost {

    /**
     * Gets its adapter, layout manager, empty view and listeners in onCreate; most methods return
     * early while it is null.
     */
    var recyclerView: RecyclerViewForEmpty? = null
    var toolbar: Toolbar? = null
    var intentLauncher: ActivityResultLauncher<Intent>? = null
    lateinit var notFoundTextView: TextView
    var selectionController: DragSelectionManager? = null

    /**
     * Timestamp of the last clicked image, set in onItemClick and used to find its grid cell for
     * the return transition and scroll.
     */
    var selectedImageId: Long = 0
    /**
     * Media id of the last clicked image, paired with selectedImageId when matching items in
     * indexOfImage.
     */
    var selectedMediaId: Long = 0
    /**
     * The pendingTransition fields are only reset here, in removePreDrawListener.
     */
    var pendingTransitionId: Long = 0
    var pendingTransitionMediaId: Long = 0
    var pendingTransitionTime: Long = 0
    var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    lateinit var shareMenuItem: MenuItem
    var photoSortMenuItem: MenuItem? = null
    var fileTypeFilterMenuItem: MenuItem? = null
    var selectAllMenuItem: MenuItem? = null
    var unSelectAllMenuItem: MenuItem? = null
    var deleteMenuItem: MenuItem? = null
    /**
     * Layout manager state read from the saved bundle in onCreate, applied once after the first
     * load and then cleared.
     */
    var recyclerState: Parcelable? = null
    var selectionBar: SelectionBar? = null
    /**
     * Current load coroutine; it is cancelled before each new load starts, so an older query
     * cannot overwrite a newer one.
     */
    var loadJob: Job? = null

    /**
     * Detaches the pending pre-draw listener and resets the transition fields; it runs on every
     * onPause.
     */
    fun removePreDrawListener() {
        val rv = recyclerView ?: return
        val listener = preDrawListener ?: return
        // A ViewTreeObserver that is no longer alive throws on removal, so the listener is only
        // removed from a live one, while the field is still cleared.
        if (rv.viewTreeObserver.isAlive) {
            rv.viewTreeObserver.removeOnPreDrawListener(listener)
        }
        preDrawListener = null
        this.pendingTransitionId = 0
        this.pendingTransitionMediaId = 0
        this.pendingTransitionTime = 0
    }

    /**
     * Needs both a HistoryImageAdapter and a GridLayoutManager, otherwise it does nothing. The
     * display mode takes two flags from the span count: 1 column gives (true, true), 2 gives
     * (true, false), 3 or more gives (false, false).
     */
    fun applyLayoutSettings(params: PhotoTimeLineConfig) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return
        val lm = recyclerView?.layoutManager as? GridLayoutManager ?: return
        val span = spanCountOf(params)
        adapter.setDisplayMode(span == 1 || span == 2, span == 1)
        GridSpans.update(lm, adapter, adapter.gridHelper, spanCountOf(params))
    }

    /**
     * Turns an image identity into a flat adapter position. With headers shown, each bucket adds
     * one slot first: buckets of 2 and 3 images give header 0, images 1-2, header 3, images 4-6,
     * so the second image of the second bucket is 5. It returns -1 when nothing matches.
     */
    fun indexOfImage(ts: Long, mediaId: Long): Int {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return -1
        var index = 0
        val labelAtTop = adapter.showHeaders
        for (bucket in adapter.buckets) {
            if (labelAtTop) index += 1
            for (item in (bucket as HistoryBucket).images) {
                val image = item as HistoryImage
                // A positive media id takes priority, and then a non-positive ts matches any
                // timestamp. Without a media id only the timestamp is compared. When both are
                // non-positive no image can match.
                if (mediaId > 0L) {
                    if (image.mediaId == mediaId && (ts <= 0L || image.timestamp == ts)) return index
                } else if (ts > 0L) {
                    if (image.timestamp == ts) return index
                }
                index += 1
            }
        }
        return -1
    }

    /**
     * Reverse of indexOfImage with the same counting. A position that lands on a header, or lies
     * past the last image, gives null.
     */
    fun getImageAt(targetIndex: Int): HistoryImage? {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return null
        var index = 0
        val labelAtTop = adapter.showHeaders
        for (bucket in adapter.buckets) {
            if (labelAtTop) {
                if (index == targetIndex) return null
                index += 1
            }
            for (item in (bucket as HistoryBucket).images) {
                if (index == targetIndex) {
                    val image = item as HistoryImage
                    return image
                }
                index += 1
            }
        }
        return null
    }

    /**
     * Records the clicked image so getSharedElements and onActivityReenter can find it again, then
     * starts the pager through intentLauncher so its result can trigger a reload.
     */
    override fun onItemClick(image: Any?) {
        val selectedImage = image as HistoryImage
        this.selectedImageId = selectedImage.timestamp
        this.selectedMediaId = selectedImage.mediaId
        val appIntent = Intent(this, HistoryImageViewPageActivity::class.java)
        appIntent.putExtra(IntentKeys.HISTORY_TS, this.selectedImageId)
        appIntent.putExtra("imageId", this.selectedMediaId)
        appIntent.putExtra(IntentKeys.SPAN_COUNT, spanCountOf(params = AppSettings.queryParams()))
        appIntent.putExtra(IntentKeys.FROM_HISTORY, true)
        appIntent.putExtra("fileUUID", selectedImage.uuid)
        // Set before launching so the exit transition asks this activity, through HistoryCallback,
        // which view to share.
        setExitSharedElementCallback(HistoryCallback(this))

        // Capture the start view for the shared element transition
        val selectedAdapterIndex = indexOfImage(selectedImage.timestamp, selectedImage.mediaId)
        var sharedElementView: View? = null
        // Only a visible cell has a view holder. If the item is off screen, options stays null and
        // the pager opens without a scene transition.
        if (selectedAdapterIndex >= 0) {
            sharedElementView =
                recyclerView?.findViewHolderForAdapterPosition(selectedAdapterIndex)?.itemView?.findViewById(R.id.p1image)
        }
        val options = sharedElementView?.let {
            ActivityOptionsCompat.makeSceneTransitionAnimation(this, it, it.transitionName)
        }

        try {
            intentLauncher?.launch(appIntent, options)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort(R.string.the_activity_not_found)
        }
    }

    /**
     * In RANGE mode with an existing anchor that differs from position, it selects every
     * selectable non-header item between the two, both ends included. For example, anchor 4 and
     * position 9 mark positions 4 to 9, skipping headers. The anchor then moves to position. In
     * any other case a new selection starts at position.
     */
    override fun onSelectPosition(position: Int) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter
        selectionController?.run {
            if (mode == SelectionMode.RANGE && adapter != null && adapter.isSelectionMode()) {
                val startGlobalPos = adapter.rangeStart
                if (startGlobalPos != -1 && startGlobalPos != position) {
                    val minPos = min(startGlobalPos, position)
                    val maxPos = max(startGlobalPos, position)
                    for (globalPos in minPos..maxPos) {
                        if (globalPos >= 0 && globalPos < adapter.itemCount) {
                            if (!adapter.isHeader(globalPos) && adapter.isSelectable(globalPos)) {
                                // The adapter's lookup tables map a flat position to its bucket
                                // index and its index within that bucket, so the range loop does
                                // not need to count headers.
                                val bucketIndex = adapter.sectionForPosition[globalPos]
                                val imageIndex = adapter.positionWithinSection[globalPos]
                                val bucket = adapter.buckets[bucketIndex] as HistoryBucket
                                (bucket.images[imageIndex] as HistoryImage).selected = true
                            }
                        }
                    }
                    adapter.rangeStart = position
                    adapter.notifyDataSetChanged()
                    adapter.activity?.updateSelectionMode(true)
                    updateSelectionMode(true)
                    return
                }
            }
        }
        selectionController?.startSelection(position, true)
        updateSelectionMode(true)
    }

    /**
     * Does nothing in selection mode. One pass over all items collects content URIs of every video
     * in adapter order, and finds the tapped item by timestamp.
     */
    override fun openVideo(ts: Long, mime: String) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return
        if (adapter.isSelectionMode()) return
        val index = Ref.IntRef()
        val videos = ArrayList<String>()
        val video = Ref.ObjectRef<String>()
        var name = ""
        for (bucket in adapter.buckets) {
            for (item in (bucket as HistoryBucket).images) {
                val image = item as HistoryImage
                if (image.timestamp == ts) {
                    // Recorded before the tapped item's own URI is added, so when it is the third
                    // video in the grid its index is 2.
                    index.element = videos.size
                    video.element = MediaUris.contentUri(image.mediaId, image.mimeType)
                    name = File(image.path).name
                }
                if (image.mimeType.startsWith("video")) {
                    videos.add(MediaUris.contentUri(image.mediaId, image.mimeType))
                }
            }
        }
        // The launcher is only called when some item's timestamp matched ts.
        if (video.element != null) {
            ExternalAppLauncher.openWithExtras(
                this,
                Uri.parse(video.element),
                name,
                index.element,
                ArrayList<Parcelable>(videos.map { Uri.parse(it) })
            )
        }
    }

    /**
     * Passes second straight through as the count argument of notifyItemRangeChanged.
     */
    override fun refreshRange(first: Int, second: Int) {
        val rv = recyclerView ?: return
        val adapter = rv.adapter!! as HistoryImageAdapter
        adapter.notifyItemRangeChanged(first, second)
    }

    /**
     * Keeps references to the toolbar items so updateSelectionMode can toggle them. Share starts
     * hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history_image_toolbar, menu)
        shareMenuItem = menu.findItem(R.id.share)
        photoSortMenuItem = menu.findItem(R.id.photoSort)
        fileTypeFilterMenuItem = menu.findItem(R.id.fileTypeFilter)
        menu.findItem(R.id.albumSort)
        selectAllMenuItem = menu.findItem(R.id.select_all)
        unSelectAllMenuItem = menu.findItem(R.id.unSelectAll)
        deleteMenuItem = menu.findItem(R.id.delete)
        shareMenuItem.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override val multiWindowThreeButton: Boolean
        get() = false

    override fun refreshItem(position: Int) {
        val rv = recyclerView ?: return
        val adapter = rv.adapter!! as HistoryImageAdapter
        adapter.notifyItemChanged(position)
    }

    /**
     * Rebuilds the shared element for the pager's return transition from the stored timestamp and
     * media id, and returns an empty array whenever the item cannot be found or has no view.
     */
    override fun getSharedElements(): Array<SharedElement> {
        val imageId = selectedImageId
        val mediaId = selectedMediaId
        if (imageId <= 0L && mediaId <= 0L) return arrayOf()
        val adapterIndex = indexOfImage(imageId, mediaId)
        if (adapterIndex < 0) return arrayOf()
        val layoutManager = recyclerView?.layoutManager ?: return arrayOf()
        val holder = recyclerView?.findViewHolderForAdapterPosition(adapterIndex)
        // Falls back to the layout manager's view when no view holder is bound for that position.
        val itemView = holder?.itemView ?: layoutManager.findViewByPosition(adapterIndex) ?: return arrayOf()
        val imageView =
            itemView.findViewById<View?>(R.id.p1image) ?: return arrayOf()
        val image = getImageAt(adapterIndex) ?: return arrayOf()
        val id = image.mediaId
        val sortDate = image.timestamp
        // The name must equal the one the pager uses for the same image. For example, ts 5000 and
        // media id 42 give "history:5000_42".
        val transitionName = "history:" + sortDate + "_" + id
        if (imageView.transitionName != transitionName) {
            imageView.transitionName = transitionName
        }
        return arrayOf(
            SharedElement(
                imageView, Bundle().apply {
                    putLong("history_ts", sortDate)
                    putLong("history_media_id", id)
                })
        )
    }

    /**
     * When anything is selected, back only clears the selection, and a second press leaves the
     * screen.
     */
    override fun onBackPressed() {
        val rv = recyclerView ?: return
        val count = getSelectedItems(rv).size
        if (count > 0) {
            clearSelection(rv)
            return
        }
        super.onBackPressed()
    }

    // Sync the drag-select mode with the current setting
    override fun onResume() {
        super.onResume()
        val selection = selectionController ?: return
        val pathSelection = AppSettings.config.pathSelection
        val pathMode = selection.mode == SelectionMode.PATH
        if (pathSelection != pathMode) {
            val newMode =
                if (pathSelection) SelectionMode.PATH else SelectionMode.RANGE
            selectionController!!.setMode(newMode)
        }
    }

    /**
     * Must run on the main thread: the query itself runs on the IO dispatcher, but the empty-view
     * text is set after withContext returns.
     */
    suspend fun loadHistory(): Any? {
        val queryParams = AppSettings.queryParams()
        // A mutable copy of the filter list goes into a fresh config, so the background query does
        // not share the settings' list.
        val sortOrder = queryParams.filterTypes.toMutableList()
        val query = PhotoTimeLineConfig(
            spanCount = queryParams.spanCount,
            descOrAsc = queryParams.descOrAsc,
            group = queryParams.group,
            filterTypes = sortOrder
        )
        val result = withContext(
            Dispatchers.IO
        ) { queryHistory(query) } as Pair<*, *>
        // The second value of the pair is used as a string resource id for the empty view's
        // message. The first value is the bucket list returned to the caller.
        notFoundTextView.setText((result.second as Number).toInt())
        return result.first
    }

    /** Loads the history into the grid; behind the PIN the first load waits like the recycle bin's. */
    suspend fun showHistory(locked: Boolean) {
        // The 1000 ms wait only applies to the first load when the PIN dialog was shown.
        // restartLoading always passes false.
        if (locked) delay(1000)
        @Suppress("UNCHECKED_CAST")
        val buckets = loadHistory() as List<HistoryBucket>
        (recyclerView?.adapter as? HistoryImageAdapter)?.submit(buckets)
        applyLayoutSettings(AppSettings.queryParams())
        // Applied after submit so the saved scroll position refers to loaded items, then cleared
        // so later reloads keep their current position.
        recyclerState?.let { recyclerView?.layoutManager?.onRestoreInstanceState(it) }
        recyclerState = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout state saved in onSaveInstanceState is held until showHistory has data to
        // restore it onto.
        if (savedInstanceState != null) {
            recyclerState = savedInstanceState.getParcelable("recycler_state")
        }

        // Runs before setContentView. The return value only decides whether the first load waits.
        val locked = preInit()

        setContentView(R.layout.activity_photo_list_layout)
        // Registered in onCreate because the activity-result API requires registration before the
        // activity is started. The pager reports a "changed" flag, and the grid reloads only when
        // it is true.
        this.intentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.data?.getBooleanExtra("changed", false) == true) restartLoading(this)
            }
        // add toolbar
        toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        // The bar handles the share and delete actions while selection mode is active.
        selectionBar = SelectionBars.attach(findViewById(android.R.id.content), toolbar!!, intArrayOf(R.id.share, R.id.delete), true)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = resources.getText(R.string.browser_history)

        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        recyclerView = findViewById(R.id.recycler)

        val appBarLayout =
            findViewById<AppBarLayout>(R.id.appBarLayout)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Lifts the toolbar styling whenever the list can still scroll up, that is, whenever
            // it is not at the top.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = BarStyler.raise(toolbar!!, rv.canScrollVertically(-1))
        })
        val cursorFastScroller = FastScrollerBuilder(recyclerView!!).useMd2Style().build()
        recyclerView!!.setupZoomListener(HistoryCallback(this))

        val emptyBinding =
            EmptyLayoutBinding.inflate(layoutInflater)
        recyclerView?.setEmptyView(emptyBinding.root)
        notFoundTextView = emptyBinding.root.findViewById<TextView>(R.id.not_found)
        notFoundTextView.setText(R.string.nothing)
        val btn =
            emptyBinding.root.findViewById<Button>(R.id.not_found_button)
        btn.visibility = View.GONE

        // The screen is treated as light unless the theme-mode setting is 1 or the system is in
        // night mode. The app bar only gets the surface color in the dark case.
        var statusColor = AppSettings.config.statusBarLight
        BarStyler.setToolbarLight(this, statusColor)
        val light = AppSettings.config.themeMode != 1 &&
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        val bgColor =
            if (light) R.color.background_color else R.color.main_bar_surface
        toolbar!!.setBackgroundColor(ContextCompat.getColor(this, bgColor))

        if (!light) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(this, bgColor))
        }

        BarStyler.raise(toolbar!!, false)
        recyclerView!!.setOnApplyWindowInsetsListener(
            PaddingInsetsListener(recyclerView, cursorFastScroller)
        )

        val galleryAdapter = HistoryImageAdapter(this)
        recyclerView!!.adapter = galleryAdapter
        // The selection manager is also a touch listener, so drag gestures on the grid select
        // items. Its starting mode follows the same setting that onResume checks again.
        val selectionController = DragSelectionManager(galleryAdapter)
        if (AppSettings.config.pathSelection) {
            selectionController.setMode(SelectionMode.PATH)
        } else {
            selectionController.setMode(SelectionMode.RANGE)
        }
        this.selectionController = selectionController
        recyclerView!!.addOnItemTouchListener(selectionController)
        recyclerView?.setHasFixedSize(true)

        // A stored span count of 0 falls back to 3 columns, the same default as spanCountOf.
        var lineSize = AppSettings.queryParams().spanCount
        if (lineSize.toInt() == 0)
            lineSize = 3.toByte()

        recyclerView!!.layoutManager =
            StableGridLayoutManager(lineSize.toInt())
        applyLayoutSettings(AppSettings.queryParams())
        // Cancels any earlier load before starting a new one. The first load waits when preInit
        // showed the lock dialog.
        loadJob?.cancel(null)
        loadJob = lifecycleScope.launch { showHistory(locked) }

        toolbar?.setOnMenuItemClickListener { onToolbarMenu(it) }
    }

    //设置菜单按钮点事件
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }


            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Handles toolbar actions. Sort and filter changes are written to the shared query settings,
     * saved, and followed by a reload. Ids not handled here fall through to onOptionsItemSelected.
     */
    private fun onToolbarMenu(item: MenuItem): Boolean {
        val rv = recyclerView ?: return false
        val params = AppSettings.queryParams()
        when (item.itemId) {
            R.id.select_all -> {
                // Acts as a toggle: if some images are unselected it selects all of them, and if
                // all are selected it deselects all.
                val all = getSelectedItems(rv).size != countImages(rv)
                for (bucket in (rv.adapter as HistoryImageAdapter).buckets) bucket.images.forEach { it.selected = all }
                updateSelectionMode(all)
                refreshAll()
            }
            R.id.unSelectAll -> clearSelection(rv)
            // Shares content URIs of the selected items, using the MIME type of the first item's
            // path for the whole set.
            R.id.share -> getSelectedItems(rv).takeIf { it.isNotEmpty() }?.let { s -> ShareHelper.share(s.map { Uri.parse(MediaUris.contentUri(it.mediaId, it.mimeType)) }, FilePathUtils.getMimeType(s[0].path), this) }
            // After the delete dialog succeeds, each item is removed from the application's photo
            // store and both live-event channels get 2. Selection mode then ends and the history
            // reloads.
            R.id.delete -> getSelectedItems(rv).let { s -> AlbumHelper.showDeleteDialog(this, s.map { Uri.parse(MediaUris.contentUri(it.mediaId, it.mimeType)) }) {
                s.forEach { MyApplication.app.removePhotoById(it.mediaId) }
                LiveEventPoster.postFirstChannel(2); LiveEventPoster.postSecondChannel(2); updateSelectionMode(false); restartLoading(this) } }
            // Toggles descOrAsc between stateNone and 1.
            R.id.photoSort, R.id.albumSort -> params.descOrAsc = if (params.descOrAsc == AppConstants.stateNone) 1 else AppConstants.stateNone
            // Cycles the filter: no filter or several types become [1], [1] becomes [2], and
            // anything else becomes an empty list, so [] goes to [1], then [2], then back to [].
            R.id.fileTypeFilter -> params.filterTypes = when (params.filterTypes.singleOrNull()?.toInt()) { null -> listOf(1); 1 -> listOf(2); else -> ArrayList() }
            else -> return onOptionsItemSelected(item)
        }
        if (item.itemId in intArrayOf(R.id.photoSort, R.id.albumSort, R.id.fileTypeFilter)) { AppConfig.save(); restartLoading(this) }
        return true
    }

    override fun onInit() {}


    /**
     * Runs when returning from the pager. The grid is refreshed after the shared-element
     * transition ends, or on the next frame when there is none, and then scrolled to the viewed
     * image.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Prefers the reenter transition and falls back to the enter transition when none is set.
        var windowEnterTransition = window.sharedElementReenterTransition
        if (windowEnterTransition == null) {
            windowEnterTransition = window.sharedElementEnterTransition
        }

        if (windowEnterTransition == null) {
            // Without a shared element transition, continue on the decor view's next frame
            window.decorView.post { refreshAll() }
        } else {
            // The flag makes sure only the first end callback refreshes the grid.
            val frozen = Ref.BooleanRef()
            windowEnterTransition.addListener(
                TransitionEndListener(windowEnterTransition) { if (!frozen.element) { frozen.element = true; refreshAll() } }
            )
        }

        // If the image is no longer in the grid, indexOfImage gives -1 and the list scrolls to
        // position 0 instead.
        recyclerView?.scrollToPosition(
            max(0, indexOfImage(selectedImageId, selectedMediaId))
        )
    }

    override fun onPause() {
        super.onPause()
        removePreDrawListener()
    }

    /**
     * Clears the selected flag on every image, leaves selection mode and redraws all items.
     */
    fun clearSelection(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter!! as HistoryImageAdapter
        for (bucket in adapter.buckets) {
            for (item in (bucket as HistoryBucket).images) {
                val image = item as HistoryImage
                if (image.selected) {
                    image.selected = false
                }
            }
        }
        updateSelectionMode(false)
        refreshAll()
    }

    override fun refreshAll() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter!! as HistoryImageAdapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the toolbar for the current mode. Delete, unselect-all and share stay hidden in
     * both modes, so the selection bar carries those actions.
     */
    override fun updateSelectionMode(selectMode: Boolean) {
        deleteMenuItem?.isVisible = false

        var hideSelect = false
        val select = selectAllMenuItem
        if (selectMode) {
            val rv = recyclerView
            if (rv != null) {
                val maxItems = countImages(rv)
                // The select-all item reads "deselect all" only when at least one image exists and
                // every image is selected.
                if (maxItems > 0 && getSelectedItems(rv).size == maxItems) {
                    hideSelect = true
                }
            }
        }
        if (select != null) {
            select.isVisible = selectMode
            if (selectMode) {
                select.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                val title = if (hideSelect) {
                    R.string.deselect_all
                } else {
                    R.string.select_all
                }
                select.setTitle(title)
            } else {
                select.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                select.setTitle(R.string.select_all)
            }
        }
        unSelectAllMenuItem?.isVisible = false

        selectionBar?.setActive(selectMode)

        if (selectMode) {
            val appBarLayout =
                findViewById<AppBarLayout>(R.id.appBarLayout)
            // Expands the app bar without animation so the selection title is visible.
            appBarLayout.setExpanded(true, false)

            BarStyler.setToolbarLight(this, false)
        } else {
            BarStyler.setToolbarLight(this, AppSettings.config.statusBarLight)
        }

        if (selectMode) {
            if (toolbar != null) {
                val rv = recyclerView
                if (rv != null) {
                    val selectedItems = getSelectedItems(rv)
                    toolbar?.let {
                        val selectedImageCount =
                            selectedItems.size
                        // The title shows the selected count over the total, for example
                        // "<selected text>(3/10)" with 3 of 10 images chosen.
                        val selectedText = (resources.getText(R.string.selected).toString() + "("
                                + selectedImageCount.toString()
                                )
                        val maxItems = countImages(rv)
                        it.title = (selectedText + "/" + maxItems.toString()) + ")"
                    }
                }
            }
            photoSortMenuItem?.isVisible = false
            fileTypeFilterMenuItem?.isVisible = false
            shareMenuItem.isVisible = false
        } else {
            photoSortMenuItem?.isVisible = true
            fileTypeFilterMenuItem?.isVisible = true
            shareMenuItem.isVisible = false
            // Restore title
            toolbar?.let {
                it.title = resources.getText(R.string.browser_history)
                it.subtitle = ""
            }
        }
        val bar = toolbar
        // Raises the toolbar when the list is not at the top, as the scroll listener does.
        val raised = recyclerView?.canScrollVertically(-1) == true
        if (bar == null) return
        BarStyler.raise(bar, raised)
    }


    override fun hostActivity(): AppCompatActivity = this

    /**
     * The layout manager state saved here is read back in onCreate under the same "recycler_state"
     * key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val parcelable = recyclerView?.layoutManager?.onSaveInstanceState()
        outState.putParcelable(
            "recycler_state",
            parcelable
        )
    }

    // Returns true when the privacy lock is active and the password dialog was shown
    private fun preInit(): Boolean {
        var skipCheck = false

        val password = PinStorage.getPin()

        if (password == "") {
            skipCheck = true
        } else {
            val privacyAlbumEnabled = AppConfig.isSafeCheck
            if (!privacyAlbumEnabled) {
                skipCheck = true
            }
        }

        if (skipCheck) {
            return false
        }

        OtpVerifyDialog.show(
            supportFragmentManager,
            OtpVerifyDialog.getHistoryType()
        )
        return true
    }

    companion object {

        const val DEFAULT_MODE = 0

        @JvmStatic
        fun countImages(recyclerView: RecyclerView): Int {
            var count = 0
            val adapter = recyclerView.adapter!! as HistoryImageAdapter
            for (bucket in adapter.buckets) {
                count += (bucket as HistoryBucket).images.size
            }
            return count
        }

        @JvmStatic
        fun getSelectedItems(recyclerView: RecyclerView): ArrayList<HistoryImage> {
            val adapter = recyclerView.adapter!! as HistoryImageAdapter
            val list = ArrayList<HistoryImage>()
            for (bucket in adapter.buckets) {
                for (item in (bucket as HistoryBucket).images) {
                    if ((item as HistoryImage).selected) {
                        list.add(item)
                    }
                }
            }
            return list
        }

        // Column count from the settings, 3 when unset
        @JvmStatic
        fun spanCountOf(params: PhotoTimeLineConfig): Int =
            params.spanCount.toInt().takeIf { it > 0 } ?: 3

        @JvmStatic
        fun restartLoading(activity: HistoryImageActivity) {
            activity.loadJob?.cancel(null)
            activity.loadJob = activity.lifecycleScope.launch { activity.showHistory(false) }
        }
    }
}
