/*
 * Shows one album's photos, or the photos whose title matches a keyword, as a grid built from the
 * app's in-memory photo list. load filters that list by the kind of album requested, applies the
 * exclusion and type filters, and sorts by the configured field and order. It then converts each
 * photo to a MediaFile and passes the result to showItems, which carries flags over by id and
 * redraws. Taps and long presses record the tapped id and hand off to SelectionToggleLambda. The
 * options menu flags items, shares, moves or copies the flagged photos, and changes sort, filter
 * and column settings, saving the shared config before it reloads. Opening the viewer publishes
 * the current items as a one-section session; returned data marks the screen changed, and finish
 * reports that to the caller.
 */
package com.cytano.gallery.activity.photodetail

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import app.ui.binding.EmptyLayoutBinding
import com.cytano.gallery.activity.RecyclerViewForEmpty
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.api.LocalizedActivity
import app.album.api.MediaFile
import app.album.api.Photo
import app.album.api.Section
import app.config.AppConfig
import app.core.AppConstants
import app.file.FilePathUtils
import app.ui.binding.ToolbarRecycleviewLayoutBinding
import app.store.HiddenAlbums
import com.cytano.gallery.pagerview.IdSetFilter
import com.cytano.gallery.pagerview.VideoTypePredicate
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.cytano.gallery.MyApplication
import com.cytano.gallery.imageview.MySquareImageView
import com.cytano.gallery.pagerview.ViewPagerActivity
import com.cytano.gallery.preview.R
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** The photo to reselect after a dialog or a grid change: the last tapped one. */
fun pendingSelection(activity: PhotoListActivity): Long? = activity.selectedMediaId()

/** Album detail grid: the photos of one album (albumId) or of a name keyword (KEYWORD_KEY), sorted and filtered. */
class PhotoListActivity : LocalizedActivity() {
    companion object {
        const val SOURCE_SEARCH = 1
        /**
         * Sort field value for name order; every other field goes through the generic media
         * comparators.
         */
        const val SORT_NAME: Byte = 5
    }

    private lateinit var binding: ToolbarRecycleviewLayoutBinding
    private lateinit var layoutManager: GridLayoutManager
    // A getter, so each access reads the current shared timeline config; changes made here are
    // written back with AppConfig.save.
    private val config get() = AppConfig.config.timeLineConfig2
    private val adapter = GridAdapter()
    private var albumId = -1L
    private var keyword: String? = null
    // Set on every tap or long press and read back through selectedMediaId.
    private var pendingId: Long? = null
    private var loading = false
    // Turning refresh on through setRefreshEnabled reloads at once unless loading is set.
    private var refreshEnabled = true
    // Set when the viewer returns data; finish then reports RESULT_OK with a changed extra.
    private var changed = false
    private var items: MutableList<MediaFile> = mutableListOf()
    // Any result that carries an Intent counts as a change, whatever its result code, and triggers
    // a reload.
    private val viewer = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.data != null) { changed = true; load() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarRecycleviewLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.root.findViewById(R.id.my_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        albumId = intent.getLongExtra("albumId", -1L)
        keyword = intent.getStringExtra(AppConstants.KEYWORD_KEY)
        supportActionBar?.title = intent.getStringExtra("albumName") ?: keyword ?: ""
        // A configured span of 0 or less still gives one column.
        layoutManager = GridLayoutManager(this, config.spanCount.toInt().coerceAtLeast(1))
        val rv = binding.root.findViewById<RecyclerViewForEmpty>(R.id.recycle_view)
        val empty = EmptyLayoutBinding.inflate(layoutInflater).root
        empty.findViewById<TextView>(R.id.not_found).setText(R.string.nothing)
        empty.findViewById<View>(R.id.not_found_button).visibility = View.GONE
        rv.setEmptyView(empty)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        load()
    }

    override fun onResume() {
        super.onResume()
        // Drops photos deleted elsewhere while this screen was in the background.
        val kept = items.map(RemoveIfMissingAction).filter(PositiveDurationCheck)
        // showItems runs only when something was dropped, and it keeps the flags of the items that
        // survive.
        if (kept.size != items.size) showItems(kept)
    }

    fun load() {
        // The built-in albums (favourites, videos, recent) are the ids AlbumViewModel gives them.
        val source = MyApplication.app.photos.filter(
            when {
                // The keyword is lowercased for matching, and it takes precedence over any albumId
                // passed with it.
                keyword != null -> TitleContainsFilter(keyword!!.lowercase())
                albumId == AppConstants.markedAlbumId -> IdSetFilter(HiddenAlbums.ids)
                albumId == AppConstants.categoryAlbumId -> VideoTypePredicate
                // Every photo passes for the all-photos id; any other id keeps only that album's
                // photos through IdEqualsFilter.
                albumId == AppConstants.allAlbumId -> { _: Photo -> true }
                else -> IdEqualsFilter(albumId)
            }
        ).let { list ->
            if (keyword == null) list
            else list.filter(NotContainedFilter(AppConfig.config.albumConfig.excludAlbums.map { it.id }.toSet()))
        }.let { if (config.filterTypes.any { it.toInt() == 3 }) it.filter(TypeThreeFilter) else it }
        // By this point keyword searches have also lost photos from excluded albums, and
        // TypeThreeFilter has been applied when filterTypes holds 3; sortDesc picks the reverse
        // comparator below.
        val desc = config.descOrAsc == AppConstants.sortDesc
        // Name order sorts Photo objects with a collated comparator before conversion; other
        // fields convert first and sort the MediaFiles by the field, which the comparators receive
        // wrapped in a ByteRef.
        val files = if (config.sortField == SORT_NAME)
            source.sortedWith(if (desc) CollatedNameReverseComparator() else CollatedNameComparator()).map { toMediaFile(it) }
        else {
            val field = Ref.ByteRef().also { it.element = config.sortField }
            source.map { toMediaFile(it) }.sortedWith(if (desc) MediaSortReverseComparator(field) else MediaSortComparator(field))
        }
        showItems(files)
    }

    private fun showItems(list: List<MediaFile>) {
        // Built from the old items before they are replaced, so flags carry over to new items by
        // id. For example, select_all flags every item and then calls this with items, so the set
        // holds all ids and every flag stays true.
        val flagged = items.filter(SelectedFlagMapper).map(DurationMapper).toSet()
        items = list.toMutableList()
        // Any item whose id is not in that set has its flag cleared.
        items.forEach { it.isFlagged = it.id in flagged }
        adapter.notifyDataSetChanged()
        // Rebuilds the menu so share, move, copy and cancel follow whether anything is flagged.
        invalidateOptionsMenu()
    }

    // id carries the photo id and addTime the album id, as the viewer reads them.
    private fun toMediaFile(p: Photo) = MediaFile(
        p.uri.toString(), p.id, p.size, p.dateToken, p.dateModified, FilePathUtils.getMimeType(p.name),
        p.orientation, p.dateToken, p.albumId, p.mediaType, p.bitrate, p.originPath, p.currentPath, false, p.width, p.height
    )

    // Resolves flagged items back to Photo objects by id, skipping any no longer in the app's
    // photo list.
    fun selectedPhotos(): List<Photo> = items.filter(SelectedFlagMapper).mapNotNull { photoById(it.id) }
    private fun selecting() = items.any(SelectedFlagMapper)
    // Scans the whole library on each call.
    fun photoById(id: Long): Photo? = MyApplication.app.photos.find { it.id == id }
    fun selectedMediaId(): Long? = pendingId
    fun currentItems(): List<MediaFile> = items
    fun findItemById(id: Long): MediaFile? = items.find { it.id == id }
    fun setLoading(value: Boolean) { loading = value }
    // Turning refresh off only stores the flag; turning it on reloads immediately unless a load is
    // marked as running.
    fun setRefreshEnabled(value: Boolean) { refreshEnabled = value; if (value && !loading) load() }

    fun selectPhoto(photo: Photo?) {
        // A null photo or an id not in the grid gives -1, and the grid stays where it is.
        val pos = items.indexOfFirst { it.id == photo?.id }
        if (pos >= 0) layoutManager.scrollToPosition(pos)
    }

    fun applyItem(item: MediaFile?) {
        item ?: return
        // A null item is ignored; otherwise only that cell and the menu are refreshed.
        item.isFlagged = !item.isFlagged
        adapter.notifyItemChanged(items.indexOf(item))
        invalidateOptionsMenu()
    }

    /** Opens the viewer on the photo with this id, paging over the given items. */
    fun processMediaId(id: Long, target: PhotoListActivity, list: List<MediaFile>) {
        // Publishes the list as the app-wide session with one section titled like the toolbar;
        // imageId names the starting photo, and launching through viewer routes the result to the
        // reload callback.
        MyApplication.app.session = listOf(Section(0, supportActionBar?.title?.toString() ?: "").apply { items.addAll(list) })
        val intent = Intent(target, ViewPagerActivity::class.java)
        intent.putExtra("imageId", id)
        intent.putExtra(AppConstants.entranceKey, AppConstants.codeOne)
        viewer.launch(intent)
    }

    private fun onItemClick(item: MediaFile, longPress: Boolean) {
        pendingId = item.id
        // Passes true for a plain tap while nothing is flagged, and false for a long press or for
        // any tap during selection.
        SelectionToggleLambda(this, this)(!longPress && !selecting())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.photo_list_menu, menu)
        // The selection actions show only while at least one item is flagged.
        listOf(R.id.share, R.id.move, R.id.copy, R.id.cancelSelect).forEach { menu.findItem(it).isVisible = selecting() }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val photos = selectedPhotos()
        when (item.itemId) {
            android.R.id.home -> finish()
            // Passing the current list back through showItems applies the new flags and redraws
            // the grid and the menu.
            R.id.select_all -> { items.forEach { it.isFlagged = true }; showItems(items) }
            R.id.cancelSelect -> { items.forEach { it.isFlagged = false }; showItems(items) }
            R.id.share -> if (photos.isNotEmpty()) lifecycleScope.launch { ShareSelectedPhotosCoroutine(photos, this@PhotoListActivity)(this) }
            // Move and copy both set loading and turn refresh off before their action starts.
            R.id.move -> { setLoading(true); setRefreshEnabled(false); ShowPhotosAction(this, photos)() }
            R.id.copy -> { setLoading(true); setRefreshEnabled(false); MovePhotosAction(this, photos)() }
            R.id.sortName, R.id.sortDate, R.id.sortSize -> {
                // Name maps to SORT_NAME, size to sizeFour and date to offsetNone; the choice is
                // saved before the reload.
                config.sortField = when (item.itemId) { R.id.sortName -> SORT_NAME; R.id.sortSize -> AppConstants.sizeFour.toByte(); else -> AppConstants.offsetNone }
                AppConfig.save(); load()
            }
            R.id.sortOrder -> {
                // Toggles between sortDesc and sortAsc; any other stored value becomes sortDesc.
                config.descOrAsc = if (config.descOrAsc == AppConstants.sortDesc) AppConstants.sortAsc else AppConstants.sortDesc
                AppConfig.save(); load()
            }
            R.id.videoOnly -> {
                // Toggles between no type filter and [3]; any non-empty list is cleared, even one
                // without 3.
                config.filterTypes = if (config.filterTypes.isEmpty()) listOf(3) else emptyList()
                AppConfig.save(); load()
            }
            R.id.gridSelfChoose -> MaterialDialog(this).show {
                // Offers 1 to 8 columns; SpanPickListener gets the layout manager, the config and
                // this activity to apply the pick.
                listItems(items = (1..8).map { it.toString() }, selection = SpanPickListener(layoutManager, this@PhotoListActivity.config, this@PhotoListActivity))
            }
        }
        return true
    }

    override fun finish() {
        // Reports RESULT_OK only if the viewer returned data at least once; otherwise the result
        // stays as it was.
        if (changed) setResult(RESULT_OK, Intent().putExtra("changed", true))
        super.finish()
    }

    inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(MySquareImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView as ImageView
            // Flagged cells are drawn at half opacity, the only sign of selection in this grid.
            view.alpha = if (item.isFlagged) 0.5f else 1f
            Glide.with(view).load(android.net.Uri.parse(item.uri)).into(view)
            // The listeners capture the bound item rather than its position, so a tap acts on that
            // MediaFile until the cell is bound again.
            view.setOnClickListener { onItemClick(item, false) }
            view.setOnLongClickListener { onItemClick(item, true); true }
        }
    }
}
