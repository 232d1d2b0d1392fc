/*
 * Finds photos with identical content and lets the user delete the extra copies. Items with media
 * type 3 are left out, and only files that share a byte length with another file are hashed (MD5)
 * on IO, while a dialog shows progress. Files whose hashes match are listed in a sectioned grid,
 * with a header over each group. ScanTracker keeps one process-wide ScanState: the Start listener
 * records the running job in it, and Cancel emits an event that cancels that job. Selection lives
 * in each DedupItem's selected flag; the adapter, the toolbar menu and the delete action read and
 * change it.
 */
package k3.activity.deduplication

import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.move.AlbumHelper
import app.ui.binding.EmptyLayoutBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.preview.R
import java.io.File
import java.security.MessageDigest
import k3.activity.recyclebin.SelectionBars
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One file in a duplicate group. The class does not override equals, so removeAll in the delete
 * action matches items by identity.
 */
class DedupItem(@JvmField val id: Long, @JvmField val uri: Uri, @JvmField val path: String, @JvmField val size: Long) {
    @JvmField var selected = false
}
/**
 * hash is the lowercase MD5 hex shared by every item in data. data is mutable because the delete
 * action removes items from it in place.
 */
class DedupGroup(@JvmField val hash: String, @JvmField val data: MutableList<DedupItem>)

interface ActivityCallbacks {
    fun initViews()
    fun getOwnerActivity(): AppCompatActivity
    fun isEditable(): Boolean
    fun updateToolbar(selectionMode: Boolean)
    fun onSelected(data: Any?)
    fun onLongPressed(position: Int)
    fun notifyItemChanged(position: Int)
    fun notifyDataChanged()
    fun notifyRangeChanged(offsetStart: Int, itemCount: Int)
    fun onResult(id: Long, value: String)
}

enum class ScanStatus { NONE, RUNNING, DONE }
class ScanEvent(@JvmField val message: String, @JvmField val error: Throwable?) {
    companion object { @JvmStatic fun create(message: String, error: Throwable?) = ScanEvent(message, error) }
}
/** One running scan; an event from outside (the user leaving) cancels it. */
class ScanSession(@JvmField val job: Job) {
    @JvmField var lastEvent: ScanEvent? = null
    /**
     * Cancellation is cooperative: the scan stops at its next isActive check or at its next
     * withContext call.
     */
    fun emit(event: ScanEvent) { lastEvent = event; job.cancel() }
}
/**
 * status moves from NONE to RUNNING when a scan starts and to DONE when one completes.
 * activeSession is set only while a scan job exists.
 */
class ScanState { @JvmField var activeSession: ScanSession? = null; @JvmField val status = MutableStateFlow(ScanStatus.NONE) }
object ScanTracker { @JvmField val state = ScanState() }

/** Keeps the oldest copy (smallest id) first in its group. */
object DedupFilter : Comparator<DedupItem> { override fun compare(a: DedupItem, b: DedupItem) = a.id.compareTo(b.id) }

/** Duplicate groups: a header per group over its copies; with autoSelect every copy but the first is selected. */
class DedupAdapter(private val host: PhotoDeduplicationActivity) : sectioned.PhotoTileSectionAdapter() {
    /**
     * When true, setData recomputes the selection of every group it is given.
     */
    @JvmField var autoSelect = false
    private var data: List<DedupGroup> = emptyList()
    fun groups(): List<DedupGroup> = data
    /**
     * Worked example: 3 groups of 2, 3 and 4 copies give a group count of 3 and 1+2+3 = 6
     * removable copies. An empty list gives "".
     */
    fun summary(): String = if (data.isEmpty()) "" else host.getString(R.string.dedup_summary, data.size, data.sumOf { it.data.size - 1 })
    fun setData(list: List<DedupGroup>, notify: Boolean) {
        data = list
        // The first copy of each group is cleared as well, so a manual selection of it is lost.
        // When autoSelect is off, the existing flags are kept as they are.
        if (autoSelect) list.forEach { g -> g.data.forEachIndexed { i, it -> it.selected = i > 0 } }
        if (notify) notifyDataSetChanged()
    }
    /**
     * Maps a flat adapter position to a group and an index through the base class's section
     * tables. Only the item listeners call it, so it always receives item positions.
     */
    fun itemAt(p: Int) = data[sectionForPosition[p]].data[positionWithinSection[p]]

    override fun getSectionCount() = data.size
    override fun getItemCountForSection(section: Int) = data[section].data.size
    /**
     * Every group has a header. The span lookup in InflateCallback widens headers to the full row.
     */
    override fun hasHeaderInSection(section: Int) = true
    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder, section: Int, position: Int) {
        // Shows the first copy's file name and the group size, for example "IMG_1.jpg ×3".
        holder.itemView.findViewById<TextView>(R.id.title).text = File(data[section].data[0].path).name + " ×" + data[section].data.size
    }
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, section: Int, index: Int, position: Int) {
        val item = data[section].data[index]
        val image = holder.itemView.findViewById<ImageView>(R.id.p1image)
        Glide.with(image).load(item.uri).centerCrop().into(image)
        // The badge is always hidden, because the scan has already dropped media type 3.
        holder.itemView.findViewById<View>(R.id.video_sign).visibility = View.GONE
        holder.itemView.findViewById<CheckBox>(R.id.iv_select).apply { visibility = View.VISIBLE; isChecked = item.selected }
        holder.itemView.setOnClickListener {
            // The position is read at click time because the holder may have been rebound or moved
            // since binding. A negative value means the item is gone.
            val pos = holder.bindingAdapterPosition
            if (pos < 0) return@setOnClickListener
            itemAt(pos).selected = !itemAt(pos).selected
            host.notifyItemChanged(pos)
            // The toolbar's selection mode follows whether any item is still selected after the
            // toggle.
            host.updateToolbar(host.getSelectedItems(host.recyclerView!!).isNotEmpty())
        }
        holder.itemView.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            // A long press only ever selects an item; it never deselects one. The position is then
            // passed to the host.
            if (pos >= 0) { itemAt(pos).selected = true; host.notifyItemChanged(pos); host.onLongPressed(pos) }
            true
        }
    }
}

/** Screen set-up after the layout is in place: toolbar and its menu, the grid, the selection bar, then the scan dialog. */
class InflateCallback(private val a: PhotoDeduplicationActivity) {
    fun onInflateFinished(root: View) {
        val toolbar = root.findViewById<Toolbar>(R.id.my_toolbar)
        a.toolbar = toolbar
        a.setSupportActionBar(toolbar)
        a.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { a.onBackPressed() }
        toolbar.setOnMenuItemClickListener { onMenu(it) }
        val rv = root.findViewById<RecyclerViewForEmpty>(R.id.recycler)
        a.recyclerView = rv
        val empty = EmptyLayoutBinding.inflate(a.layoutInflater).root
        empty.findViewById<TextView>(R.id.not_found).setText(R.string.nothing)
        empty.findViewById<View>(R.id.not_found_button).visibility = View.GONE
        rv.setEmptyView(empty)
        val adapter = DedupAdapter(a)
        rv.adapter = adapter
        // Three columns. Headers span all 3, so each group starts on a new row.
        rv.layoutManager = GridLayoutManager(a, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (adapter.isSectionHeaderPosition(position)) 3 else 1
            }
        }
        // The bar's auto_select and delete buttons trigger the toolbar menu items with the same
        // ids, so they end up in onMenu.
        a.selectionHelper = SelectionBars.attach(a.findViewById(android.R.id.content), toolbar, intArrayOf(R.id.auto_select, R.id.delete), true)
        a.updateToolbar(false)
        // The scan dialog opens as soon as the screen is set up.
        a.showScanDialog()
    }

    private fun onMenu(item: MenuItem): Boolean {
        // Returns false if the grid has not been set yet.
        val rv = a.recyclerView ?: return false
        val adapter = rv.adapter as DedupAdapter
        when (item.itemId) {
            R.id.scan_photos -> a.showScanDialog()
            // Resubmits the current groups with true.
            R.id.auto_select -> a.submitItems(adapter.groups(), true)
            R.id.delete -> {
                val selected = a.getSelectedItems(rv)
                // The block is handed to AlbumHelper, and the in-memory lists are changed only
                // inside it.
                AlbumHelper.deletePhotosFromStorage(a, true, selected.map { it.uri }) {
                    selected.forEach { MyApplication.app.removePhotoById(it.id) }
                    // The selected items are removed from their groups, and then any group left
                    // with one copy or none is dropped, since it no longer holds duplicates.
                    adapter.groups().forEach { g -> g.data.removeAll(selected.toSet()) }
                    // Because setData runs again, an active autoSelect reselects the copies that
                    // remain.
                    adapter.setData(adapter.groups().filter { it.data.size > 1 }, true)
                    a.changed = true
                    a.updateToolbar(false)
                }
            }
            else -> return a.onOptionsItemSelected(item)
        }
        return true
    }
}

/** "Start": hashes the library's photos of equal size (MD5) on IO, showing progress, and lists the groups of equal content. */
class IndexedListener(private val a: PhotoDeduplicationActivity, private val case: Int) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Disabling the button keeps Start from launching a second scan while one is running.
        a.positiveButton?.isEnabled = false
        val state = ScanTracker.state
        // lifecycleScope runs on the main thread and cancels the scan when the activity is
        // destroyed. The job is recorded in the state only after launch returns.
        val job = a.lifecycleScope.launch {
            state.status.value = ScanStatus.RUNNING
            val photos = MyApplication.app.photos.filter { it.mediaType.toInt() != 3 }
            // Size prefilter: only files of equal length can be identical. For lengths 10, 10 and
            // 20, only the two 10-byte files are hashed. File.length gives 0 for a missing file,
            // so missing files group together.
            val candidates = photos.groupBy { File(it.currentPath).length() }.values.filter { it.size > 1 }.flatten()
            val groups = withContext(Dispatchers.IO) {
                candidates.mapIndexedNotNull { i, p ->
                    if (!isActive) return@withContext emptyList<DedupGroup>()
                    // Each file switches to Main to update the bar, the path and an "i/n" counter,
                    // for example "3/40".
                    withContext(Dispatchers.Main) {
                        a.progressBar?.apply { max = candidates.size; progress = i + 1 }
                        a.currentFileText?.text = p.currentPath
                        a.statusText?.text = "${i + 1}/${candidates.size}"
                    }
                    // When md5 returns null the file is dropped by mapIndexedNotNull. The length
                    // is read again for the item.
                    md5(File(p.currentPath))?.let { it to DedupItem(p.id, p.uri, p.currentPath, File(p.currentPath).length()) }
                }.groupBy({ it.first }, { it.second }).filter { it.value.size > 1 }.map { DedupGroup(it.key, it.value.toMutableList()) }
            }
            // Reached only when the scan finishes. It clears the session, marks DONE, closes the
            // dialog and shows the groups without auto-selection.
            state.activeSession = null
            state.status.value = ScanStatus.DONE
            dialog.dismiss()
            a.submitItems(groups, false)
        }
        state.activeSession = ScanSession(job)
    }

    /**
     * Any exception while opening or reading the file gives null. The file is streamed in 64 KiB
     * chunks, and each digest byte becomes two lowercase hex digits, 32 characters in all.
     */
    private fun md5(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { s -> val buf = ByteArray(64 * 1024); while (true) { val n = s.read(buf); if (n < 0) break; digest.update(buf, 0, n) } }
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()
}

/** "Cancel": stops a running scan and closes the dialog. */
class SpeechHandler(private val case: Int, private val a: PhotoDeduplicationActivity, private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(d: MaterialDialog) {
        // With no scan running, this only closes the dialog. Clearing the session afterwards makes
        // a later cancel do nothing.
        ScanTracker.state.activeSession?.emit(ScanEvent.create(a.getString(android.R.string.cancel), null))
        ScanTracker.state.activeSession = null
        dialog.dismiss()
    }
}
