package k3.activity.latestimage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StableGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.util.ArrayList
import java.util.Arrays
import k3.activity.RecyclerViewForEmpty
import k3.activity.latestimage.viewpager.HistoryImageViewPageActivity
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionRunner
import unnamed.AppSettings
import unnamed.BarStyler
import unnamed.BaseActivity
import unnamed.DragSelectController
import unnamed.EmptyViewBinding
import unnamed.FastScrollBinder
import unnamed.GalleryItemListener
import unnamed.GridSpans
import unnamed.HistoryBucket
import unnamed.HistoryCallback
import unnamed.HistoryImage
import unnamed.HistoryImageAdapter
import unnamed.HistoryMenuListener
import unnamed.HistoryPreDrawListener
import unnamed.HistoryQueryTask
import unnamed.HistoryResultCallback
import unnamed.IntentKeys
import unnamed.ListScreens
import unnamed.LoadHistoryTask
import unnamed.MediaUris
import unnamed.PasswordDialogs
import unnamed.PlayVideoAction
import unnamed.QueryParams
import unnamed.ReenterRunnable
import unnamed.ReenterTransitionListener
import unnamed.ScreenUi
import unnamed.SelectMode
import unnamed.SelectionBar
import unnamed.SelectionBarFactory
import unnamed.SelectionHost
import unnamed.SharedElement
import unnamed.ToolbarScrollListener
import unnamed.WindowSetup
import unnamed.bf
import unnamed.c04
import unnamed.fr
import unnamed.h05
import unnamed.k6
import unnamed.lw
import unnamed.z5

/**
 * 照片浏览器:浏览历史记录
 *
 */
class HistoryImageActivity : BaseActivity(), GalleryItemListener, SelectionHost {

    var recyclerView: RecyclerViewForEmpty? = null
    var toolbar: Toolbar? = null
    var intentLauncher: k6? = null
    lateinit var notFoundTextView: TextView
    var selectionController: DragSelectController? = null

    var selectedImageId: Long = 0
    var selectedMediaId: Long = 0
    var pendingTransitionId: Long = 0
    var pendingTransitionMediaId: Long = 0
    var pendingTransitionTime: Long = 0
    var preDrawListener: HistoryPreDrawListener? = null
    lateinit var shareMenuItem: MenuItem
    var photoSortMenuItem: MenuItem? = null
    var fileTypeFilterMenuItem: MenuItem? = null
    var selectAllMenuItem: MenuItem? = null
    var unSelectAllMenuItem: MenuItem? = null
    var deleteMenuItem: MenuItem? = null
    var recyclerState: Parcelable? = null
    var selectionBar: SelectionBar? = null
    var loadJob: Job? = null

    /**
     * Nothing is reset when no listener is registered. The observer is touched only while alive,
     * because a dead observer cannot be used.
     */
    fun removePreDrawListener() {
        val rv = recyclerView ?: return
        val listener = preDrawListener ?: return
        if (rv.viewTreeObserver.isAlive) {
            rv.viewTreeObserver.removeOnPreDrawListener(listener)
        }
        preDrawListener = null
        this.pendingTransitionId = 0
        this.pendingTransitionMediaId = 0
        this.pendingTransitionTime = 0
    }

    fun applyLayoutSettings(params: QueryParams) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return
        val lm = recyclerView?.layoutManager as? GridLayoutManager ?: return
        val sort = toSortType(params)
        adapter.setDisplayMode(sort == 1 || sort == 2, sort == 1)
        GridSpans.update(lm, adapter, adapter.gridHelper, toSortType(params))
    }

    /**
     * Returns the flat adapter position, where each bucket adds one header slot first when headers
     * are shown. With headers on and buckets of 3 and 2 images, the first image of the second
     * bucket is at 5: header 0, images 1 to 3, header 4. If both ids are 0 or less, nothing
     * matches and the result is -1.
     */
    fun indexOfImage(ts: Long, mediaId: Long): Int {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return -1
        var index = 0
        val labelAtTop = adapter.showHeaders
        for (bucket in adapter.buckets) {
            if (labelAtTop) index += 1
            for (item in (bucket as HistoryBucket).images) {
                val image = item as HistoryImage
                // A positive media id wins, and a positive timestamp then only narrows the match.
                // Without a media id, the timestamp alone must match.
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
     * Walks positions exactly like indexOfImage, so the two stay inverse. A header position or an
     * index past the end yields null.
     */
    fun getImageAt(targetIndex: Int): HistoryImage? {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return null
        var index = 0
        val labelAtTop = adapter.showHeaders
        for (bucket in adapter.buckets) {
            if (labelAtTop) {
                // The target is a header slot, which holds no image.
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

    override fun onItemClick(image: Any?) {
        val selectedImage = image as HistoryImage
        this.selectedImageId = selectedImage.timestamp
        this.selectedMediaId = selectedImage.mediaId
        val appIntent = Intent(this, HistoryImageViewPageActivity::class.java)
        appIntent.putExtra(IntentKeys.HISTORY_TS, this.selectedImageId)
        appIntent.putExtra("imageId", this.selectedMediaId)
        appIntent.putExtra(IntentKeys.SPAN_COUNT, toSortType(params = AppSettings.queryParams()))
        appIntent.putExtra(IntentKeys.FROM_HISTORY, true)
        fr.i(this, this)

        // Capture the start view for the shared element transition
        val selectedAdapterIndex = indexOfImage(selectedImage.timestamp, selectedImage.mediaId)
        var sharedElementView: View? = null
        if (selectedAdapterIndex >= 0) {
            sharedElementView =
                recyclerView?.M(selectedAdapterIndex)?.a?.findViewById(R.id.p1image)
        }
        val options = sharedElementView?.let {
            lw.D(this, it, it.transitionName)
        }

        try {
            intentLauncher?.a(appIntent, options)
        } catch (e: ActivityNotFoundException) {
            h05.d0(R.string.the_activity_not_found)
        }
    }

    override fun onSelectPosition(position: Int) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter
        selectionController?.run {
            // In range mode with a range already started, every selectable, non-header position
            // between the old start and this one (both included) is marked selected. Items are
            // never cleared here.
            if (mode == SelectMode.RANGE && adapter != null && adapter.isSelectionMode()) {
                val startGlobalPos = adapter.rangeStart
                if (startGlobalPos != -1 && startGlobalPos != position) {
                    val minPos = min(startGlobalPos, position)
                    val maxPos = max(startGlobalPos, position)
                    for (globalPos in minPos..maxPos) {
                        // Positions outside the adapter are skipped instead of indexing past the
                        // lookup arrays.
                        if (globalPos >= 0 && globalPos < adapter.positionCount) {
                            if (!adapter.isHeader(globalPos) && adapter.isSelectable(globalPos)) {
                                val bucketIndex = adapter.bucketIndices[globalPos]
                                val imageIndex = adapter.itemIndices[globalPos]
                                val bucket = adapter.buckets[bucketIndex] as HistoryBucket
                                (bucket.images[imageIndex] as HistoryImage).selected = true
                            }
                        }
                    }
                    // The range start moves to this position, so the next tap extends from here
                    // rather than from the first anchor.
                    adapter.rangeStart = position
                    adapter.l()
                    adapter.activity?.updateSelectionMode(true)
                    updateSelectionMode(true)
                    return
                }
            }
        }
        // With no usable range start (-1, or the same position tapped again), a drag selection
        // starts from this position instead.
        selectionController?.startDrag(position, true)
        updateSelectionMode(true)
    }

    override fun openVideo(ts: Long, mime: String) {
        val adapter = recyclerView?.adapter as? HistoryImageAdapter ?: return
        // Taps during selection toggle selection and never start playback.
        if (adapter.isSelectionMode()) return
        val index = Ref.IntRef()
        val videos = ArrayList<String>()
        val video = Ref.ObjectRef<String>()
        for (bucket in adapter.buckets) {
            for (item in (bucket as HistoryBucket).images) {
                val image = item as HistoryImage
                if (image.timestamp == ts) {
                    // Read before this item's own add below, so for a video it equals that item's
                    // slot in the video list. If several items share the timestamp, the last one
                    // wins.
                    index.element = videos.size
                    video.element = MediaUris.contentUri(image.mediaId, image.mimeType)
                }
                if (image.mimeType.startsWith("video")) {
                    videos.add(MediaUris.contentUri(image.mediaId, image.mimeType))
                }
            }
        }
        // Nothing is played when no item carries the requested timestamp.
        if (video.element != null) {
            ActionRunner.run(
                this,
                PlayVideoAction(
                    this,
                    video,
                    mime,
                    index,
                    videos,
                    1
                )
            )
        }
    }

    override fun refreshRange(first: Int, second: Int) {
        val rv = recyclerView ?: return
        val adapter = rv.adapter!! as HistoryImageAdapter
        adapter.o(first, second)
    }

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
        adapter.m(position)
    }

    override fun getSharedElements(): Array<SharedElement> {
        val imageId = selectedImageId
        val mediaId = selectedMediaId
        // Without a remembered item there is nothing to animate back to, so an empty array means
        // no shared element.
        if (imageId <= 0L && mediaId <= 0L) return arrayOf()
        val adapterIndex = indexOfImage(imageId, mediaId)
        if (adapterIndex < 0) return arrayOf()
        val layoutManager = recyclerView?.layoutManager ?: return arrayOf()
        val holder = recyclerView?.M(adapterIndex)
        // Falls back to the layout manager when no view holder is bound at that position.
        val itemView = holder?.a ?: layoutManager.r(adapterIndex) ?: return arrayOf()
        val imageView =
            itemView.findViewById<View?>(R.id.p1image) ?: return arrayOf()
        val image = getImageAt(adapterIndex) ?: return arrayOf()
        val id = image.mediaId
        val sortDate = image.timestamp
        // Built from the item itself, so ts 1700 and media id 42 give "history:1700_42". Recycled
        // views may carry a previous item's name, so it is reset when it differs.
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

    override fun onBackPressed() {
        val rv = recyclerView ?: return
        // The first back press only clears an active selection. A later one leaves the screen.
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
        // The path-selection setting can change on another screen, so the mode is matched to it on
        // every resume.
        val selection = selectionController ?: return
        val pathSelection = AppSettings.config.pathSelection
        val pathMode = selection.mode == SelectMode.PATH
        if (pathSelection != pathMode) {
            val newMode =
                if (pathSelection) SelectMode.PATH else SelectMode.RANGE
            selectionController!!.changeMode(newMode)
        }
    }

    suspend fun loadHistory(): Any? {
        val queryParams = AppSettings.queryParams()
        // A separate mutable copy, so the query never shares its order list with the stored
        // settings.
        val sortOrder = queryParams.order.toMutableList()
        val query = QueryParams(
            sort = queryParams.sort,
            asc = queryParams.asc,
            label = queryParams.label,
            order = sortOrder,
            type = queryParams.type
        )
        val result = withContext(
            Dispatchers.IO,
            HistoryQueryTask(this, query, null, 15)
        ) as Pair<*, *>
        // The second half of the result is a string resource id for the empty view's text. That
        // view is created in onCreate, so loading must not start before it.
        notFoundTextView.setText((result.second as Number).toInt())
        return result.first
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Restored here so the loader can reapply the scroll position after the first load.
            recyclerState = savedInstanceState.getParcelable("recycler_state")
        }

        // Runs before any content is set. Its result is handed to the loader as the lock state.
        val locked = preInit()
        WindowSetup.install(this)

        setContentView(R.layout.activity_photo_list_layout)
        val cursorFastScroller = ListScreens.findFastScroller(this)
        this.intentLauncher =
            A(z5(3), HistoryResultCallback(this, 2))
        ScreenUi.setupWindow(this)
        // add toolbar
        toolbar = findViewById(R.id.my_toolbar)
        F(toolbar)

        selectionBar = SelectionBarFactory.attach(
            findViewById(android.R.id.content),
            toolbar!!, Arrays.copyOf(SelectionBar.ACTIONS, 2), true
        )

        E()?.B0(true)

        E()?.F0()
        E()?.I0(resources.getText(R.string.browser_history))

        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        recyclerView = findViewById(R.id.recycler)

        val appBarLayout =
            findViewById<AppBarLayout>(R.id.appBarLayout)
        recyclerView?.m(ToolbarScrollListener(this, 1))
        FastScrollBinder.bind(recyclerView!!, appBarLayout, cursorFastScroller, 8)
        recyclerView!!.setupZoomListener(HistoryCallback(this))

        val emptyBinding =
            EmptyViewBinding.inflate(layoutInflater, null)
        recyclerView?.setEmptyView(emptyBinding.root)
        notFoundTextView = emptyBinding.root.findViewById<TextView>(R.id.not_found)
        notFoundTextView.setText(R.string.nothing)
        val btn =
            emptyBinding.root.findViewById<Button>(R.id.not_found_button)
        btn.visibility = View.GONE

        var statusColor = AppSettings.config.statusBarLight
        ScreenUi.setToolbarLight(toolbar!!, statusColor)
        // Light only when the app theme is not mode 1 and the system is not in night mode.
        // Otherwise the app bar gets the dark bar surface color too.
        val light = AppSettings.config.themeMode != 1 &&
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        val bgColor =
            if (light) R.color.background_color else R.color.main_bar_surface
        BarStyler.styleToolbar(this, toolbar!!, null, bgColor, bgColor, 2)

        if (!light) {
            BarStyler.styleAppBar(
                this,
                appBarLayout,
                toolbar!!,
                bgColor
            )
        }

        BarStyler.bindElevation(this, toolbar, recyclerView, 4)
        ListScreens.setupStatusBar(this)
        ListScreens.setupRecyclerInsets(
            this,
            recyclerView!!
        )

        val galleryAdapter = HistoryImageAdapter(this)
        recyclerView!!.adapter = galleryAdapter
        val selectionController = DragSelectController(this, galleryAdapter)
        if (AppSettings.config.pathSelection) {
            selectionController.changeMode(SelectMode.PATH)
        } else {
            selectionController.changeMode(SelectMode.RANGE)
        }
        this.selectionController = selectionController
        recyclerView!!.k(selectionController)
        recyclerView?.setHasFixedSize(true)

        // A stored value of 0 means unset and falls back to 3 columns.
        var lineSize = AppSettings.queryParams().sort
        if (lineSize.toInt() == 0)
            lineSize = 3.toByte()

        recyclerView!!.layoutManager =
            StableGridLayoutManager(lineSize.toInt())
        // Must follow the layout manager assignment. Otherwise the grid cast fails and the display
        // settings are silently skipped.
        applyLayoutSettings(AppSettings.queryParams())
        // Any earlier load is cancelled so two loads never write into the same adapter.
        loadJob?.cancel(null)
        loadJob = lifecycleScope.launch(
            block = LoadHistoryTask(
                locked = locked,
                history = this,
                function = null
            )
        )

        toolbar?.setOnMenuItemClickListener(HistoryMenuListener(this, 6))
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
     * Intentionally empty: all setup happens in onCreate.
     */
    override fun onInit() {}


    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Prefers the reenter transition and falls back to the enter transition.
        var windowEnterTransition = window.sharedElementReenterTransition
        if (windowEnterTransition == null) {
            windowEnterTransition = window.sharedElementEnterTransition
        }

        if (windowEnterTransition == null) {
            // Without a shared element transition, continue on the decor view's next frame
            window.decorView.post(ReenterRunnable(this, 14))
        } else {
            val frozen = c04()
            windowEnterTransition.addListener(
                ReenterTransitionListener(frozen, windowEnterTransition, this, 0)
            )
        }

        fr.l0(
            this,
            resultCode,
            data,
            HistoryCallback(this)
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops waiting for a pre-draw pass that would fire while the screen is not showing, and
        // forgets the pending transition target.
        removePreDrawListener()
    }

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
        // Menu state is updated first, then every row is redrawn to drop its selection marks.
        updateSelectionMode(false)
        refreshAll()
    }

    override fun refreshAll() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter!! as HistoryImageAdapter
        adapter.l()
    }

    override fun updateSelectionMode(selectMode: Boolean) {
        // Delete and unselect-all are always hidden on this screen, in both modes.
        deleteMenuItem?.isVisible = false

        var hideSelect = false
        val select = selectAllMenuItem
        if (selectMode) {
            val rv = recyclerView
            if (rv != null) {
                val maxItems = countImages(rv)
                // When every image is selected, the select item turns into deselect-all. With zero
                // images it stays select-all.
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

        selectionBar?.setShown(selectMode)

        if (selectMode) {
            val appBarLayout =
                findViewById<AppBarLayout>(R.id.appBarLayout)
            appBarLayout.f(true, false, true)

            toolbar?.let { ScreenUi.setToolbarLight(it, false) }
        } else {
            toolbar?.let { ScreenUi.setToolbarLight(it, AppSettings.config.statusBarLight) }
        }

        if (selectMode) {
            if (toolbar != null) {
                val rv = recyclerView
                if (rv != null) {
                    val selectedItems = getSelectedItems(rv)
                    toolbar?.let {
                        val selectedImageCount =
                            selectedItems.size
                        val selectedText = (resources.getText(R.string.selected).toString() + "("
                                + selectedImageCount.toString()
                                )
                        val maxItems = countImages(rv)
                        // Gives titles such as "Selected(3/10)". Headers are not counted in either
                        // number.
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
        // The bar is raised only while the list can still scroll up, that is, when it is not at
        // the top.
        val raised = recyclerView?.canScrollVertically(-1) == true
        if (bar == null) return
        BarStyler.setRaised(bar, raised)
    }


    override fun hostActivity(): bf = this

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onCreate reads back.
        val parcelable = recyclerView?.layoutManager?.m0()
        outState.putParcelable(
            "recycler_state",
            parcelable
        )
    }

    // Returns true when the privacy lock is active and the password dialog was shown
    private fun preInit(): Boolean {
        var skipCheck = false

        val folderGuardStore = MMKV.q(1, "privacy_album", "privacy_album")
        val password = folderGuardStore.getString("password", "") ?: ""

        // An empty stored password means no lock, whatever the privacy switch says.
        if (password == "") {
            skipCheck = true
        } else {
            val privacyAlbumEnabled = AppSettings.store.getBoolean(AppSettings.privacyKey, false)
            if (!privacyAlbumEnabled) {
                skipCheck = true
            }
        }

        if (skipCheck) {
            return false
        }

        // Shown only when a password exists and the privacy album is enabled. True tells the
        // caller the content is locked.
        PasswordDialogs.show(
            this.B(),
            3,
            null,
            4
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
        fun toSortType(params: QueryParams): Int =
            params.sort.toInt().takeIf { it > 0 } ?: 3

        @JvmStatic
        fun restartLoading(activity: HistoryImageActivity) {
            // Cancels the running load before starting a new one, always as unlocked.
            activity.loadJob?.cancel(null)
            activity.loadJob = activity.lifecycleScope.launch(
                block = LoadHistoryTask(
                    locked = false,
                    history = activity,
                    function = null
                )
            )
        }
    }
}
