/*
 * Shows one private album as a sectioned photo grid, and lets the user select, delete, move out,
 * share, filter, sort, group and resize the grid. The album name is the parent folder's name of
 * the path passed in the intent, and loadPhotos rebuilds the sections from PrivacyMediaStore using
 * the filter, group and sort settings in AppConfig. Every change to those settings is saved and
 * then fed back through setPhotos(loadPhotos()). Selection state lives in each item's isFlagged
 * flag. setLoading(true/false) switches the toolbar between selection actions and browsing
 * actions. The changed flag travels back to the caller when the screen closes through
 * onBackPressed.
 */
package com.cytano.gallery.activity.privacy

import app.album2.PhotoHolder
import app.album2.PhotoAlbumAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.api.LocalizedActivity
import app.album.api.MediaFile
import app.album.api.PaddingInsetsListener
import app.album.api.Photo
import app.album.api.Section
import app.album.api.ViewHost
import app.ui.binding.EmptyLayoutBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity
import com.cytano.gallery.preview.R
import app.config.AppConfig
import config.SectionKey
import app.config.FastScrollerHelper
import app.core.AppConstants
import app.file.FilePathUtils
import layout.SectionSpanSizeLookup
import app.album.move.AlbumHelper
import app.album.move.ToolbarHelper
import app.album.move.bindDismissToLifecycle
import app.album.move.showPhotoSortDialog
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import share.ShareHelper
import app.backup.PrivacyMediaStore
import com.blankj.utilcode.util.SizeUtils
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the ViewHost for PhotoAlbumAdapter, so the adapter calls back into setSelectedPosition,
 * showData, showLoading and setLoading as the user taps items.
 */
class PrivacyPhotoListActivity : LocalizedActivity(), ViewHost {
    private var recyclerView: RecyclerViewForEmpty? = null
    private var toolbar: Toolbar? = null
    /**
     * Registered in onCreate; opens the viewer, and its result goes to onResultReceived.
     */
    private var launcher: ActivityResultLauncher<Intent>?=null
    /**
     * Album size recorded in onPause and compared in onResume to decide whether to reload.
     */
    private var lastCount: Int = 0
    /**
     * Becomes true after a delete, a move out or a viewer edit, and is handed back to the caller
     * as the "changed" extra in onBackPressed.
     */
    var changed: Boolean = false
    /**
     * File path from the intent; the name of its parent folder is both the album key for
     * PrivacyMediaStore and the toolbar title.
     */
    private var path: String?=null
    // Set when paused so that onResume reloads only if the album size changed meanwhile
    private val isResumedFlag= AtomicBoolean(false)

    /**
     * Clears every flag, then setLoading(false) restores the browsing menu and title, and
     * showLoading redraws all cells so the check marks disappear.
     */
    private fun clearSelection(view: RecyclerView?) {
        val adapter = view?.adapter as PhotoAlbumAdapter
        for (section in adapter.sections) {
            for (item in section.items) {
                if (item.isFlagged) {
                    item.isFlagged = false
                }
            }
        }
        setLoading(false)
        showLoading()
    }

    /**
     * Total items across all sections; used as the denominator in the "selected (n/total)" title.
     */
    private fun countPhotos(view: RecyclerView?): Int {
        var count: Int = 0
        val adapter = view?.adapter as PhotoAlbumAdapter
        for (section in adapter.sections) {
            count += section.items.size
        }
        return count
    }


    /**
     * Collects the flagged items in section order; an empty result means no selection is active.
     */
    private fun selectedPhotos(view: RecyclerView?): List<MediaFile> {
        val adapter = view?.adapter as PhotoAlbumAdapter
        val list = adapter.sections.flatMap { it.items }.filter {
            it.isFlagged
        }
        return list
    }


    /**
     * Assigned in onCreateOptionsMenu, so setLoading must not run before the menu exists.
     */
    lateinit var shareMenuItem: MenuItem


    /**
     * Menu items cached in onCreateOptionsMenu; they stay null until then, so setLoading uses safe
     * calls on them.
     */
    private var selectAllItem: MenuItem?=null
    private var unSelectAllItem: MenuItem?=null
    private var sortItem: MenuItem?=null
    private var filterItem: MenuItem?=null
    private var albumSortItem: MenuItem?=null
    private var deleteItem: MenuItem?=null
    private var gridCountItem: MenuItem?=null
    private var groupItem: MenuItem?=null
    private var moveOutItem: MenuItem?=null
    private var cancelSelectItem: MenuItem?=null

    /**
     * Handles every toolbar menu action; returns true for all ids, including ones not matched
     * here.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        val view = recyclerView
        when (item.itemId) {
            R.id.delete -> {
                if (view != null) {
                    // The selection is taken before the dialog opens, so the list deleted is the
                    // one the user saw when pressing delete.
                    val list = selectedPhotos(view)
                    AlbumHelper.showConfirmDeleteDialog(this) {
                        changed = true
                        val pathList = list.map { it.currentPath }
                        // Removes the entries from the private store, then leaves selection mode
                        // and rebuilds the sections from the store.
                        PrivacyMediaStore.removeSelectedMedia(pathList)
                        setLoading(false)
                        setPhotos(loadPhotos())
                    }
                }
            }

            // Inverts each item's flag rather than clearing it. If any item was unflagged
            // beforehand, at least one is flagged now, so selection mode stays on; if all 10 were
            // flagged, all 10 become unflagged and the selection menu hides.
            R.id.unSelectAll -> {
                if (view != null) {
                    var unSelectedExists: Boolean = false
                    val adapter = view.adapter as PhotoAlbumAdapter
                    for (section in adapter.sections) {
                        for (item in section.items) {
                            if (!item.isFlagged) {
                                unSelectedExists = true
                            }
                            item.isFlagged = !item.isFlagged
                        }
                    }
                    setLoading(unSelectedExists)
                    showLoading()
                }
            }

            // Flags every item in every section and keeps the selection toolbar showing.
            R.id.select_all -> {
                if (view != null) {
                    val adapter = view.adapter as PhotoAlbumAdapter
                    for (section in adapter.sections) {
                        for (item in section.items) {
                            item.isFlagged = true
                        }
                    }
                    showLoading()
                    setLoading(true)
                }
            }

            // Passes the selected paths to the copy dialog; on completion the grid reloads, so
            // items that left the store drop out.
            R.id.move_out_privacy_album -> {
                if (view != null) {
                    val photos = selectedPhotos(view)
                    val pathList = photos.map { it.currentPath }
                    AlbumHelper.showCopyToAlbumDialog(this, pathList.toMutableList()) {
                        changed = true
                        setLoading(false)
                        setPhotos(loadPhotos())

                    }

                }
            }
            R.id.cancelSelect -> {
                if (view != null) {
                    // Only clears when something is selected, so an empty selection leaves the
                    // menu untouched.
                    if (selectedPhotos(view).size > 0) {
                        clearSelection(view)
                    }

                }
            }


            // Multi-choice file type filter. noAutoDismiss is set, so each button dismisses the
            // dialog itself.
            R.id.fileTypeFilter -> {
                val builder = MaterialDialog(this)
                builder.title(R.string.file_filter)
                builder.noAutoDismiss()
                val privacyAlbumConfig = AppConfig.config.privacyAlbumPhotoConfig
                // An empty filter list is treated as all four types, so the dialog opens with
                // every box ticked.
                if (privacyAlbumConfig.filterTypes.size==0){
                    privacyAlbumConfig.filterTypes= listOf(0, 1, 2, 3)
                }
                // Tracks the boxes live, because waitForPositiveButton is false; the value is only
                // saved when confirm is pressed.
                var selectedIndexes =
                    privacyAlbumConfig.filterTypes.map { it.toInt() }.toIntArray()
                builder.listItemsMultiChoice(
                    R.array.fileFilterArray,
                    initialSelection = privacyAlbumConfig.filterTypes.map { it.toInt() }.toIntArray(),
                    waitForPositiveButton = false
                ) { _, newIndexes, _ ->
                    selectedIndexes = newIndexes
                }
                // Restores all four types without regard to the ticks, then saves and reloads.
                builder.neutralButton(R.string.select_all) {dialog ->
                    dialog.dismiss()
                    AppConfig.config.privacyAlbumPhotoConfig.filterTypes = listOf(0, 1, 2, 3)
                    AppConfig.save()
                    val list = loadPhotos()
                    setPhotos(list)
                }
                builder.negativeButton(R.string.cancel) { dialog ->
                    dialog.dismiss()
                }
                // Saves the ticked indexes. Ticking all four, or none, makes loadPhotos skip
                // filtering.
                builder.positiveButton(R.string.confirm) { dialog ->
                    dialog.dismiss()
                    AppConfig.config.privacyAlbumPhotoConfig.filterTypes = selectedIndexes.toList()
                    AppConfig.save()
                    val list = loadPhotos()
                    setPhotos(list)
                }
                builder.bindDismissToLifecycle(this)
                builder.show()
            }


            R.id.photoSort -> {
                // The sort dialog updates the settings itself; this callback only reloads the grid
                // with them.
                showPhotoSortDialog(this) {
                    val list = loadPhotos()
                    setPhotos(list)
                }
            }

            // Each grouping option goes through changeGroup, which reloads only when the value
            // actually changes.
            R.id.photoGroupByYear -> {
                changeGroup(AppConstants.groupByYear)
            }

            R.id.photoGroupByHour -> {
                changeGroup(AppConstants.groupByHour)
            }

            R.id.photoGroupByMinute -> {
                changeGroup(AppConstants.groupByMinute)
            }

            R.id.photoGroupByDay -> {
                changeGroup(AppConstants.groupByDay)
            }

            R.id.photoGroupByMonth -> {
                changeGroup(AppConstants.groupByMonth)
            }

            // Adds one column, up to 8. The count is saved even at the cap, and the grid reloads
            // so section headers get their span sizes again.
            R.id.gridadd -> {
                if (view != null) {
                    val layoutManager = view.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount < 8) {
                        layoutManager.spanCount = layoutManager.spanCount + 1
                    }
                    AppConfig.config.privacyAlbumPhotoConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    setPhotos(loadPhotos())
                }
            }

            // Removes one column, down to 1, then saves and reloads in the same way as gridadd.
            R.id.gridreduce -> {
                if (view != null) {
                    val layoutManager = view.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount > 1) {
                        layoutManager.spanCount = layoutManager.spanCount - 1
                    }
                    AppConfig.config.privacyAlbumPhotoConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    setPhotos(loadPhotos())
                }
            }

            // Single-choice dialog whose list index is the column count minus one: with 3 columns,
            // index 2 starts checked, and picking index 4 sets 5 columns.
            R.id.gridSelfChoose -> {
                if (view != null) {
                    val builder = MaterialDialog(this)
                    builder.title(R.string.grid_count)
                    val layoutManager = view.layoutManager as GridLayoutManager
                    builder.noAutoDismiss()
                    builder.listItemsSingleChoice(
                        R.array.gridCountArray,
                        initialSelection = layoutManager.spanCount - 1
                    ) { _, which, _ ->
                        layoutManager.spanCount = which + 1
                        AppConfig.config.privacyAlbumPhotoConfig.spanCount = layoutManager.spanCount.toByte()
                        AppConfig.save()
                        setPhotos(loadPhotos())
                    }
                    builder.positiveButton {
                        builder.dismiss()
                    }
                    builder.negativeButton {
                        builder.dismiss()
                    }
                    builder.bindDismissToLifecycle(this)
                    builder.show()
                }
            }

            // Turns the selected paths into shareable URIs; when nothing is selected it returns
            // without starting anything.
            R.id.share -> {
                if (view != null) {
                    val photos = selectedPhotos(view)
                    val list = photos.map {
                        UriUtils.file2Uri(
                            File(

                                it.currentPath
                            )
                        )
                    }
                    if (list.isEmpty()) {
                        return true
                    }
                    // The MIME type is read from the first selected file only and used for the
                    // whole batch, on the IO dispatcher.
                    MainScope().launch(Dispatchers.IO) {
                        val mimeType = FilePathUtils.getMimeType(
                            photos[0].currentPath
                        )
                        ShareHelper.share(
                            list,
                            mimeType,
                            this@PrivacyPhotoListActivity
                        )
                    }
                }
            }
        }
        return true
    }

    /**
     * Saves and reloads only if the grouping differs, so choosing the current option does nothing.
     */
    private fun changeGroup(group: Byte) {
        val privacyAlbumConfig = AppConfig.config.privacyAlbumPhotoConfig
        if (privacyAlbumConfig.group != group) {
            privacyAlbumConfig.group = group
            AppConfig.save()
            setPhotos(loadPhotos())
        }
    }

    /**
     * Called when the viewer returns. A true "changed" extra marks this screen as changed and
     * replaces the sections with a fresh load; a missing or false extra leaves both as they are.
     */
    private fun onResultReceived(result: ActivityResult) {
        val data = result.data
        if (data != null) {
            val editMode = data.getBooleanExtra("changed", false)
            if (editMode) {
                changed = editMode
            }
            if (editMode) {
                val view = recyclerView
                if (view != null) {
                    val adapter = view.adapter as PhotoAlbumAdapter
                    adapter.setSections(loadPhotos())
                }
                changed = editMode
            }
        }
    }


    /**
     * Toolbar navigation goes through onBackPressed, so it first clears any selection before
     * leaving.
     */
    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    /**
     * The home item closes the screen at once with finish, without the result that onBackPressed
     * sets.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ticks exactly the grouping option matching the saved group and unticks the other four.
     */
    private fun updateGroupMenu(menu: Menu) {
        val privacyAlbumConfig =
            AppConfig.config.privacyAlbumPhotoConfig
        menu.findItem(R.id.photoGroupByYear).setChecked(privacyAlbumConfig.group == AppConstants.groupByYear)
        menu.findItem(R.id.photoGroupByMonth).setChecked(privacyAlbumConfig.group == AppConstants.groupByMonth)
        menu.findItem(R.id.photoGroupByDay).setChecked(privacyAlbumConfig.group == AppConstants.groupByDay)
        menu.findItem(R.id.photoGroupByHour).setChecked(privacyAlbumConfig.group == AppConstants.groupByHour)
        menu.findItem(R.id.photoGroupByMinute).setChecked(privacyAlbumConfig.group == AppConstants.groupByMinute)
    }

    /**
     * Runs before each menu display, so the ticks follow groupings changed since the menu was
     * created.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            updateGroupMenu(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Caches the items that setLoading shows and hides. Share starts hidden because the screen
     * opens in browsing mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.privacy_photo_list_menu, menu)
        shareMenuItem = menu.findItem(R.id.share)
        sortItem = menu.findItem(R.id.photoSort)
        filterItem = menu.findItem(R.id.fileTypeFilter)
        albumSortItem = menu.findItem(R.id.albumSort)
        selectAllItem = menu.findItem(R.id.select_all)
        unSelectAllItem = menu.findItem(R.id.unSelectAll)
        deleteItem = menu.findItem(R.id.delete)
        gridCountItem = menu.findItem(R.id.photoGridCount)
        groupItem=menu.findItem(R.id.photoGroup)
        moveOutItem=menu.findItem(R.id.move_out_privacy_album)
        cancelSelectItem=menu.findItem(R.id.cancelSelect)
        updateGroupMenu(menu)
        shareMenuItem.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Sets the title to the album folder name and the subtitle to counts split by mediaType: items
     * with mediaType 1 count as photos, all others as videos.
     */
    private fun updateTitle() {
        toolbar?.setTitle(
            FilePathUtils.getFileName(
                FilePathUtils.getParentPath(path!!)
            )
        )
        val recyclerView1 = recyclerView!!
        val adapter = recyclerView1.adapter as PhotoAlbumAdapter
        var photoCount = 0
        var videoCount = 0L
        for (section in adapter.sections) {
            for (item in section.items) {
                if (item.mediaType.toInt() == 1) {
                    photoCount++
                } else {
                    videoCount++
                }
            }
        }
        val builder = StringBuilder()
        // Parts with a zero count are left out, and the separator appears only when both are
        // present: 5 photos and 2 videos give "5" + count_photo + " 、" + "2" + count_video.
        if (photoCount > 0) {
            builder.append(photoCount.toString() + ContextCompat.getString(this, R.string.count_photo))
        }
        if (videoCount > 0) {
            if (builder.isNotEmpty()) {
                builder.append(" 、")
            }
            builder.append(videoCount.toString() + ContextCompat.getString(this, R.string.count_video))
        }
        toolbar?.setSubtitle(builder.toString())
    }

    /**
     * Builds the adapter from a fresh load, then attaches a grid layout whose column count comes
     * from the saved config.
     */
    protected fun setupRecycler(activity: ViewHost) {
        val list = loadPhotos()
        val adapter = PhotoAlbumAdapter(activity)
        adapter.sections.addAll(list)
        recyclerView!!.adapter = adapter
        recyclerView?.setHasFixedSize(true)
        val config = AppConfig.config.privacyAlbumPhotoConfig
        if (config.spanCount == 4.toByte()) {
            config.spanCount = 4
            AppConfig.save()
        }
        var cnt = AppConfig.config.privacyAlbumPhotoConfig.spanCount
        // A stored count of 0 means no value was saved yet, so the grid opens with 3 columns.
        if (cnt == 0.toByte()) {
            cnt = 3
        }
        val gridLayoutManager = GridLayoutManager(this, cnt.toInt())
        // Lets the lookup size each position according to the adapter's sections, so headers and
        // items can take different span widths.
        gridLayoutManager.spanSizeLookup=SectionSpanSizeLookup(adapter,gridLayoutManager)
        recyclerView!!.layoutManager = gridLayoutManager
        // Release Glide requests of recycled thumbnails
        recyclerView?.addRecyclerListener { holder ->
            if (holder is PhotoHolder) {
                try {
                    Glide.with(this).clear(holder.imageView)
                } catch (e: Exception) {
                    println(e)
                }
            }
        }
        updateTitle()
    }


    /**
     * The result launcher is registered here, before the activity starts, as the Activity Result
     * API requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_detail)
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {

            onResultReceived(it)
        }

        // Read before any title or load, because updateTitle and loadPhotos use it.
        path = intent.getStringExtra(AppConstants.filePathKey)

        toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle(
            FilePathUtils.getFileName(
                FilePathUtils.getParentPath(path!!)
            )
        )
        toolbar?.setNavigationOnClickListener(this::onBackClicked)
        ToolbarHelper.apply(this, toolbar!!)

        val recyclerView: RecyclerViewForEmpty = findViewById<RecyclerViewForEmpty>(R.id.recycler)
        this.recyclerView = recyclerView
        // Inflates the shown view for an empty album, with the "nothing" text and its button
        // hidden.
        val emptyBinding = EmptyLayoutBinding.inflate(
            layoutInflater
        )
        val root = emptyBinding.root
        recyclerView.setEmptyView(root)
        root.findViewById<TextView>(R.id.not_found).setText(R.string.nothing)
        root.findViewById<Button>(R.id.not_found_button).setVisibility(View.GONE)
        recyclerView.adapter?.setHasStableIds(true)

        // Attaches a fast scroller, and pads the list through the window insets listener.
        recyclerView.let {
            val fastScroller = FastScrollerHelper.create(it)
            val listener = PaddingInsetsListener(it, fastScroller)
            it.setOnApplyWindowInsetsListener(listener)
        }

        // Must run after recyclerView is assigned and before the preloader, which casts its
        // adapter.
        setupRecycler(this)

        // Preload thumbnails ahead of scrolling
        recyclerView.let {
            // Preloads 20 items ahead at a fixed 128dp square, which takes effect when the
            // adapter's preload requests use that size.
            val size = FixedPreloadSizeProvider<Any>(
                SizeUtils.dp2px(128.0f),
                SizeUtils.dp2px(128.0f)
            )
            val adapter= recyclerView.adapter as PhotoAlbumAdapter
            val preloader = RecyclerViewPreloader(this, adapter, size, 20)
            it.addOnScrollListener(preloader)
        }
        // Sends toolbar menu clicks to onMenuItemClick.
        toolbar?.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener onMenuItemClick(it)
        }
    }

    /**
     * Called by the adapter after a flag toggle, to redraw just that cell.
     */
    override fun setSelectedPosition(position: Int) {
        val photoAdapter = recyclerView?.adapter as PhotoAlbumAdapter
        photoAdapter.notifyItemChanged(position)
    }

    override fun getHostActivity(): AppCompatActivity {
        return this
    }

    /**
     * Despite its name, it only redraws the whole grid; the selection code calls it after changing
     * flags in bulk.
     */
    override fun showLoading() {
        val view = recyclerView
        if (view != null) {
            val photoAdapter = view.adapter as PhotoAlbumAdapter
            photoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Item taps arrive here as untyped data, cast to MediaFile.
     */
    override fun showData(data: Any) {
        openPhoto(data as MediaFile)
    }

    /**
     * Opens the viewer through the launcher, so the viewer's result comes back to
     * onResultReceived.
     */
    fun openPhoto(mediaFile: MediaFile) {
        val intent=Intent(this, PrivacyPhotoViewPagerActivity::class.java)
        intent.putExtra(AppConstants.filePathKey, mediaFile.currentPath)
        launcher?.launch(intent)
    }



    /**
     * true switches to selection mode: selection and share actions are shown, and grid, group,
     * sort and filter are hidden. false reverses each of these and restores the album title.
     */
    override fun setLoading(loading: Boolean) {
        unSelectAllItem?.setVisible(loading)
        selectAllItem?.setVisible(loading)
        cancelSelectItem?.setVisible(loading)
        deleteItem?.setVisible(loading)
        moveOutItem?.setVisible(loading)
        if (loading) {
            shareMenuItem.isVisible = true
            if (toolbar != null) {
                toolbar?.setTitle("")
                val view = recyclerView
                if (view != null) {
                    // With 3 of 20 selected, the title becomes the "selected" text followed by
                    // "(3/20)". With none selected, updateTitle restores the album name.
                    val selectedPhotos = selectedPhotos(view)
                    if (selectedPhotos.size > 0) {
                        val builder = resources.getText(R.string.selected)
                        val selectedSize = selectedPhotos.size
                        val photoCount = countPhotos(view)
                        toolbar?.setTitle(builder.toString() +"("+ selectedSize+"/"+(photoCount)+")")
                    }else {
                        updateTitle()
                    }
                }
            }

            gridCountItem?.isVisible=false
            groupItem?.isVisible=false
            sortItem?.isVisible=false
            filterItem?.isVisible=false
        } else {
            shareMenuItem.isVisible = false
            gridCountItem?.isVisible=true
            sortItem?.isVisible=true
            groupItem?.isVisible=true
            filterItem?.isVisible=true
            if (toolbar != null) {
                updateTitle()
            }
        }
    }

    /**
     * Ignores both arguments and redraws the whole grid.
     */
    override fun updateProgress(progress: Int, max: Int) {
        val photoAdapter = recyclerView?.adapter as PhotoAlbumAdapter
        photoAdapter.notifyDataSetChanged()
    }

    /**
     * The first back press with a selection only clears it. Without one, the changed flag is
     * written into this activity's own intent and returned as RESULT_OK.
     */
    override fun onBackPressed() {
        val view = recyclerView
        if (view != null) {

            if (selectedPhotos(view).size > 0) {
                clearSelection(view)
            }else {
                intent.putExtra("changed", changed)
                setResult(RESULT_OK, intent)
                finish()
                super.onBackPressed()
            }
        }

    }

    /**
     * Records the album size and sets the flag, so only an onResume that follows a pause does the
     * size check.
     */
    override fun onPause() {
        super.onPause()
        isResumedFlag.set(true)
        val currentCount = PrivacyMediaStore.getAlbumMedias(
            FilePathUtils.getFileName(FilePathUtils.getParentPath(path ?: ""))
        ).size
        lastCount = currentCount
    }

    override fun onResume() {
        super.onResume()
        // compareAndSet clears the flag, so the first onResume after onCreate, with the flag still
        // false, does not reload what setupRecycler just loaded.
        if (isResumedFlag.compareAndSet(true, false)) {
            val currentCount = PrivacyMediaStore.getAlbumMedias(
                FilePathUtils.getFileName(FilePathUtils.getParentPath(path ?: ""))
            ).size
            // Reloads only when the count changed while the screen was paused; edits that keep the
            // count the same are not picked up here.
            if (lastCount != currentCount) {
                lastCount = currentCount
                setPhotos(loadPhotos())
            }
        }
    }

    /**
     * Builds the sections in four steps: store entries become Photo objects, the file type filter
     * is applied, items are keyed by the group's date pattern, and sections and their items are
     * sorted. Any exception is printed and yields an empty list.
     */
    fun loadPhotos(): List<Section> {
        try {

            val list = PrivacyMediaStore.getAlbumMedias(
                FilePathUtils.getFileName(FilePathUtils.getParentPath(path ?: ""))
            ).map {
                // Entries with dateModified 0 fall back to dateToken, so every item has a non-zero
                // time to group and sort on, provided dateToken is set.
                return@map Photo(
                    id = -1,
                    name = it.name,
                    mediaType = it.mediaType,
                    dateToken = it.dateToken,
                    dateAdd = it.dateAdded,
                    dateModified = if (it.dateModified == 0L) it.dateToken else it.dateModified,
                    bitrate = it.bitrate,
                    duration = 0L,
                    albumId = -1,
                    albumName = it.albumName,
                    size = it.size,
                    width = it.width,
                    height = it.height,
                    uri =
                        UriUtils.file2Uri(File(it.path)),
                    dateStr = "",
                    orientation = it.orientation,
                    currentPath = it.path,
                    originPath = "",
                    isHt = it.hidden
                )
            }
            val filteredMediaList = ArrayList<Photo>(list.size)

            val privacyAlbumConfig =
                AppConfig.config.privacyAlbumPhotoConfig

            // Holding no types or all four means no filtering, so every item is added as is.
            if (privacyAlbumConfig.filterTypes.isEmpty() || privacyAlbumConfig.filterTypes.size == 4) {
                for (media in list) {
                    filteredMediaList.add(media)
                }
            } else {
                val types = privacyAlbumConfig.filterTypes
                // Each item is kept once, under the first ticked type its name matches, in the
                // order video, image, gif, dng; items that match no ticked type are dropped.
                for (i in list.indices) {
                    val media = list[i]
                    if (types.contains(AppConstants.filterVideo) && FilePathUtils.isVideo(
                            media.name
                        )
                    ) {
                        filteredMediaList.add(media.copy())
                        continue
                    }
                    if (types.contains(AppConstants.filterImage) && FilePathUtils.isImage(
                            media.name
                        )
                    ) {
                        filteredMediaList.add(media.copy())
                        continue
                    }
                    if (types.contains(AppConstants.filterGif) && FilePathUtils.isGif(
                            media.name
                        )
                    ) {
                        filteredMediaList.add(media.copy())
                        continue
                    }
                    if (types.contains(AppConstants.filterDng) && FilePathUtils.isDng(
                            media.name
                        )
                    ) {
                        filteredMediaList.add(media.copy())
                        continue
                    }
                }
            }
            val sectionList: MutableList<Section> = ArrayList<Section>()


            // The pattern sets how coarse a section is: with group by month, every item in the
            // same month gets the same "yyyy-MM" key and lands in one section.
            var dateFormat: DateFormat = SimpleDateFormat()
            if (privacyAlbumConfig.group == AppConstants.groupByMonth) {
                dateFormat = SimpleDateFormat("yyyy-MM")
            } else if (privacyAlbumConfig.group == AppConstants.groupByYear) {
                dateFormat = SimpleDateFormat("yyyy")
            } else if (privacyAlbumConfig.group == AppConstants.groupByDay) {
                dateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (privacyAlbumConfig.group == AppConstants.groupByHour) {
                dateFormat = SimpleDateFormat("yyyy-MM-dd HH")
            } else if (privacyAlbumConfig.group == AppConstants.groupByMinute) {
                dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            }

            // dateStr is filled from dateModified or dateAdd depending on sortField; any other
            // sortField leaves it as set in the Photo constructor.
            val dateSort=privacyAlbumConfig.sortField
            for (media in filteredMediaList) {
                if (dateSort==AppConstants.sortByDateModified) {
                    media.dateStr = dateFormat.format(Date(media.dateModified))
                }
                if(dateSort==AppConstants.sortByDateAdded){
                    media.dateStr = dateFormat.format(Date(media.dateAdd))
                }
            }

            // Items are grouped by their formatted key. Each key is then parsed back to a time, so
            // sections sort by date rather than by text.
            val mediaMap: Map<String, List<Photo>> =filteredMediaList.groupBy { it.dateStr }
            val dateList: MutableList<SectionKey> = ArrayList<SectionKey>()
            for ((key) in mediaMap) {
                val parse = dateFormat.parse(key)
                val `val` = parse.time
                val item: SectionKey = SectionKey(key, `val`)
                dateList.add(item)
            }
            // Sections are sorted newest first for sortDesc and oldest first for sortAsc; any
            // other value keeps the map's key order.
            val sort = privacyAlbumConfig.descOrAsc
            if (sort == AppConstants.sortDesc) {
                if (dateList.size > 1) {
                    dateList.sortWith(Comparator { o1: SectionKey, o2: SectionKey ->
                        o2.time.compareTo(
                            o1.time
                        )
                    })
                }
            } else if (sort == AppConstants.sortAsc) {
                if (dateList.size > 1) {
                    dateList.sortWith(Comparator { o1: SectionKey, o2: SectionKey ->
                        o1.time.compareTo(
                            o2.time
                        )
                    })
                }
            }

            // Section ids count up from 0 in the sorted order, so the first shown section has id
            // 0.
            var index: Int =0
            for (item in dateList) {
                val key =item.key
                val section =Section(
                    index++,
                    key
                )
                sectionList.add(section)
                val mediaList =mediaMap[key]
                val photoList: MutableList<MediaFile> =ArrayList<MediaFile>()
                mediaList?.let {
                    mediaList.forEach {
                        // Each Photo is turned into the MediaFile that the adapter shows, with the
                        // MIME type taken from the file name.
                        val mediaFile =MediaFile(
                            it.uri.toString(),
                            it.dateToken,
                            it.dateModified,
                            it.id,
                            it.dateAdd,
                            FilePathUtils.getMimeType(
                                it.name
                            ),
                            it.orientation,
                            it.size,
                            it.bitrate,
                            it.mediaType,
                            it.duration,
                            it.originPath,
                            it.currentPath
                        )
                        photoList.add(
                            mediaFile
                        )
                    }
                }
                // Sorts within the section in the same direction as the section order, so the
                // newest item is first on top for sortDesc.
                val sort2=privacyAlbumConfig.descOrAsc
                if (sort2== AppConstants.sortDesc) {
                    if (photoList.size > 1) {
                        // Within a section, items are ordered by id (which this list fills with
                        // dateToken) when sortField is sortByDateAdded, and by dateModified for
                        // every other value. Section order uses whichever of the two built the key.
                        photoList.sortWith(Comparator { o1: MediaFile, o2: MediaFile ->
                            compareValues(
                                if (privacyAlbumConfig.sortField == AppConstants.sortByDateAdded) o2.id else o2.dateModified,
                                if (privacyAlbumConfig.sortField == AppConstants.sortByDateAdded) o1.id else o1.dateModified
                            )
                        })
                    }
                } else if (privacyAlbumConfig.descOrAsc== AppConstants.sortAsc) {
                    if (photoList.size > 1) {
                        photoList.sortWith(Comparator { o1: MediaFile, o2: MediaFile ->
                            compareValues(
                                if (privacyAlbumConfig.sortField == AppConstants.sortByDateAdded) o1.id else o1.dateModified,
                                if (privacyAlbumConfig.sortField == AppConstants.sortByDateAdded) o2.id else o2.dateModified
                            )
                        })
                    }
                }
                // Fills the section that was already added to sectionList, so sections and their
                // items stay in the same order.
                section.items.addAll(photoList)
            }
            return sectionList
        } catch (e: Exception) {
            println(e)
        }

        return ArrayList<Section>()
    }

    /**
     * Replaces the adapter's sections; it does nothing before recyclerView is set in onCreate.
     */
    fun setPhotos(datas: List<Section>) {
        val view = this.recyclerView
        if (view != null) {
            val adapter = view.adapter as PhotoAlbumAdapter
            adapter.setSections(datas)
        }
    }
}
