/*
 * Shows the items of the system trash for SystemRecycleBinActivity in a sectioned grid, with
 * selection, restore and delete. Grouping, sort order, type filter and column count come from the
 * shared time-line config. ActivityCoroutine.load queries and filters the rows on IO, groups them
 * by a date pattern and submits the groups to MediaAdapter. RecycleBinListener handles the menu:
 * it changes the config and reloads, or gathers selected uris for requestDelete.
 * DeleteConfirmAction and RecycleBinResultCallback move a trash request forward through the
 * activity's pendingTrashRequest. Selection is held only in each MediaItem's selected flag, and
 * selection mode follows from whether any flag is set.
 */
package k3.activity.recyclebin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.latestimage.SharedElement
import com.cytano.gallery.activity.latestimage.SharedElementToCell
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.move.AlbumHelper
import app.config.AppConfig
import app.core.AppConstants
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.cytano.gallery.preview.R
import com.google.android.material.appbar.AppBarLayout
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sectioned.DragSelectable

/** A trashed MediaStore row as a grid cell. */
class MediaItem(@JvmField val uri: String, @JvmField val id: Long, @JvmField val date: Long, @JvmField val dateModified: Long,
    @JvmField val dateAdded: Long, @JvmField val mimeType: String, @JvmField val orientation: Int, @JvmField val size: Long,
    @JvmField val bucketId: Long, @JvmField val mediaType: Byte, @JvmField val duration: Long, @JvmField val path: String,
    @JvmField val thumbUri: String, @JvmField var selected: Boolean, @JvmField val width: Int, @JvmField val name: String,
    @JvmField val hasDateTaken: Boolean)

/**
 * label is the formatted date key, or "" when the list is not grouped.
 */
class MediaGroup(@JvmField val label: String, @JvmField val items: MutableList<MediaItem>)

enum class TrashAction { RESTORE, DELETE }

/**
 * batches is a queue of uri lists, taken one at a time as the system dialog answers.
 */
class TrashRequest(@JvmField val action: TrashAction, @JvmField val batches: ArrayDeque<List<Uri>>,
    @JvmField val onSuccess: () -> Unit, @JvmField val onFailure: () -> Unit)


interface MediaListHost {
    fun onItemClick(item: Any?)
    fun onSelectPosition(position: Int)
    fun notifyRangeChanged(pos: Int, count: Int)
    fun notifyItemRemoved(position: Int)
    fun refreshAdapter()
    fun setSelectionMode(mode: Boolean)
    fun openItemById(id: Long, uri: String)
    fun getSelf(): AppCompatActivity
}

interface SelectionHost {
    fun onSelectionCleared()
    fun isSelectionEnabled(): Boolean
    fun getSharedElements(): Array<SharedElement>
}

object MediaUris {
    /**
     * Media type 3 maps to the video collection and any other value to the images collection, with
     * the id appended as the last path segment.
     */
    @JvmStatic fun contentUriFor(id: Long, mediaType: Byte): Uri = android.content.ContentUris.withAppendedId(
        if (mediaType.toInt() == 3) android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI else android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
}

object MimeTypeRegistry {
    /**
     * A fixed set of raw, DNG and HEIF/HEIC mime types.
     */
    private val other = setOf("image/x-adobe-dng", "image/dng", "image/heic", "image/heif", "image/x-canon-cr2", "image/x-nikon-nef", "image/x-sony-arw")
    @JvmStatic fun getOtherTypes(): Set<String> = other
}

object TrashPrefs {
    /**
     * Stored in the time-line config's group field to mean no grouping; load and the menu both
     * match on it.
     */
    const val NO_GROUP: Byte = 4
    /**
     * Both preferences read the same multi-process MMKV instance. Missing keys default to true and
     * false.
     */
    @JvmStatic fun confirmBeforeDelete() = MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE).getBoolean("confirm_before_delete", true)
    @JvmStatic fun usePathSelection() = MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE).getBoolean("path_selection", false)
    /**
     * Checks the theme mode, or the night bits of uiMode: 0x30 is UI_MODE_NIGHT_MASK and 32 is
     * UI_MODE_NIGHT_YES.
     */
    @JvmStatic fun isDark(a: Activity) = AppConfig.config.themeConfig.mode == 1 ||
        (a.resources.configuration.uiMode and 0x30) == 32
}

/** Trash grid: a date header per group (when grouped) over square thumbnails with a selection check. */
class MediaAdapter(private val host: SystemRecycleBinActivity) : sectioned.PhotoTileSectionAdapter(), DragSelectable {
    @JvmField var groups: List<MediaGroup> = emptyList()
    @JvmField var showHeaders = false
    @JvmField var lastSelectedPosition = -1
    /**
     * Headers take the grid's current span count, so they fill the row; without a grid layout
     * manager they take 1.
     */
    @JvmField val spanLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) =
            if (isSectionHeaderPosition(position)) (host.recyclerView?.layoutManager as? GridLayoutManager)?.spanCount ?: 1 else 1
    }

    fun submit(list: List<MediaGroup>, headers: Boolean) { groups = list; showHeaders = headers; notifyDataSetChanged() }
    fun configureColumns(compact: Boolean, single: Boolean) { notifyDataSetChanged() }
    /**
     * There is no separate mode flag. The check scans every item, so it costs time linear in the
     * list.
     */
    fun isInSelectionMode() = groups.any { g -> g.items.any { it.selected } }
    /**
     * Returns null for negative or out-of-range positions and for headers, so callers may pass raw
     * positions such as -1.
     */
    fun itemAt(position: Int): MediaItem? = if (position < 0 || position >= itemCount || isSectionHeaderPosition(position)) null
        else groups[sectionForPosition[position]].items[positionWithinSection[position]]
    fun selectRange(a: Int, b: Int) {
        // Inclusive in either direction: selectRange(9, 4) selects the items from 4 to 9 and skips
        // headers. It never deselects. b is kept as the last position.
        for (p in minOf(a, b)..maxOf(a, b)) itemAt(p)?.selected = true
        lastSelectedPosition = b
        notifyDataSetChanged()
    }
    /**
     * Returns true only when the position holds an item.
     */
    override fun setSelected(position: Int, selected: Boolean) = itemAt(position)?.let { it.selected = selected } != null
    override fun onDragStart(position: Int) { lastSelectedPosition = position; host.refreshAdapter() }
    /**
     * Redraws only the dragged range and switches the screen into selection mode.
     */
    override fun onDragSelect(first: Int, count: Int) { host.notifyRangeChanged(first, count); host.setSelectionMode(true) }

    override fun getSectionCount() = groups.size
    override fun getItemCountForSection(section: Int) = groups[section].items.size
    override fun hasHeaderInSection(section: Int) = showHeaders
    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, section: Int, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = groups[section].label
    }
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, section: Int, index: Int, position: Int) {
        val item = groups[section].items[index]
        val image = holder.itemView.findViewById<ImageView>(R.id.p1image)
        // The name is derived from the path, so the same file gets the same name on every bind.
        image.transitionName = "recycle:" + item.path.hashCode()
        Glide.with(image).load(Uri.parse(item.uri)).centerCrop().into(image)
        holder.itemView.findViewById<View>(R.id.video_sign).visibility = if (item.mediaType.toInt() == 3) View.VISIBLE else View.GONE
        val check = holder.itemView.findViewById<CheckBox>(R.id.iv_select)
        // Checkboxes appear on every cell as soon as any item is selected. Because a toggle can
        // change this, the click handler redraws the whole grid.
        check.visibility = if (isInSelectionMode()) View.VISIBLE else View.GONE
        check.isChecked = item.selected
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            val clicked = itemAt(pos) ?: return@setOnClickListener
            if (isInSelectionMode()) {
                clicked.selected = !clicked.selected
                lastSelectedPosition = pos
                notifyDataSetChanged()
                // Clearing the last selected item leaves selection mode.
                host.setSelectionMode(isInSelectionMode())
            } else host.onItemClick(clicked)
        }
        holder.itemView.setOnLongClickListener { host.onSelectPosition(holder.bindingAdapterPosition); true }
    }
}

/** Bottom bar of the selection actions; each button runs the toolbar menu item of the same id. */
class SelectionBar(private val bar: View) {
    fun setActive(active: Boolean) { bar.visibility = if (active) View.VISIBLE else View.GONE }
    companion object {
        @JvmField val DEFAULT_ITEMS = intArrayOf(R.id.select_all, R.id.restore_file, R.id.delete)
    }
}

object SelectionBars {
    @JvmStatic fun attach(root: View, toolbar: Toolbar, items: IntArray, bottom: Boolean): SelectionBar {
        // The row starts hidden. Width 0 with weight 1 gives every button an equal share.
        val row = LinearLayout(root.context).apply { visibility = View.GONE; setBackgroundResource(R.color.background_color) }
        for (id in items) row.addView(Button(root.context).apply {
            this.id = id
            // The label falls back to the id's resource entry name when the toolbar has no such
            // menu item.
            text = toolbar.menu.findItem(id)?.title ?: root.resources.getResourceEntryName(id)
            // Goes through the toolbar menu, so a button and the menu item of the same id run the
            // same handler.
            setOnClickListener { toolbar.menu.performIdentifierAction(id, 0) }
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        (root as ViewGroup).addView(row, FrameLayout.LayoutParams(-1, -2, if (bottom) android.view.Gravity.BOTTOM else android.view.Gravity.TOP))
        return SelectionBar(row)
    }
}

/** Bars of the list screen: toolbar scroll flags, bar colours, insets and elevation. */
object TrashBars {
    @JvmStatic fun setScrollFlags(toolbar: Toolbar, collapse: Boolean) {
        (toolbar.layoutParams as? AppBarLayout.LayoutParams)?.scrollFlags = if (collapse)
            // With collapse on, the toolbar scrolls away and comes back on any upward scroll;
            // otherwise it stays fixed.
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS else 0
    }
    @JvmStatic fun applyBarColors(a: Activity, toolbar: Toolbar?, color: Int) {
        val c = a.getColor(color)
        toolbar?.setBackgroundColor(c)
        a.window.statusBarColor = c
        a.window.navigationBarColor = c
        // Status bar icons are dark unless the dark theme applies.
        WindowInsetsControllerCompat(a.window, a.window.decorView).isAppearanceLightStatusBars = !TrashPrefs.isDark(a)
    }
    @JvmStatic fun applyInsets(toolbar: View?, list: View?) {
        // The original paddings are captured once, so repeated inset passes add to them instead of
        // accumulating.
        val top = toolbar?.paddingTop ?: 0
        val bottom = list?.paddingBottom ?: 0
        // At least one of toolbar and list must be non-null. The listener goes on the root view of
        // whichever is given, the toolbar first.
        ViewCompat.setOnApplyWindowInsetsListener((toolbar ?: list)!!.rootView) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            toolbar?.setPadding(toolbar.paddingLeft, top + bars.top, toolbar.paddingRight, toolbar.paddingBottom)
            list?.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottom + bars.bottom)
            insets
        }
    }
    @JvmStatic fun bindElevation(bar: View, list: RecyclerView) = list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = setElevated(bar, rv.canScrollVertically(-1))
    })
    /**
     * The bar is raised 4 dp while the list can scroll up (not at its top): at density 2.75 that
     * is 11 px.
     */
    @JvmStatic fun setElevated(bar: View, raised: Boolean) { bar.elevation = if (raised) 4 * bar.resources.displayMetrics.density else 0f }
}

/** Loads the trashed rows on IO, filters them by type and groups them by the chosen time unit. */
object ActivityCoroutine {
    @JvmStatic fun load(a: SystemRecycleBinActivity) {
        a.lifecycleScope.launch {
            val options = AppConfig.config.timeLineConfig
            val items = withContext(Dispatchers.IO) { SystemRecycleBinActivity.filterItems(a.queryTrashedMedia(), options) }
            // Any unknown group value falls back to grouping by day.
            val pattern = when (options.group) {
                AppConstants.groupByYear -> "yyyy"; AppConstants.groupByMonth -> "yyyy-MM"; AppConstants.groupByHour -> "yyyy-MM-dd HH"
                AppConstants.groupByMinute -> "yyyy-MM-dd HH:mm"; TrashPrefs.NO_GROUP -> null; else -> "yyyy-MM-dd"
            }
            // descOrAsc 1 sorts ascending by dateAdded. Any other value keeps the order that
            // filterItems returns.
            @Suppress("UNCHECKED_CAST") val list = (items as List<MediaItem>).let { if (options.descOrAsc.toInt() == 1) it.sortedBy { m -> m.dateAdded } else it }
            // Without a pattern there is one unlabelled group, dropped when empty so that the list
            // is empty. With a pattern, dateAdded is formatted as epoch milliseconds and groupBy
            // keeps the groups in list order.
            val groups = if (pattern == null) listOf(MediaGroup("", list.toMutableList())).filter { it.items.isNotEmpty() }
                else SimpleDateFormat(pattern, Locale.getDefault()).let { f -> list.groupBy { f.format(Date(it.dateAdded)) }.map { MediaGroup(it.key, it.value.toMutableList()) } }
            // Stops if the screen's list is gone.
            val rv = a.recyclerView ?: return@launch
            (rv.adapter as MediaAdapter).submit(groups, pattern != null)
            // A saved scroll state is applied once, to the first data after restoration, then
            // cleared.
            a.restoredRecyclerState?.let { rv.layoutManager?.onRestoreInstanceState(it); a.restoredRecyclerState = null }
            // Every load leaves selection mode.
            a.setSelectionMode(false)
        }
    }
}

/** 0: the viewer came back (reload when it changed something); 1: the system trash dialog answered. */
class RecycleBinResultCallback(private val a: SystemRecycleBinActivity, private val case: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Case 0 reloads only when the viewer returned OK.
        if (case == 0) { if (result.resultCode == Activity.RESULT_OK) a.loadData(); return }
        // On OK, the activity takes the next batch. Otherwise the pending request is cleared and
        // its failure runs once.
        if (result.resultCode == Activity.RESULT_OK) { a.launchNextTrashRequest(); return }
        val request = a.pendingTrashRequest ?: return
        a.pendingTrashRequest = null
        request.onFailure()
    }
}

class RecycleBinRunnable(private val a: SystemRecycleBinActivity, private val case: Int) : Runnable {
    /**
     * Case 0 reloads the data; any other case only redraws.
     */
    override fun run() { if (case == 0) a.loadData() else a.refreshAdapter() }
}

/** Confirm (first form) runs the trash requests; cancel (second form) frees the screen and reports failure. */
class DeleteConfirmAction private constructor(private val a: SystemRecycleBinActivity, private val uris: ArrayList<Uri>, private val action: TrashAction,
    private val onSuccess: () -> Unit, private val onFailure: () -> Unit, private val confirm: Boolean) : () -> Unit {
    /**
     * The two public constructors differ only in parameter order: activity first confirms, uris
     * first cancels.
     */
    constructor(a: SystemRecycleBinActivity, uris: ArrayList<Uri>, action: TrashAction, onSuccess: () -> Unit, onFailure: () -> Unit) : this(a, uris, action, onSuccess, onFailure, true)
    constructor(uris: ArrayList<Uri>, a: SystemRecycleBinActivity, action: TrashAction, onSuccess: () -> Unit, onFailure: () -> Unit) : this(a, uris, action, onSuccess, onFailure, false)
    override fun invoke() {
        // Cleared on both paths, before the requests run or the failure is reported.
        a.operationInProgress = false
        if (confirm) a.enqueueTrashRequests(uris, action, onSuccess, onFailure) else onFailure()
    }
}

object ConfirmDialogs {
    @JvmStatic fun show(a: Activity, onConfirm: () -> Unit, onCancel: () -> Unit) =
        AlbumHelper.showConfirmDialog(a, a.getString(R.string.media_delete_confirm), onConfirm, onCancel)
}

/** Shared element back to the grid cell, pinch zoom to the column count, and the menu of the screen. */
class RecycleBinListener(private val a: SystemRecycleBinActivity) : SharedElementToCell(a::getSharedElements), Toolbar.OnMenuItemClickListener, RecyclerViewForEmpty.ZoomListener {
    /**
     * Growing the cells means fewer columns: 4 becomes 3 when growing, or 5 when shrinking.
     */
    override fun onSpanChange(grow: Boolean) = setSpanCount(SystemRecycleBinActivity.getSpanCount(AppConfig.config.timeLineConfig) + if (grow) -1 else 1)

    /** Columns within 1..8, kept in the time-line setting like the other photo grids. */
    fun setSpanCount(span: Int) {
        val options = AppConfig.config.timeLineConfig
        // Clamped: 9 becomes 8 and 0 becomes 1.
        options.spanCount = span.coerceIn(1, 8).toByte()
        AppConfig.save()
        (a.recyclerView?.layoutManager as? GridLayoutManager)?.spanCount = options.spanCount.toInt()
        a.applyLayout(options)
    }

    fun handleReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("changed", false) == true) a.loadData()
        // Scrolls back to the file the viewer ended on; -1 leaves the scroll as it is.
        val pos = a.findPosition(a.currentFilePath)
        if (pos >= 0) a.recyclerView?.scrollToPosition(pos)
    }

    override fun onMenuItemClick(item: android.view.MenuItem): Boolean {
        val rv = a.recyclerView ?: return false
        val options = AppConfig.config.timeLineConfig
        val group = when (item.itemId) {
            R.id.photoGroupByYear -> AppConstants.groupByYear; R.id.photoGroupByMonth -> AppConstants.groupByMonth
            R.id.photoGroupByDay -> AppConstants.groupByDay; R.id.photoGroupByHour -> AppConstants.groupByHour
            R.id.photoGroupByMinute -> AppConstants.groupByMinute; R.id.photoNoGroup -> TrashPrefs.NO_GROUP; else -> null
        }
        // The grouping items save the choice and reload; every other id goes to the second when.
        if (group != null) { options.group = group; AppConfig.save(); a.loadData(); return true }
        when (item.itemId) {
            R.id.select_all -> {
                // A toggle: with 3 of 5 items selected all 5 are selected, and with all 5 selected
                // all are cleared.
                val all = SystemRecycleBinActivity.getSelectedItems(rv).size != SystemRecycleBinActivity.countItems(rv)
                (rv.adapter as MediaAdapter).groups.forEach { g -> g.items.forEach { it.selected = all } }
                a.refreshAdapter(); a.setSelectionMode(all)
            }
            R.id.restore_file, R.id.delete -> {
                val uris = ArrayList(SystemRecycleBinActivity.getSelectedItems(rv).map { Uri.parse((it as MediaItem).uri) })
                val action = if (item.itemId == R.id.delete) TrashAction.DELETE else TrashAction.RESTORE
                // On success the screen leaves selection mode and reloads; on failure a toast is
                // shown.
                a.requestDelete(uris, action, { a.setSelectionMode(false); a.loadData() }, { ToastUtils.showShort(R.string.operation_failed) })
            }
            R.id.switch_recycle_bin -> a.finish()
            // gridreduce passes grow as true, so it removes one column.
            R.id.gridadd, R.id.gridreduce -> onSpanChange(item.itemId == R.id.gridreduce)
            R.id.gridSelfChoose -> MaterialDialog(a).title(R.string.grid_count).show {
                // List index i stands for i+1 columns, so the initial selection is the span count
                // minus 1.
                listItemsSingleChoice(R.array.gridCountArray, initialSelection = SystemRecycleBinActivity.getSpanCount(options) - 1) { _, i, _ -> setSpanCount(i + 1) }
                positiveButton(R.string.confirm) }
            R.id.photoSort -> MaterialDialog(a).title(R.string.photo_sort).show {
                listItemsSingleChoice(items = listOf(a.getString(R.string.rb_sort_desc), a.getString(R.string.rb_sort_asc)), initialSelection = if (options.descOrAsc.toInt() == 1) 1 else 0) { _, i, _ ->
                    options.descOrAsc = i.toByte(); AppConfig.save(); a.loadData() }
                positiveButton(R.string.confirm) }
            R.id.fileTypeFilter -> MaterialDialog(a).title(R.string.file_filter).show {
                // The picked list indices are stored as the filter types.
                listItemsMultiChoice(R.array.fileFilterArray, initialSelection = options.filterTypes.map { it.toInt() }.toIntArray()) { _, picked, _ ->
                    options.filterTypes = picked.toList(); AppConfig.save(); a.loadData() }
                positiveButton(R.string.confirm) }
            else -> return false
        }
        return true
    }
}

object GridSpanHelper {
    @JvmStatic fun applySpanLookup(lm: GridLayoutManager, adapter: MediaAdapter, lookup: GridLayoutManager.SpanSizeLookup, span: Int) {
        // The span count and the lookup are set before the redraw, so headers are measured against
        // the new column count.
        lm.spanCount = span
        lm.spanSizeLookup = lookup
        adapter.notifyDataSetChanged()
    }
}
