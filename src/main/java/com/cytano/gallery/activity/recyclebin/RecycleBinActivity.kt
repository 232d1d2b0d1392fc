/*
 * Shows the recycle-bin contents as a date-sectioned photo grid and lets the user share, delete,
 * renew or restore selected items. loadPhotoSections reads the store and drops expired entries,
 * deleting their files. It then filters by file type, groups and sorts by the timeLineConfig
 * settings, and returns IndexedText sections; updateData hands these to AlbumPhotoAdapter and sets
 * the toolbar subtitle. Selection is kept only in each MediaItem's isEdited flag:
 * getSelectedItems, clearSelection and setLoading read it, and setLoading switches the toolbar
 * between selection and browsing menus. Every view setting (grouping, sort, grid width, file
 * filter) is written to AppConfig, saved, and followed by a full reload.
 */
package com.cytano.gallery.activity.recyclebin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.appbar.AppBarUtilsKt.useAppbarLayout
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.recyclebin.viewpager.RecycleBinViewPageActivity
import com.cytano.gallery.preview.R
import app.core.AppConstants
import app.core.IndexedText
import app.config.AppConfig
import config.SectionKey
import app.config.FastScrollerHelper
import app.config.OtpVerifyDialog
import app.config.PinStorage
import app.album.api.LocalizedActivity
import app.album.api.MediaItem
import app.album.api.PaddingInsetsListener
import app.album.api.ViewHost
import app.ui.binding.EmptyLayoutBinding
import com.blankj.utilcode.util.SizeUtils
import app.file.FilePathUtils
import layout.SectionSpanSizeLookup
import app.album.move.StoragePermissions
import app.album.move.AlbumHelper
import app.album.move.bindDismissToLifecycle
import app.album.move.ToolbarHelper
import kotlinx.coroutines.launch
import app.event.PhotoListParcel
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import share.ShareHelper
import com.bumptech.glide.util.FixedPreloadSizeProvider
import gallery.recyclebin.AlbumPhotoAdapter
import gallery.recyclebin.RecycleBinPhotoHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import timber.log.Timber
import toast.ToastUtils2
import app.store.RecycleBinStore
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.stream.Collectors
import java.util.stream.Stream

class RecycleBinActivity : LocalizedActivity() ,ViewHost{

    /**
     * Assigned in onCreate and given an AlbumPhotoAdapter by setupRecyclerView; many methods below
     * cast its adapter to AlbumPhotoAdapter unchecked, so they must not run before that.
     */
    private var recyclerView: RecyclerViewForEmpty? = null
    private var toolbar: Toolbar?=null
    /**
     * Registered in onCreate; openPreview launches through it, and its callback is onDetailResult.
     */
    private var detailLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set from the preview screen's "changed" result and sent back as the "changed" extra when
     * this screen closes through onBackPressed.
     */
    private var dataChanged = false
    /**
     * Assigned in onCreateOptionsMenu; setLoading reads it without a null check, so setLoading
     * must not run before the menu is created.
     */
    lateinit var shareMenuItem: MenuItem
    private var photoSortMenuItem: MenuItem? = null
    private var fileTypeFilterMenuItem: MenuItem? = null
    private var albumSortMenuItem: MenuItem? = null
    private var selectAllMenuItem: MenuItem? = null
    private var unSelectAllMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null
    private var photoGroupMenuItem: MenuItem? = null
    private var photoGridCountMenuItem: MenuItem? = null
    private var restoreMenuItem: MenuItem? = null
    private var renewalMenuItem: MenuItem? = null
    private var cancelSelectMenuItem: MenuItem? = null

    /**
     * Lets ViewHost callers (the adapter is built with this host) reach the activity.
     */
    override fun getHostActivity(): AppCompatActivity? {
        return this
    }
    private val TAG = "RecycleBinActivity"

    // 私有方法，点击导航栏按钮
    private fun onNavigationClick(view: View) {
        // 处理点击导航栏按钮的逻辑
        onBackPressed()
    }

    /**
     * Re-reads the store from scratch, which also purges any entries that expired since the last
     * load.
     */
    private fun refreshAfterRestore() {
        val data = loadPhotoSections()
        updateData(data)
    }

    // 更新分组菜单的选中状态
    private fun updateSortMenuChecked(menu: Menu) {
        // The stored group value decides which single group item is checked; a value outside the
        // five constants leaves all five unchecked.
        val timeLineConfig = AppConfig.config.timeLineConfig

        // Year, month, day, hour and minute map to typeOne, typeTwo, typeNone, typeThree and
        // typeFive. The same mapping is used in changeGroup calls below.
        menu.findItem(R.id.photoGroupByYear).isChecked = timeLineConfig.group == AppConstants.typeOne
        menu.findItem(R.id.photoGroupByMonth).isChecked = timeLineConfig.group == AppConstants.typeTwo
        menu.findItem(R.id.photoGroupByDay).isChecked = timeLineConfig.group == AppConstants.typeNone
        menu.findItem(R.id.photoGroupByHour).isChecked = timeLineConfig.group == AppConstants.typeThree
        menu.findItem(R.id.photoGroupByMinute).isChecked = timeLineConfig.group == AppConstants.typeFive
    }

    /**
     * Registered as a RecyclerListener, so a recycled RecycleBinPhotoHolder has its pending Glide
     * load cancelled; any exception is printed and the recycle goes on.
     */
    private fun clearGlideOnDetach(holder: RecyclerView.ViewHolder) {
        if (holder is RecycleBinPhotoHolder) {
            try {
                Glide.with(this).clear(holder.getImage())
            } catch (e: Exception) {
                println(e)
            }
        }
    }

    /**
     * Shows the sort dialog; only the direction radio group is read on confirm, and confirm always
     * stores sortField as 0.
     */
    private fun showTimeLineSortDialog(dialogBehavior: DialogBehavior = ModalDialog) {
        val timeLineConfig = AppConfig.config.timeLineConfig
        val dialog = MaterialDialog(
            this,
            dialogBehavior
        )
        dialog.title(R.string.photo_sort)
        dialog.customView(
            R.layout.recyclebin_photo_sort_dialog,
            null,
            scrollable = true,
            horizontalPadding = true
        )
        val group = dialog.getCustomView().findViewById<RadioGroup>(R.id.sort_type_group)
        val field = dialog.getCustomView().findViewById<RadioGroup>(R.id.sort_field_group)

        // The add-time field is pre-checked only when the stored sortField is 0; any other value
        // leaves the field group unchecked.
        if (timeLineConfig.sortField.toInt() == 0) {
            field.check(R.id.sort_field_add_time)
        }
        val descOrAsc = timeLineConfig.descOrAsc
        // Stored direction 0 pre-checks descending and 1 ascending; any other value leaves both
        // unchecked.
        if (descOrAsc.toInt() == 0) {
            group.check(R.id.sort_type_desc_btn)
        } else if (descOrAsc.toInt() == 1) {
            group.check(R.id.sort_type_asc_btn)
        }
        dialog.positiveButton(R.string.confirm) {
            field.checkedRadioButtonId
            val checkedRadioButtonId = group.checkedRadioButtonId

            // If no direction button is checked, -1 is stored as the direction, and
            // loadPhotoSections then applies neither sort branch.
            val selectedTypeId = when (checkedRadioButtonId) {
                R.id.sort_type_desc_btn -> 0.toByte()
                R.id.sort_type_asc_btn -> 1.toByte()
                else -> (-1).toByte()
            }
            val fieldType: Byte = timeLineConfig.sortField
            // Saves and reloads only when the field or direction actually changed, so confirming
            // an unchanged dialog does no reload.
            if (fieldType != 0x00.toByte() || timeLineConfig.descOrAsc != selectedTypeId) {
                timeLineConfig.sortField = 0x00.toByte()
                timeLineConfig.descOrAsc = selectedTypeId
                AppConfig.save()
                val data = loadPhotoSections()
                updateData(data)
            }

        }
        // Ties the dialog to this activity's lifecycle so it is dismissed with the activity.
        dialog.bindDismissToLifecycle(this)
        dialog.show()

    }

    /**
     * Removes expired entries from the loaded store data and deletes their files.
     */
    private fun deleteExpiredFiles(
        needDeleteFiles: List<MediaItem>,
        recycleAlbumData: PhotoListParcel,
        recycleBinMMKV: MMKV
    ) {
        // For each expired item it rescans the whole stored list, so every stored entry sharing
        // that currentPath is removed and its file deleted, including duplicates.
        for (q in needDeleteFiles) {
            val filterIterator = recycleAlbumData.photos.iterator()
            while (filterIterator.hasNext()) {
                val delete = filterIterator.next()
                if (delete.currentPath == q.currentPath) {
                    val deleteFile = File(delete.currentPath)
                    // The entry is removed from the store whether or not File.delete succeeds.
                    deleteFile.delete()
                    filterIterator.remove()
                }
            }
        }
        // Saved once, after all removals, so the store is written a single time per load.
        RecycleBinStore.save(recycleBinMMKV, recycleAlbumData)
    }


    /**
     * Runs when the preview activity returns; only a result intent carrying changed=true triggers
     * a reload.
     */
    private fun onDetailResult(result: ActivityResult) {
        val intent = result.data
        if (intent != null) {
            val changed = intent.getBooleanExtra("changed", false)
            if (changed) {
                recyclerView?.run {
                    val listAdapter = adapter as AlbumPhotoAdapter
                    val data = loadPhotoSections()
                    listAdapter.setItems(data)
                }
                // Remembered so that onBackPressed can report the change to whoever opened this
                // screen.
                dataChanged = changed
            }
        }
    }


    /**
     * Needs recyclerView already found in onCreate; it sets the adapter, the grid layout,
     * recycling cleanup and image preloading, in that order.
     */
    protected fun setupRecyclerView(activity: ViewHost) {
        val adapterParam = AlbumPhotoAdapter(activity)
        recyclerView!!.adapter = adapterParam
        recyclerView?.setHasFixedSize(true)
        val timeLineConfig = AppConfig.config.timeLineConfig
        val type = timeLineConfig.spanCount
        var spanCount = type.toInt()
        // A stored span count of 0 falls back to 3 columns; the grid buttons below keep the stored
        // value from 1 to 8.
        if (spanCount == 0) {
            spanCount = 3
        }
        val layoutManager = GridLayoutManager(this, spanCount)
        // Span sizes come from SectionSpanSizeLookup, built on this adapter and layout manager.
        layoutManager.spanSizeLookup = SectionSpanSizeLookup(adapterParam, layoutManager)
        recyclerView!!.layoutManager = layoutManager

        // The listener is attached once here; calling setupRecyclerView again would add a second
        // one.
        recyclerView?.addRecyclerListener(::clearGlideOnDetach)
        val widthDp = 128f
        val heightDp = 128f

        val widthPx = SizeUtils.dp2px(widthDp)
        val heightPx = SizeUtils.dp2px(heightDp)

        // Every preload requests 128 x 128 dp, converted to pixels, regardless of the real cell
        // size.
        val screenSize = FixedPreloadSizeProvider<MediaItem>(widthPx, heightPx)
        (recyclerView?.adapter as? AlbumPhotoAdapter)?.let { adapter ->
            recyclerView?.run {
                // RecyclerViewPreloader loads images for up to 20 items ahead of the scroll
                // position.
                addOnScrollListener(
                    RecyclerViewPreloader(
                        this@RecycleBinActivity,
                        adapter,
                        screenSize,
                        20
                    )
                )
            }
        }

    }

    // 加载照片面板数据
    fun loadPhotoSections(): MutableList<IndexedText> {
        // Returns the sections for the adapter: one IndexedText per date key, with labels counting
        // from 0 in display order. Any failure gives an empty list.
        val recycleBinMMKV: MMKV

        try {
            // If the store cannot be opened, the user gets a toast (permission error, recycle-bin
            // folder not available) and the list is empty.
            recycleBinMMKV = RecycleBinStore.mmkv()
        } catch (e: Exception) {
            ToastUtils.showShort("权限错误,无法获取回收站文件夹目录")
            return ArrayList()
        }

        try {
            // Each call reads the store fresh, so changes made by the restore, renew or delete
            // helpers are picked up.
            var recycleAlbumData = RecycleBinStore.load(recycleBinMMKV)
            val result: MutableList<MediaItem> = ArrayList<MediaItem>()
            val today = System.currentTimeMillis()
            val needDeleteFiles = ArrayList<MediaItem>()
            for (q in recycleAlbumData.photos) {
                // 计算删除时间，保存天数加上转换为毫秒的天数再与当前时间毫秒相加
                //默认30天保存
                val date = q.bucketId + 2592000000L + q.orientation * 24L * 60 * 60 * 1000
                val distance = date - today
                // A distance of exactly 0 counts as expired, so an item expires at the very
                // millisecond its time runs out.
                if (distance > 0) {
                    result.add(q)
                } else {
                    needDeleteFiles.add(q)
                }
            }

            // Expired items are already left out of the result, so the list shows without them
            // while they are removed from the store and the store is saved here.
            if (needDeleteFiles.size > 0) {
                // Only reached when at least one item expired, so a load with nothing expired
                // never rewrites the store.
                deleteExpiredFiles(needDeleteFiles, recycleAlbumData, recycleBinMMKV)
            }
            val filterFiles = ArrayList<MediaItem>(result.size)
            val resultIterator = result.iterator()


            val timeLineConfig = AppConfig.config.timeLineConfig


            // An empty filter list or one with all four types means no filtering; every unexpired
            // item is kept.
            if (timeLineConfig.filterTypes.size == 0 || timeLineConfig.filterTypes.size == 4) {
                while (resultIterator.hasNext()) {
                    val q: MediaItem = resultIterator.next()
                    filterFiles.add(q)
                }
            } else {
                val filterTypes = timeLineConfig.filterTypes
                while (resultIterator.hasNext()) {
                    val q: MediaItem = resultIterator.next()
                    // The checks form an else-if chain, so an item that matches several selected
                    // types is still added only once.
                    if (filterTypes.contains(AppConstants.sortModeNone) && FilePathUtils.isCustomType(
                            q.flags
                        )
                    ) {
                        filterFiles.add(q)
                    } else if (filterTypes.contains(AppConstants.levelThree) && FilePathUtils.isSupportedType(
                            q.currentPath, q.flags
                        )
                    ) {
                        filterFiles.add(q)
                    } else if (filterTypes.contains(AppConstants.levelOne) && FilePathUtils.isGif(
                            q.currentPath
                        )
                    ) {
                        filterFiles.add(q)
                    } else if (filterTypes.contains(AppConstants.levelTwo) && FilePathUtils.isDng(
                            q.currentPath
                        )
                    ) {
                        filterFiles.add(q)
                    }
                }
            }

            // The no-argument SimpleDateFormat uses the locale's default pattern, and it is kept
            // only if the group value matches none of the five constants.
            var simpleDateFormat: DateFormat = SimpleDateFormat()

            // Each grouping level gets a coarser or finer pattern; items that format to the same
            // string fall into the same section, e.g. all items of one month under "yyyy-MM".
            if (timeLineConfig.group == AppConstants.typeTwo) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM")
            } else if (timeLineConfig.group == AppConstants.typeOne) {
                simpleDateFormat = SimpleDateFormat("yyyy")
            } else if (timeLineConfig.group == AppConstants.typeNone) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            } else if (timeLineConfig.group == AppConstants.typeThree) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH")
            } else if (timeLineConfig.group == AppConstants.typeFive) {
                simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            }
            timeLineConfig.sortField
            for (q in filterFiles) {
                val date = q.bucketId
                // dateStr is written onto the MediaItem itself, so these items carry the current
                // grouping key until the next load.
                q.dateStr = simpleDateFormat.format(Date(date))
            }
            // The grouped map has no useful order; the display order is set below by the parsed
            // section times.
            val groupByKey = filterFiles.stream()
                .map { it.toItemItem() }
                .collect(Collectors.groupingBy<MediaItem, String> { it.dateStr })
            val listData = mutableListOf<Pair<String, List<MediaItem>>>()

            for ((key, value) in groupByKey) {
                listData.add(key to value)
            }

            // Each key is parsed back with the same pattern to get its start time; keys that fail
            // to parse are dropped, and so are their items.
            val dateGroups = listData.toDateGroups(simpleDateFormat)
            // The direction constants choose descending or ascending section order; any other
            // value keeps the unsorted order of the map.
            if (timeLineConfig.descOrAsc == AppConstants.stateNone) {
                if (dateGroups.size > 1) {
                    dateGroups.sortByDescending { it.time }
                }
            } else if (timeLineConfig.descOrAsc == AppConstants.byteOne) {
                if (dateGroups.size > 1) {
                    dateGroups.sortBy { it.time }
                }
            }

            val names: MutableList<String?> = ArrayList(dateGroups.size)
            val groups: MutableMap<String?, MutableList<MediaItem>?> = HashMap()

            // Walks the sorted date groups, so names keeps the section display order.
            for (dateGroup in dateGroups) {
                val key = dateGroup.key
                names.add(key)
                //添加分组内的元素
                val value: List<MediaItem>? = groupByKey[key]

                // Copied into a new list, so the sort below does not reorder the grouped map's
                // list.
                val group: MutableList<MediaItem> = ArrayList<MediaItem>()

                if (value != null) {
                    for (mediaItem in value) {
                        group.add(mediaItem)
                    }
                }
                // Items inside a section are ordered by bucketId in the same direction as the
                // sections.
                if (timeLineConfig.descOrAsc == AppConstants.stateNone) {
                    if (group.size > 1) {
                        group.sortByDescending { it.bucketId }
                    }
                } else if (timeLineConfig.descOrAsc == AppConstants.byteOne) {
                    if (group.size > 1) {
                        group.sortBy { it.bucketId }
                    }
                }
                groups[key] = group
            }

            // 编译照片文件夹列表
            val bs = ArrayList<IndexedText>(names.size)
            // Labels go 0, 1, 2… in display order; e.g. three sections get labels 0, 1 and 2.
            var label = 0
            for (name in names) {
                // Every name was given a group when it was added to names, so this lookup is not
                // null.
                val path: MutableList<MediaItem> = groups[name]!!

                val group: MutableList<MediaItem>? = groups[name]

                val indexedGroup = IndexedText(label++, name!!)
                bs.add(indexedGroup)
                if (group != null) {
                    indexedGroup.items.addAll(path)
                }

            }
            return bs

        } catch (e: Exception) {
            // Any exception while loading is logged with its stack trace and shown as an empty
            // list.
            Timber.tag(TAG).e("加载图片出错:" + Log.getStackTraceString(e))
            return ArrayList()
        }
    }

    /**
     * Pushes new sections into the adapter, then rebuilds the toolbar subtitle from the item
     * counts.
     */
    fun updateData(listData: MutableList<IndexedText>) {
        recyclerView?.run {
            val gridAdapter = adapter as AlbumPhotoAdapter
            gridAdapter.setItems(listData)
        }
        var photoCount = 0
        var videoCount = 0
        // Items whose flags equal 3 are counted with R.string.count_video and those equal to 1
        // with R.string.count_photo; other flags are not counted.
        for (items in listData) {
            for (album in items.items) {
                if (album.flags.toInt() == 3) {
                    videoCount++
                } else if (album.flags.toInt() == 1) {
                    photoCount++
                }
            }
            // With 5 photos and 2 videos the subtitle is "5" + count_photo + " 、" + "2" +
            // count_video; with none of either it is empty.
            var subtitle = ""
            if (photoCount > 0) {
                subtitle += photoCount.toString() + getString(R.string.count_photo)
                if (videoCount > 0) {
                    subtitle += " 、"
                }
            }
            if (videoCount > 0) {
                subtitle += videoCount.toString() + getString(R.string.count_video)
            }
            toolbar?.run {
                setSubtitle(subtitle)
            }


        }
    }

    /**
     * Rebinds every visible cell through notifyDataSetChanged, which is how changes to isEdited
     * flags become visible.
     */
    override fun showLoading() {
        recyclerView?.run {
            val adapterHolder = adapter as AlbumPhotoAdapter
            adapterHolder.notifyDataSetChanged()

        }

    }

    /**
     * Here the flag means selection mode: true shows the selection actions and share and hides the
     * view-setting menus; false does the opposite and resets the title.
     */
    override fun setLoading(loading: Boolean) {
        deleteMenuItem?.run {
            isVisible = loading
        }
        selectAllMenuItem?.run {
            isVisible = loading
        }
        unSelectAllMenuItem?.run {
            isVisible = loading
        }
        renewalMenuItem?.run {
            isVisible = loading
        }
        cancelSelectMenuItem?.run {
            isVisible = loading
        }
        restoreMenuItem?.run {
            isVisible = loading
        }


        // shareMenuItem is lateinit, so this branch and the else branch need onCreateOptionsMenu
        // to have run first.
        if (loading) {
            shareMenuItem.run {
                isVisible = true
            }
            toolbar?.run {
                setTitle("")
                recyclerView?.run {
                    // The title shows the selection as selected(n/total), e.g. 3 of 40 items as
                    // "…(3/40)"; with nothing selected the plain title returns and the subtitle is
                    // cleared.
                    val selectedItems = getSelectedItems(this)
                    if (selectedItems.size > 0) {
                        val selected = resources.getText(R.string.selected)
                        val selectedSize = selectedItems.size
                        val allSize = countAllItems(this)
                        setTitle("$selected($selectedSize/$allSize)")
                    } else {
                        setTitle(resources.getText(R.string.recycle_bin))
                        setSubtitle("")
                    }
                }
            }
            photoGridCountMenuItem?.run {
                isVisible = false
            }
            photoSortMenuItem?.run {
                isVisible = false
            }
            photoGroupMenuItem?.run {
                isVisible = false
            }
            fileTypeFilterMenuItem?.run {
                isVisible = false
            }
        } else {
            shareMenuItem.run {
                isVisible = false
            }
            photoGridCountMenuItem?.run {
                isVisible = true
            }
            photoSortMenuItem?.run {
                isVisible = true
            }
            photoGroupMenuItem?.run {
                isVisible = true
            }
            fileTypeFilterMenuItem?.run {
                isVisible = true
            }
            toolbar?.run {
                setTitle(resources.getText(R.string.recycle_bin))
                setSubtitle("")
            }
        }
    }

    /**
     * The adapter passes a MediaItem here; any other type fails the cast.
     */
    override fun showData(data: Any) {
        openPreview(data as MediaItem)
    }

    /**
     * Forwards a progress update for one adapter position straight to AlbumPhotoAdapter.
     */
    override fun updateProgress(position: Int, value: Int) {
        recyclerView?.run {
            val adapterHolder = adapter as AlbumPhotoAdapter
            adapterHolder.updateProgress(position, value)
        }

    }

    /**
     * Forwards the selected position straight to AlbumPhotoAdapter.
     */
    override fun setSelectedPosition(position: Int) {
        recyclerView?.run {
            val adapterParam = adapter as AlbumPhotoAdapter
            adapterParam.setSelectedPosition(position)
        }
    }

    /**
     * Opens the recycle-bin pager at the tapped file; only the file path is passed, under
     * AppConstants.filePathKey.
     */
    fun openPreview(photo: MediaItem) {

        val detailIntent = Intent(
            this,
            RecycleBinViewPageActivity::class.java
        )
        detailIntent.putExtra(
            AppConstants.filePathKey,
            photo.currentPath
        )
        // Does nothing if called before onCreate has registered the launcher.
        detailLauncher?.launch(detailIntent)

    }

    /**
     * While anything is selected, back only clears the selection; otherwise it returns RESULT_OK
     * with the changed flag and closes the screen.
     */
    override fun onBackPressed() {
        recyclerView?.run {
            val selectedItems = getSelectedItems(this)
            if (selectedItems.size > 0) {
                clearSelection(this)
            } else {
                // The result reuses this activity's own launching intent, with "changed" added to
                // it.
                getIntent().putExtra("changed", dataChanged)
                setResult(Activity.RESULT_OK, getIntent())
                finish()
                super.onBackPressed()
            }
        }
    }

    /**
     * Builds the toolbar and the grid, then loads the data, at once or after a delay when the
     * safety check is active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the stored PIN and the isSafeCheck setting decide whether the verification dialog
        // is shown.
        val isSafeCheckPass: Boolean = PinStorage.getPin() != "" && AppConfig.isSafeCheck
        if (isSafeCheckPass) {
            OtpVerifyDialog.show(
                supportFragmentManager,
                OtpVerifyDialog.getRecycleBinType()
            )
        }
        setContentView(R.layout.photo_detail)
        useAppbarLayout(this, R.id.appBarLayout)
        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onDetailResult(result)
        }
        toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setTitle(resources.getText(R.string.recycle_bin))

        // The navigation arrow goes through onBackPressed, while the home item in
        // onOptionsItemSelected finishes directly.
        toolbar?.setNavigationOnClickListener { view -> onNavigationClick(view) }
        recyclerView = findViewById(R.id.recycler)

        // Shown by RecyclerViewForEmpty when the list has no items; its button is hidden, so only
        // the message appears.
        val emptyView: View = EmptyLayoutBinding.inflate(layoutInflater).root

        recyclerView?.run {
            setEmptyView(emptyView)
        }

        val emptyTextView = emptyView.findViewById<TextView>(R.id.not_found)
        emptyTextView.setText(R.string.nothing)
        val emptyButton = emptyView.findViewById<Button>(R.id.not_found_button)
        emptyButton.visibility = View.GONE
        recyclerView?.run {
            adapter?.setHasStableIds(true)
        }
        recyclerView?.run {
            // Padding from window insets is applied through PaddingInsetsListener, which is given
            // a FastScrollerHelper for this list.
            setOnApplyWindowInsetsListener(
                PaddingInsetsListener(this, FastScrollerHelper.create(this))
            )
        }
        // Needs toolbar found above; it would throw if the layout had no my_toolbar.
        ToolbarHelper.setup(this, toolbar!!)
        setupRecyclerView(this)
        // With the verification dialog up, the first load waits 1000 ms on the list's handler
        // instead of running inside onCreate.
        if (isSafeCheckPass) {
            recyclerView?.postDelayed({ refreshAfterRestore() }, 1000)
        } else {
            val listData = loadPhotoSections()
            updateData(listData)
        }
        toolbar?.run {
            // Toolbar item clicks go to onToolbarItemClick; only the home item reaches
            // onOptionsItemSelected.
            setOnMenuItemClickListener { menuItem -> onToolbarItemClick(menuItem) }
        }
    }

    /**
     * Stores references to the menu items that setLoading later shows and hides, and sets the
     * group check marks.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.recyclebin_toolbar,
            menu
        )

        // 获取菜单项并保存引用
        shareMenuItem = menu.findItem(R.id.share)
        photoSortMenuItem = menu.findItem(R.id.photoSort)
        fileTypeFilterMenuItem = menu.findItem(R.id.fileTypeFilter)
        albumSortMenuItem = menu.findItem(R.id.albumSort)
        selectAllMenuItem = menu.findItem(R.id.select_all)
        unSelectAllMenuItem = menu.findItem(R.id.unSelectAll)
        deleteMenuItem = menu.findItem(R.id.delete)
        photoGridCountMenuItem = menu.findItem(R.id.photoGridCount)
        photoGroupMenuItem = menu.findItem(R.id.photoGroup)
        restoreMenuItem = menu.findItem(R.id.restore_file)
        renewalMenuItem = menu.findItem(R.id.renewal_file)
        // Items missing from R.menu.recyclebin_toolbar stay null, and setLoading skips them
        // through the safe calls.
        cancelSelectMenuItem = menu.findItem(R.id.cancelSelect)



        // 更新分组菜单的选中状态
        updateSortMenuChecked(menu)
        // 初始时隐藏部分菜单项
        shareMenuItem.setVisible(false)

        // Share starts hidden because the screen opens outside selection mode.
        return super.onCreateOptionsMenu(menu)
    }


    // Toolbar 菜单项点击事件监听器
    private fun onToolbarItemClick(menuItem: MenuItem): Boolean {
        // Every branch returns true, and so does an unknown id at the end, so no click here is
        // passed on.
        when (menuItem.itemId) {
            R.id.photoSort -> {
                showTimeLineSortDialog()
                return true
            }

            // The five group items map to typeOne, typeTwo, typeNone, typeThree and typeFive, as
            // in updateSortMenuChecked.
            R.id.photoGroupByYear -> {
                changeGroup(AppConstants.typeOne)
                return true
            }

            R.id.photoGroupByMonth -> {
                changeGroup(AppConstants.typeTwo)
                return true
            }

            R.id.photoGroupByDay -> {
                changeGroup(AppConstants.typeNone)
                return true
            }

            R.id.photoGroupByHour -> {
                changeGroup(AppConstants.typeThree)
                return true
            }

            R.id.photoGroupByMinute -> {
                changeGroup(AppConstants.typeFive)
                return true
            }

            // The dialog lists the grid counts in R.array.gridCountArray, where position p means p
            // + 1 columns.
            R.id.gridSelfChoose -> {
                recyclerView?.run {
                    val dialog = MaterialDialog(this@RecycleBinActivity)
                    dialog.title(R.string.grid_count)
                    val layoutManager = layoutManager as GridLayoutManager
                    dialog.listItemsSingleChoice(
                        R.array.gridCountArray,
                        initialSelection = layoutManager.spanCount - 1
                    ) { dialog, position, text ->
                        layoutManager.spanCount = position + 1
                        AppConfig.config.timeLineConfig.spanCount =
                            layoutManager.spanCount.toByte()
                        AppConfig.save()
                        updateData(loadPhotoSections())
                    }
                    dialog.positiveButton {

                    }
                    dialog.negativeButton {}
                    dialog.bindDismissToLifecycle(this@RecycleBinActivity)
                    dialog.show()
                }

                return true
            }

            // Removes one column but never goes below 1, then saves and reloads even when the
            // count did not change.
            R.id.gridreduce -> {
                recyclerView?.let {
                    val layoutManager = recyclerView?.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount > 1) {
                        layoutManager.spanCount--
                    }
                    AppConfig.config.timeLineConfig.spanCount =
                        layoutManager.spanCount.toByte()
                    AppConfig.save()
                    updateData(loadPhotoSections())
                }
                return true
            }

            // Adds one column up to the limit of 8, then saves and reloads even when the count did
            // not change.
            R.id.gridadd -> {
                recyclerView?.let {
                    val layoutManager = recyclerView?.layoutManager as GridLayoutManager
                    //8个为最大
                    if (layoutManager.spanCount < 8) {
                        layoutManager.spanCount++
                    }
                    AppConfig.config.timeLineConfig.spanCount =
                        layoutManager.spanCount.toByte()
                    AppConfig.save()
                    updateData(loadPhotoSections())
                }
                return true
            }

            // Marks every item in every section as selected, rebinds the cells and switches to
            // selection mode.
            R.id.select_all -> {
                recyclerView?.let {
                    val gridAdapter = recyclerView?.adapter as AlbumPhotoAdapter
                    for (box in gridAdapter.items) {
                        for (q in box.items) {
                            q.isEdited = true
                        }
                    }
                    showLoading()
                    setLoading(true)
                }
                return true
            }

            // Inverts each item's selection. check becomes true if any item was unselected before
            // the flip, meaning at least one is now selected; if all were selected, or the list is
            // empty, selection mode ends.
            R.id.unSelectAll -> {
                recyclerView?.let {
                    val gridAdapter = recyclerView?.adapter as AlbumPhotoAdapter

                    var check = false
                    for (box in gridAdapter.items) {
                        for (q in box.items) {
                            if (!q.isEdited) {
                                check = true
                            }
                            q.isEdited = !q.isEdited
                        }
                    }
                    if (!check) {
                        setLoading(false)
                    } else {
                        setLoading(true)
                    }
                    showLoading()
                }
                return true
            }

            // Shares the selected files; the MIME type is taken from the first selected path and
            // used for all of them.
            R.id.share -> {
                recyclerView?.let {
                    val delete = getSelectedItems(it)
                    val uris = delete.map { item -> item.toShareUri() }
                    if (delete.size > 0) {
                        // Runs on the IO dispatcher, so the MIME lookup and the share call happen
                        // off the main thread.
                        MainScope().launch(Dispatchers.IO) {
                            val mimeType = FilePathUtils.getMimeType(delete[0].currentPath)
                            ShareHelper.share(uris, mimeType, this@RecycleBinActivity)
                        }
                    }

                }
                return true
            }

            // Asks for confirmation, then storage permission, then permanent deletion of the
            // selected paths; the list is reloaded and selection mode ends afterwards.
            R.id.delete -> {
                recyclerView?.let {
                    val delete = getSelectedItems(it)
                    val needDeletePaths = delete.map { item -> item.toDeletePath() }
                    AlbumHelper.showConfirmDialog(this, this.getString(R.string.confirm_delte),
                        successRun = {
                            StoragePermissions.requestStoragePermission(this) {
                                // The reload and the exit from selection mode run only inside the
                                // deletePhotos callback.
                                RecycleBinStore.deletePhotos(needDeletePaths) {
                                    val list = loadPhotoSections()
                                    updateData(list)
                                    setLoading(false)
                                }
                            }
                        }, failRun = {})
                }
                return true
            }

            // Passes the selected paths and a freshly loaded store to AlbumHelper.renewFiles;
            // afterwards selection mode ends and the list is reloaded from the store.
            R.id.renewal_file -> {
                recyclerView?.let {
                    val delete = getSelectedItems(it)
                    val recycleBinMMKV = RecycleBinStore.mmkv()
                    val recycleAlbumData = RecycleBinStore.load(recycleBinMMKV)
                    val renewalPaths = delete.map { item -> item.toRenewalPath() }
                    AlbumHelper.renewFiles(
                        this,
                        renewalPaths,
                        recycleAlbumData,
                        recycleBinMMKV
                    ) {
                        setLoading(false)
                        refreshAfterRestore()
                    }
                }
                return true
            }

            // Restores the selected files through AlbumHelper.restoreFiles, using the store as
            // loaded at click time.
            R.id.restore_file -> {
                recyclerView?.let {
                    val delete = getSelectedItems(it)

                    val recycleBinMMKV = RecycleBinStore.mmkv()
                    val recycleAlbumData = RecycleBinStore.load(recycleBinMMKV)

                    // Counts all items in the bin, selected or not, before the restore starts.
                    val size = countAllItems(it)


                    val restorePaths = delete.map { item -> item.toRestorePath() }
                    AlbumHelper.restoreFiles(
                        this,
                        restorePaths,
                        recycleAlbumData,
                        recycleBinMMKV
                    ) {
                        ToastUtils2.show("操作完成")
                        // When the bin held exactly one item, the selection is cleared and the
                        // screen is closed; otherwise the list is reloaded and selection mode
                        // ends.
                        if (size != 1) {
                            setLoading(false)
                            val data = loadPhotoSections()
                            updateData(data)
                        } else {
                            clearSelection(it)
                            onBackPressed()
                        }
                    }
                }
                return true
            }

            // Clears the selection only when something is selected, so with nothing selected it
            // has no effect.
            R.id.cancelSelect -> {
                recyclerView?.let {
                    if (getSelectedItems(it).size > 0) {
                        clearSelection(it)
                    }

                }
                return true
            }

            // File-type filter dialog; the selection is kept in selectResult until confirm.
            R.id.fileTypeFilter -> {
                val mediaItemMaterialDialog = MaterialDialog(this)
                mediaItemMaterialDialog.title(R.string.file_filter)
                // With auto dismiss off, each button below has to dismiss the dialog itself.
                mediaItemMaterialDialog.noAutoDismiss()


                val timeLineConfig = AppConfig.config.timeLineConfig
                // An empty filter list is shown as all four types checked.
                if (timeLineConfig.filterTypes.size == 0) {
                    timeLineConfig.filterTypes = mutableListOf(0, 1, 2, 3)
                }
                var selectResult = timeLineConfig.filterTypes.map { it.toInt() }.toIntArray()

                mediaItemMaterialDialog.listItemsMultiChoice(
                    R.array.fileFilterArray,
                    initialSelection = timeLineConfig.filterTypes.map { it.toInt() }.toIntArray(),
                    waitForPositiveButton = false
                ) { dialog, position, text ->
                    selectResult = position
                }


                // Select all saves all four types at once and reloads, ignoring the boxes checked
                // in the dialog.
                mediaItemMaterialDialog.neutralButton(R.string.select_all) {
                    it.dismiss()
                    val timeLineConfig = AppConfig.config.timeLineConfig
                    timeLineConfig.filterTypes = mutableListOf(0, 1, 2, 3)
                    AppConfig.save()
                    updateData(loadPhotoSections())
                }
                mediaItemMaterialDialog.negativeButton(R.string.cancel) {
                    it.dismiss()
                }
                // Saves exactly the checked indices; confirming with none checked stores an empty
                // list, which loadPhotoSections treats as no filter.
                mediaItemMaterialDialog.positiveButton(R.string.confirm) {
                    it.dismiss()
                    val timeLineConfig = AppConfig.config.timeLineConfig
                    timeLineConfig.filterTypes = selectResult.toList()
                    AppConfig.save()
                    updateData(loadPhotoSections())
                }
                mediaItemMaterialDialog.bindDismissToLifecycle(this)
                mediaItemMaterialDialog.show()
                return true
            }

        }
        // Unknown item ids are also reported as handled.
        return true
    }

    /**
     * Saves and reloads only when the group actually changes, so picking the current grouping
     * again does nothing.
     */
    private fun changeGroup(group: Byte) {
        val timeLineConfig = AppConfig.config.timeLineConfig
        if (timeLineConfig.group != group) {
            timeLineConfig.group = group
            AppConfig.save()
            updateData(loadPhotoSections())
        }

    }

    /**
     * The home item finishes without the result that onBackPressed would set.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs each time the menu is prepared, keeping the group check marks in line with the saved
     * config.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            updateSortMenuChecked(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }


/**
 * Clears isEdited on every item, leaves selection mode and rebinds all cells; callers use it to
 * end a selection.
 */
private fun clearSelection(recyclerView: RecyclerView) {
    val gridAdapter = recyclerView.adapter as AlbumPhotoAdapter

    for (box in gridAdapter.items) {
        for (q in box.items) {
            if (q.isEdited) {
                q.isEdited = false
            }
        }
    }
    setLoading(false)
    showLoading()
}

/**
 * Returns the same instance, so the grouped lists hold the original MediaItem objects.
 */
private fun MediaItem.toItemItem(): MediaItem {
    return this
}

/**
 * Streams one section's items, for getSelectedItems to flatten.
 */
private fun IndexedText.flatMapSection() : Stream<MediaItem> {
    return items.stream()
}

/**
 * Selection is read from isEdited, the same flag that select all, invert and clearSelection
 * change.
 */
private fun MediaItem.testSelected(): Boolean {
    return isEdited
}

/**
 * Turns each (key, items) pair into a SectionKey holding the key and its parsed start time; the
 * items themselves are not kept.
 */
private fun List<Pair<String, List<MediaItem>>>.toDateGroups(simpleDateFormat: DateFormat): MutableList<SectionKey> {
    return map {
        try {
            val date: Date = simpleDateFormat.parse(it.first)
            val time = date.time
            SectionKey(it.first, time)
        } catch (e: Exception) {
            Timber.tag(TAG).e("toSelection: " + e.message)
            // Returning null here, and the filterNotNull below, drops the keys that failed to
            // parse.
            null
        }
    }.filterNotNull().toMutableList()
}

/**
 * Sums the item counts of every section; this is the total shown in the selected(n/total) title.
 */
private fun countAllItems(recyclerView: RecyclerView): Int {
    val gridAdapter = recyclerView.adapter as AlbumPhotoAdapter
    var count = 0
    for (section in gridAdapter.items) {
        count += section.items.size
    }
    return count
}

/**
 * Delete, renew and restore each act on the item's currentPath.
 */
private fun MediaItem.toDeletePath(): String {
    return currentPath
}

private fun MediaItem.toRenewalPath(): String {
    return currentPath
}

/**
 * Flattens every section and keeps the items with isEdited set, in display order; an empty adapter
 * gives an empty list.
 */
private fun getSelectedItems(recyclerView: RecyclerView): List<MediaItem> {

    recyclerView.run {
        val gridAdapter = adapter as AlbumPhotoAdapter
        var selectedItems = gridAdapter.items
            .stream()
            .flatMap { it.flatMapSection() }
            .filter { it.testSelected() }
            .collect(Collectors.toList())
        if (selectedItems == null) {
            selectedItems = listOf()
        }
        return selectedItems
    }

}

private fun MediaItem.toRestorePath(): String {
    return currentPath
}

/**
 * Converts the file path to a content Uri through UriUtils.file2Uri, so the file can be shared
 * with other apps.
 */
private fun MediaItem.toShareUri(): Uri {
    return UriUtils.file2Uri(File(currentPath))
}

}
