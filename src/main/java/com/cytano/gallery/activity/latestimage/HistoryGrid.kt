/*
 * Builds a grid of recorded history images. queryHistory reads the history store, drops records
 * whose files are gone, filters by media type, optionally re-sorts, and groups the images by
 * formatted date. HistoryImageAdapter lays the buckets out as sections with optional headers.
 * Selection lives in each HistoryImage's selected flag. The adapter reports taps, long presses and
 * drag ranges back to HistoryImageActivity. HistoryCallback maps the shared-element return
 * transition onto a grid cell, and it turns pinch zoom into a new column count that is saved to
 * the timeline config and applied again.
 */
package com.cytano.gallery.activity.latestimage

import android.app.SharedElementCallback
import android.content.ContentUris
import android.os.Bundle
import android.provider.MediaStore
import android.transition.Transition
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.config.PhotoTimeLineConfig
import app.core.AppConstants
import app.file.FilePathUtils
import app.store.HistoryImagesStore
import com.bumptech.glide.Glide
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import java.text.DateFormat
import java.util.Date
import sectioned.DragSelectable
import sectioned.PhotoTileSectionAdapter

/** Grid callbacks of a selectable media list. */
interface GalleryItemListener {
    fun onItemClick(image: Any?)
    fun onSelectPosition(position: Int)
    fun openVideo(ts: Long, mime: String)
    fun refreshRange(first: Int, second: Int)
    fun refreshItem(position: Int)
    fun refreshAll()
    fun updateSelectionMode(selectMode: Boolean)
}

/** Host side of a list screen: its activity and the views it shares with the pager. */
interface SelectionHost {
    val multiWindowThreeButton: Boolean
    fun onInit()
    fun hostActivity(): AppCompatActivity
    fun getSharedElements(): Array<SharedElement>
}

class SharedElement(val view: View, val extras: Bundle)

/** Maps the view a pager returns with to the grid cell of the first shared element. */
open class SharedElementToCell(private val elements: () -> Array<SharedElement>) : SharedElementCallback() {
    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        // elements is called on every mapping, so it reflects the host's current cells; an empty
        // array leaves the framework's proposed mapping unchanged.
        val element = elements().firstOrNull() ?: return
        // Clearing first leaves exactly one name-to-view pair, keyed by that cell's
        // transitionName.
        names.clear(); sharedElements.clear()
        names.add(element.view.transitionName)
        sharedElements[element.view.transitionName] = element.view
    }
}

/** One history record as a grid cell. */
class HistoryImage(val mediaId: Long, val timestamp: Long, val mimeType: String, val path: String, val uuid: String) {
    /**
     * Toggled in place by the adapter; the grid shows check boxes whenever any image in any bucket
     * has it set.
     */
    var selected = false
}

class HistoryBucket(val label: String, val images: MutableList<HistoryImage>)

/** The history screen's settings: grid and grouping from the timeline config, the rest in the common store. */
object AppSettings {
    class Config(val pathSelection: Boolean, val statusBarLight: Boolean, val themeMode: Int)
    /**
     * A new Config is built on each read: path_selection comes from the multi-process MMKV store,
     * and statusBarLight is false only for theme mode 1.
     */
    val config: Config get() = Config(MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE).getBoolean("path_selection", false), AppConfig.config.themeConfig.mode != 1, AppConfig.config.themeConfig.mode)
    /**
     * HistoryCallback changes spanCount on what this returns and then calls AppConfig.save.
     */
    fun queryParams(): PhotoTimeLineConfig = AppConfig.config.photoConfig
}

object IntentKeys {
    const val HISTORY_TS = "history_ts"
    const val SPAN_COUNT = "spanCount"
    const val FROM_HISTORY = "fromHistory"
}

object MediaUris {
    fun contentUri(id: Long, mime: String): String = ContentUris.withAppendedId(
        if (mime.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString()
}

/** Reads the recorded history (newest first), keeps the files that still exist, filters by type and groups by day. */
fun queryHistory(params: PhotoTimeLineConfig): Pair<List<HistoryBucket>, Int> {
    // Values compared below are 1 for images and 2 for videos; an empty list keeps both.
    val types = params.filterTypes.map { it.toInt() }
    // Store order is reversed; a missing or non-numeric image id becomes 0, and the timestamp is
    // the file's last-modified time.
    val images = HistoryImagesStore.load().records().asReversed().map { r ->
        val file = File(r.path())
        val mime = if (FilePathUtils.isVideo(r.path())) "video/*" else "image/*"
        HistoryImage(r.imageId()?.toLongOrNull() ?: 0L, file.lastModified(), mime, r.path(), r.uuid())
    }.filter { File(it.path).exists() && (types.isEmpty() || types.contains(if (it.mimeType.startsWith("video")) 2 else 1)) }
    // stateNone keeps the reversed store order; any other value sorts ascending by last-modified
    // time.
    val sorted = if (params.descOrAsc == AppConstants.stateNone) images else images.sortedBy { it.timestamp }
    // The default-locale medium date, so images from the same calendar day in the default time
    // zone share one label.
    val fmt = DateFormat.getDateInstance()
    // groupBy keeps the order in which keys first appear, so buckets follow the sorted order and
    // none is empty. Without grouping there is a single unlabelled bucket, which is dropped when
    // there are no images.
    val buckets = if (params.group == AppConstants.groupByDay) sorted.groupBy { fmt.format(Date(it.timestamp)) }.map { HistoryBucket(it.key, it.value.toMutableList()) }
    else listOf(HistoryBucket("", sorted.toMutableList())).filter { it.images.isNotEmpty() }
    // The second value is the empty-state text resource, always R.string.nothing here.
    return Pair(buckets, R.string.nothing)
}

object GridSpans {
    /**
     * Sets the span count and lookup, then rebinds every row, so headers pick up the new full-row
     * span.
     */
    fun update(lm: GridLayoutManager, adapter: HistoryImageAdapter, lookup: GridLayoutManager.SpanSizeLookup, span: Int) {
        lm.spanCount = span
        lm.spanSizeLookup = lookup
        adapter.notifyDataSetChanged()
    }
}

/** History grid: a day header (when shown) over square thumbnails. */
class HistoryImageAdapter(val activity: HistoryImageActivity?) : PhotoTileSectionAdapter(), DragSelectable {
    var buckets: List<HistoryBucket> = emptyList()
    var showHeaders = false
    /**
     * Position where the last drag or tap selection started; -1 until one happens.
     */
    var rangeStart = -1
    /**
     * Headers span the whole row by reading the live span count from the activity's grid layout
     * manager; if that can't be reached, a header takes one column.
     */
    val gridHelper = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int =
            if (isHeader(position)) (activity?.recyclerView?.layoutManager as? GridLayoutManager)?.spanCount ?: 1 else 1
    }

    fun submit(list: List<HistoryBucket>) { buckets = list; notifyDataSetChanged() }
    /**
     * Reads the current bucket count, so call it after submit; it does not notify, so a rebind
     * must follow before the change shows.
     */
    fun setDisplayMode(headers: Boolean, byDay: Boolean) { showHeaders = headers || byDay || buckets.size > 1 }
    /**
     * Derived from the flags on each call rather than stored, so selection mode ends as soon as
     * the last image is cleared.
     */
    fun isSelectionMode() = buckets.any { b -> b.images.any { it.selected } }
    fun isHeader(position: Int) = isSectionHeaderPosition(position)
    fun isSelectable(position: Int) = !isHeader(position)
    /**
     * Uses the base adapter's position tables to find the bucket and the index within it;
     * setSelected checks isSelectable before calling it.
     */
    fun imageAt(position: Int) = buckets[sectionForPosition[position]].images[positionWithinSection[position]]
    /**
     * Returns whether the position could take the flag; header positions are refused and left
     * unchanged.
     */
    override fun setSelected(position: Int, selected: Boolean) = isSelectable(position).also { if (it) imageAt(position).selected = selected }
    /**
     * Records the drag anchor and rebinds everything so that check boxes appear.
     */
    override fun onDragStart(position: Int) { rangeStart = position; activity?.refreshAll() }
    /**
     * Rebinds only the swept range and switches the activity into selection mode.
     */
    override fun onDragSelect(first: Int, count: Int) { activity?.refreshRange(first, count); activity?.updateSelectionMode(true) }

    override fun getSectionCount() = buckets.size
    override fun getItemCountForSection(section: Int) = buckets[section].images.size
    /**
     * Either every section gets a header or none does, as setDisplayMode decided.
     */
    override fun hasHeaderInSection(section: Int) = showHeaders
    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, section: Int, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.title).text = buckets[section].label
    }
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, section: Int, index: Int, position: Int) {
        val image = buckets[section].images[index]
        val view = holder.itemView.findViewById<ImageView>(R.id.p1image)
        // Timestamp and media id make the name unique per cell; the returning pager transition is
        // matched on this name.
        view.transitionName = "history:" + image.timestamp + "_" + image.mediaId
        // Loads from the file path rather than a content URI and crops it to the cell.
        Glide.with(view).load(File(image.path)).centerCrop().into(view)
        holder.itemView.findViewById<View>(R.id.video_sign).visibility = if (image.mimeType.startsWith("video")) View.VISIBLE else View.GONE
        val check = holder.itemView.findViewById<CheckBox>(R.id.iv_select)
        // Check boxes show on every cell once any image is selected, so the first selection needs
        // a full rebind to reveal them.
        check.visibility = if (isSelectionMode()) View.VISIBLE else View.GONE
        check.isChecked = image.selected
        holder.itemView.setOnClickListener {
            val host = activity ?: return@setOnClickListener
            // Read at click time, not at bind time, because positions shift after changes; a
            // negative value means the holder is no longer bound.
            val pos = holder.bindingAdapterPosition
            if (pos < 0) return@setOnClickListener
            val item = imageAt(pos)
            // In selection mode a tap toggles the cell, moves the anchor and rebinds all cells, so
            // check boxes hide once the last one is cleared. Outside selection mode, videos open
            // by timestamp and MIME type, and images go through onItemClick.
            if (isSelectionMode()) {
                item.selected = !item.selected
                rangeStart = pos
                notifyDataSetChanged()
                host.updateSelectionMode(isSelectionMode())
            } else if (item.mimeType.startsWith("video")) host.openVideo(item.timestamp, item.mimeType)
            else host.onItemClick(item)
        }
        // A long press hands the position to the activity to start selection, and returning true
        // consumes the event so no click follows.
        holder.itemView.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos >= 0) activity?.onSelectPosition(pos)
            true
        }
    }
}

/** Maps the pager's returned view to the grid cell, and pinch zoom to the column count. */
class HistoryCallback(private val activity: HistoryImageActivity) : SharedElementToCell(activity::getSharedElements), RecyclerViewForEmpty.ZoomListener {
    override fun onSpanChange(grow: Boolean) {
        val params = AppSettings.queryParams()
        // Pinching out removes a column and pinching in adds one, clamped to 1..8; e.g. 3 columns
        // with grow gives 2, and 8 without grow stays 8.
        val span = (HistoryImageActivity.spanCountOf(params) + if (grow) -1 else 1).coerceIn(1, 8)
        // Stored as a byte and saved before the activity applies the layout from the same params.
        params.spanCount = span.toByte()
        AppConfig.save()
        activity.applyLayoutSettings(params)
    }
}

/** Runs its action once, when the transition ends or is cancelled. */
class TransitionEndListener(private val transition: Transition, private val action: Runnable) : Transition.TransitionListener {
    /**
     * The listener removes itself before running the action, so the action runs once per
     * registration even though cancel also leads here.
     */
    override fun onTransitionEnd(t: Transition) { transition.removeListener(this); action.run() }
    override fun onTransitionStart(t: Transition) {}
    override fun onTransitionCancel(t: Transition) = onTransitionEnd(t)
    override fun onTransitionPause(t: Transition) {}
    override fun onTransitionResume(t: Transition) {}
}

object BarStyler {
    /**
     * Raised means 4 dp of elevation converted to pixels, e.g. 12 px at density 3; otherwise the
     * bar is flat.
     */
    fun raise(bar: View, raised: Boolean) { bar.elevation = if (raised) 4 * bar.resources.displayMetrics.density else 0f }
    fun setToolbarLight(activity: AppCompatActivity, light: Boolean) {
        // true asks for dark status bar icons, which suit a light bar.
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }
}
