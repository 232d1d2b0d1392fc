/*
 * Shows recycle-bin items one per page in a ViewPager2 and lets the user delete, restore, move,
 * inspect, rotate, copy or open the current item. On creation it loads the record list from
 * RecycleBinStore, sorts it by the timeline setting and purges expired records, deleting their
 * files and saving the list. It then hands the current paths of the remaining records to
 * RecycleBinViewPagerAdapter, whose paths list becomes the shared source for currentPath, the
 * toolbar title and most actions. Actions are small callable classes chained through AlbumHelper,
 * StoragePermissions and RecycleBinStore; their completion callbacks set the changed flag and
 * either drop the current page or close the screen when it held the only item. The changed flag
 * goes back in the result intent on back navigation, and refresh toggles the toolbar, bottom bar
 * and system bars.
 */
package com.cytano.gallery.activity.recyclebin.viewpager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.format.DateFormat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.github.panpf.zoomimage.GlideZoomImageView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.MyApplication
import com.cytano.gallery.common.SelectableTextView
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV

import adapter.RecycleBinViewPagerAdapter
import app.preview.SelfCloseBridge
import app.config.AppConfig
import app.core.AppConstants
import app.album.api.LocalizedActivity
import app.album.api.MediaItem
import app.album.api.PageData
import app.album.api.Photo
import app.album.api.Refreshable
import app.event.PhotoListParcel
import app.ui.binding.ActivityViewPagerBinding
import exif.ExifFormatter
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import app.album.move.AlbumHelper
import app.album.move.ClipboardUtil
import app.album.move.ExternalAppLauncher
import app.file.FileUtils
import app.album.move.IntentLauncher
import app.album.move.NavigationBarHelper
import app.album.move.StoragePermissions
import app.album.move.WallpaperTintHelper
import helper.delay
import helper.delayArgs
import gallery.recyclebin.RecycleBinPhotoHolder2
import app.file.FilePathUtils
import app.store.RecycleBinStore
import toast.ToastUtils2
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ScreenUtils
import timber.log.Timber

import kotlinx.coroutines.launch

import java.io.File
import java.util.Date
import java.util.Optional
import java.util.stream.Collectors

import kotlin.math.roundToInt

/**
 * Implements Refreshable so that refresh can be triggered from outside to toggle full-screen
 * chrome.
 */
class RecycleBinViewPageActivity : LocalizedActivity(), Refreshable {

    private val TAG = "RecycleBinViewPageActivity"

    /**
     * Both icons are loaded in onCreate, but the favorite button is hidden there and nothing else
     * in this class reads them.
     */
    private var unfavoriteIcon: Drawable? = null
    private var favoriteIcon: Drawable? = null
    /**
     * Set by every completion callback after a store change, and written into the result intent by
     * onBackPressed so the caller can tell whether its list needs reloading.
     */
    private var changed = false
    /**
     * Public and lateinit because the nested callback classes reach the pager through it; it is
     * only valid after onCreate has inflated the layout.
     */
    public lateinit var binding: ActivityViewPagerBinding

    /**
     * 显示更多菜单
     *
     * @param view
     */
    private fun showMoreMenu(view: View) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.menuInflater.inflate(R.menu.recycle_bin_menu_more, popupMenu.menu)
        popupMenu.show()
        // The listener gets this activity twice; MoreMenuItemClickListener uses one reference for
        // lookups and the other as the Context for clipboard, chooser and dialog calls.
        popupMenu.setOnMenuItemClickListener(MoreMenuItemClickListener(this, this))
        popupMenu.setOnDismissListener(MenuDismissListener())
    }

    /**
     * Asks for confirmation, then goes through the storage permission step and the store deletion
     * via DeleteConfirmAction, DeleteAction and RefreshAfterDeleteAction.
     */
    private fun onDeleteClick(view: View) {
        var s: String? = currentPath()
        if (s == null) {
            s = ""
        }
        val adapter = binding.viewPager.adapter as RecycleBinViewPagerAdapter
        val photoPaths: List<String> = adapter.paths
        // Captured before the dialog opens: true when the pager holds exactly one path, so
        // finishing the deletion closes the screen instead of removing a page that would leave it
        // empty.
        val z = photoPaths.size == 1
        try {
            val string = getString(R.string.confirm_delte)
            // Any exception raised while building or showing the dialog is swallowed, so a failure
            // here does nothing visible.
            AlbumHelper.showConfirmDialog(this, string, DeleteConfirmAction(this, s, z), NoOpAction())
        } catch (ignore: Exception) {
        }
    }

    private fun onRestoreClick(view: View) {
        val s = currentPath() ?: ""
        val mmkv = RecycleBinStore.mmkv()
        val photos = RecycleBinStore.load(mmkv)
        // ShowPagerCallback only sets the changed flag, so the restored item stays on screen until
        // the activity is reopened.
        AlbumHelper.restoreFiles(this, mutableListOf(s), photos, mmkv, ShowPagerCallback(this))
    }

    private fun onMoveClick(view: View, datas: PhotoListParcel) {
        val s = currentPath() ?: ""
        val mmkv = RecycleBinStore.mmkv()
        val adapter = binding.viewPager.adapter as RecycleBinViewPagerAdapter
        val photoPaths: List<String> = adapter.paths
        val z = photoPaths.size == 1
        // The datas parcel is the one loaded and purged in onCreate, not a fresh read of the
        // store. As with delete, moving the only item calls onBackPressed, otherwise the current
        // page is removed.
        AlbumHelper.moveFiles(this, mutableListOf(s), datas, mmkv, ShowOrRemoveCallback(this, z))
    }

    /**
     * 查看详细
     *
     * @param behavior 对话框样式
     * @param photo    媒体信息
     */
    private fun showDetail(behavior: DialogBehavior = ModalDialog, photo: Photo) {
        // Builds the detail text as a list of labelled lines, then joins them into the dialog's
        // text view. The photo comes from onDetailClick, which fills it from the stored record.
        val dialog = MaterialDialog(this, behavior)
        dialog.title(R.string.detail)
        dialog.negativeButton(R.string.cancel, null, NoOpDialogShownCallback())
        dialog.onShow(NoOpDialogCallback())
        dialog.onDismiss(NoOpDialogDismissCallback())
        // The custom layout has to be attached before findViewById can return the text view and
        // the buttons below.
        dialog.customView(R.layout.photo_detail_dialog, null, true, false, true)
        val mediaInfoTv = dialog.findViewById<TextView>(R.id.media_info_tv)
        // The QR code button in the shared detail layout is always hidden here.
        dialog.findViewById<AppCompatButton>(R.id.show_qrcode).visibility = View.GONE
        val lines = ArrayList<String>()
        lines.add(getString(R.string.size) + "  :  " + FileUtils.formatFileSize(photo.size))
        // When mediaType is 3 only a duration line is added; any other type gets EXIF lines read
        // from the file at currentPath.
        if (photo.mediaType.toInt() == 3) {
            // The stored duration is divided by 1000 before AlbumHelper.formatDuration formats it.
            lines.add(getString(R.string.duration) + "  :  " + AlbumHelper.formatDuration((photo.duration / 1000).toLong()))
        } else {
            // Each EXIF tag is added only when present and non-empty. Any failure to open or parse
            // the file is logged, and the dialog still shows size, times and path.
            try {
                val inputStream = contentResolver.openInputStream(UriUtils.file2Uri(File(photo.currentPath)))
                inputStream?.use { stream ->
                    val exifInterface = ExifInterface(stream)
                    val brand = exifInterface.getAttribute(ExifInterface.TAG_MAKE)
                    if (!TextUtils.isEmpty(brand)) {
                        lines.add(getString(R.string.brand) + "  :  " + brand)
                    }
                    val model = exifInterface.getAttribute(ExifInterface.TAG_MODEL)
                    if (!TextUtils.isEmpty(model)) {
                        lines.add(getString(R.string.model) + "  :  " + model)
                    }
                    val focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)
                    if (!TextUtils.isEmpty(focalLength)) {
                        lines.add(getString(R.string.focal_length) + "  :  " + focalLength)
                    }
                    val aperture = exifInterface.getAttribute(ExifFormatter.apertureTag())
                    if (!TextUtils.isEmpty(aperture)) {
                        lines.add(getString(R.string.aperture) + "  :  " + aperture)
                    }
                    val exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)
                    if (!TextUtils.isEmpty(exposureTime)) {
                        val exposure = ExifFormatter.formatExposureTime(exposureTime!!)
                        lines.add(getString(R.string.exposure) + "  :  " + exposure)
                    }
                    val iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)
                    if (!TextUtils.isEmpty(iso)) {
                        lines.add("ISO  :  $iso")
                    }
                    val altitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                    if (!TextUtils.isEmpty(altitude)) {
                        lines.add(getString(R.string.altitude) + "  :  " + altitude)
                    }
                    val whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE)
                    if (!TextUtils.isEmpty(whiteBalance)) {
                        val whiteBalanceLabel = getString(R.string.white_balance)
                        // Per the EXIF standard, a white-balance value of 0 is shown as automatic
                        // and any other integer as manual.
                        lines.add("$whiteBalanceLabel :  " + (if (whiteBalance!!.toInt() == 0) getString(R.string.automatic) else getString(R.string.manual)))
                    }
                    val flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH)
                    if (!TextUtils.isEmpty(flash)) {
                        // Tests the lowest bit of the EXIF Flash value, which the standard uses
                        // for whether the flash fired. For example, 0x19 has bit 0 set and shows
                        // on, while 0x10 shows off.
                        lines.add(getString(R.string.flash) + "  :  " + (if (flash!!.toInt() and 1 != 0) getString(R.string.on) else getString(R.string.off)))
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e("回收站查看文件详细信息报错" + Log.getStackTraceString(e))
            }
        }
        // These two lines format dateToken and dateAdd as local date-time with a weekday.
        lines.add(getString(R.string.capture_time) + " :    " + DateFormat.format("yyyy-MM-dd HH:mm:ss E", Date(photo.dateToken)))
        lines.add(getString(R.string.delete_time) + " :    " + DateFormat.format("yyyy-MM-dd HH:mm:ss E", Date(photo.dateAdd)))
        lines.add(getString(R.string.original_path) + " :  " + FilePathUtils.displayPath(photo.originPath))
        val strBuilder = StringBuilder()
        // The last line is appended with the extra flag set, so AlbumHelper.appendItem can treat
        // the final entry differently from the ones before it.
        if (lines.size > 0) {
            var i = 0
            for (line in lines) {
                if (i == lines.size - 1) {
                    AlbumHelper.appendItem(strBuilder, line, true)
                } else {
                    AlbumHelper.appendItem(strBuilder, line)
                }
                i++
            }
        }
        val currentPath = FilePathUtils.displayPath(photo.currentPath)
        mediaInfoTv.text = strBuilder
        val filePath: SelectableTextView? = dialog.findViewById(R.id.file_path)
        filePath?.visibility = View.GONE
        // The path view is hidden on the line above, yet a click handler is still attached to it.
        filePath?.setOnClickListener { view1 ->
            onShowInFolderClick(currentPath, this, view1)
        }
        dialog.show()
    }

    private fun onShowInFolderClick(filePath: String, act: RecycleBinViewPageActivity, view: View) {
        openInFileManager(filePath, act)
    }

    /**
     * Builds a document URI for the external-storage documents provider and hands it to
     * IntentLauncher. Paths outside the public storage root get an unsupported toast instead.
     */
    private fun openInFileManager(s: String, activity: RecycleBinViewPageActivity) {
        val publicDir = Environment.getExternalStoragePublicDirectory("/").absolutePath
        val s1 = "$publicDir/"
        // The path is accepted if it is the root itself or starts with the root plus a slash; the
        // slash keeps a sibling such as a root path followed by "1" from matching.
        if (!s.startsWith(s1) && publicDir != s) {
            ToastUtils2.showRes(R.string.operation_not_supported)
            return
        }
        val s2 = s.replace(publicDir, "")
        // Example: with root /storage/emulated/0 and path /storage/emulated/0/DCIM/a.jpg, s2 is
        // /DCIM/a.jpg and the document id becomes primary:%2FDCIM%2Fa.jpg.
        val parse = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + s2.replace("/", "%2F"))
        IntentLauncher.openDocument(activity, parse)
    }

    /**
     * 查找筛选结果
     *
     * @param path 路径
     * @return 回收站记录
     */
    private fun findRecord(path: String?): MediaItem? {
        // Reloads the store on every call and returns the first record whose current path equals
        // path, or null; a null path matches only a record with a null current path.
        val mmkv = RecycleBinStore.mmkv()
        val parcel: PhotoListParcel = RecycleBinStore.load(mmkv)
        val iterator = parcel.photos.iterator()
        while (iterator.hasNext()) {
            val next: MediaItem = iterator.next() as MediaItem
            if (next.currentPath == path) {
                return next
            }
        }
        return null
    }

    /**
     * 查找当前图片视图
     *
     * @return 图片视图
     */
    private fun findCurrentImageView(): Any? {
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0, so the current page's
        // view is looked up by adapter position through its layout manager.
        val currentItem = binding.viewPager.currentItem
        val childAt = binding.viewPager.getChildAt(0) as RecyclerView
        val view: View?
        val layoutManager = childAt.layoutManager
        if (layoutManager != null) {
            view = layoutManager.findViewByPosition(currentItem)
        } else {
            view = null
        }
        // Returns null when the page is not laid out or has no sp_image view; callers check the
        // type with is before using it.
        return view?.findViewById<GlideZoomImageView>(R.id.sp_image)
    }

    /**
     * Looks up the record for the current path and converts it to a Photo for showDetail. Nothing
     * is shown when the path is null or no record matches.
     */
    private fun onDetailClick(activity: RecycleBinViewPageActivity, view: View) {
        val currentPath = activity.currentPath()
        var n0: Photo? = null
        if (currentPath != null) {
            val mmkv = RecycleBinStore.mmkv()
            val optional: Optional<MediaItem> = RecycleBinStore.load(mmkv).photos.stream().filter { i2 -> i2.currentPath == currentPath }.findFirst()

            if (optional.isPresent) {
                val q0: MediaItem = optional.get()
                // The Photo gets id -1, a name from the original path, and a file Uri built from
                // the original path rather than the recycle-bin copy.
                n0 = Photo(-1, AlbumHelper.fileNameOf(q0.originPath), q0.flags, q0.bucketId, q0.sortKey, q0.dateTaken, q0.dateAdded, q0.dateModified, q0.duration, "", 0, 0, 0, Uri.fromFile(File(q0.originPath)), "", q0.type, q0.currentPath, q0.originPath, q0.isFavorite)
            } else {
                n0 = null
            }
        }
        if (n0 != null) {
            showDetail(photo = n0)
        }
    }

    /**
     * For each expired record, scans the whole list and removes every entry with the same current
     * path, deleting that file. The list is saved once at the end, so one write covers all
     * removals.
     */
    private fun deleteFilesAndSave(needDeleteFiles: List<MediaItem>, datas: PhotoListParcel, recycleBinMMKV: MMKV) {
        for (k2 in needDeleteFiles) {
            val iter = datas.photos.iterator()
            while (iter.hasNext()) {
                val currDate = iter.next() as MediaItem
                if (currDate.currentPath == k2.currentPath) {
                    val removeFile = File(currDate.currentPath)
                    removeFile.delete()
                    // Removing through the iterator keeps the scan valid while the list changes.
                    iter.remove()
                }
            }
        }
        RecycleBinStore.save(recycleBinMMKV, datas)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Puts the changed flag into the launching intent and returns it as the result, so a completed
     * move, restore or delete is reported to the caller.
     */
    override public fun onBackPressed() {
        intent.putExtra("changed", changed)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityViewPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        NavigationBarHelper.applyImmersiveLayout(this, binding)
        // Holds the current paths of non-expired records in display order; it becomes the
        // adapter's data.
        val parcelableExtra: ArrayList<String> = ArrayList()
        val filePath = intent.getStringExtra(AppConstants.filePathKey)
        unfavoriteIcon = resources.getDrawable(R.drawable.un_favaite) // 未收藏
        favoriteIcon = resources.getDrawable(R.drawable.ic_favorite) // 收藏
        binding.buttonNav.weightSum = 5f
        val mmkv = RecycleBinStore.mmkv()
        val datas = RecycleBinStore.load(mmkv)
        val photoTimeLineConfigVersion = AppConfig.config.timeLineConfig
        // The sort depends on descOrAsc: stateNone sorts by bucketId descending, byteOne
        // ascending, and any other value keeps the stored order. Lists of one item or none are not
        // sorted.
        if (photoTimeLineConfigVersion.descOrAsc == AppConstants.stateNone) {
            val photos = datas.photos
            if (photos.size > 1) {
                photos.sortWith(DateDescComparator())
            }

        } else if (photoTimeLineConfigVersion.descOrAsc == AppConstants.byteOne) {
            val photos = datas.photos
            if (photos.size > 1) {
                photos.sortWith(DateAscComparator())
            }
        }
        val needRemoveFiles = ArrayList<MediaItem>()
        val currentTime = System.currentTimeMillis()
        val photos = datas.photos
        var next: String? = null
        var index = 0
        var foundIndex = 0

        // Splits records into expired ones, which are deleted later, and kept ones, whose current
        // path is added to parcelableExtra.
        for (nextObj in photos) {
            val q0 = nextObj as MediaItem
            // 超过30天的记录需要删除
            val flag = (q0.bucketId + 30 * 24 * 60 * 60 * 1000L + q0.orientation * 24L * 60 * 60 * 1000 - currentTime) <= 0
            // A record expires when bucketId plus 30 days plus orientation days, all in
            // milliseconds, is at or before now. For example, bucketId 1,000,000,000,000 with
            // orientation 0 expires once the clock reaches 1,002,592,000,000.
            if (flag) {
                needRemoveFiles.add(q0)
            } else {

                //获取回收站不存在需要删除的数据
                parcelableExtra.add(q0.currentPath)
                // foundIndex is the position in the kept list, not in photos, so expired records
                // before it do not shift the page. If no kept path matches, the pager opens at
                // page 0 and the title stays null.
                if (filePath == q0.currentPath) {
                    foundIndex = parcelableExtra.size - 1
                    next = q0.originPath.substring(q0.originPath.lastIndexOf("/") + 1, q0.originPath.length)
                }
            }
            index++
        }

        // Deletion runs after the loop, because deleteFilesAndSave changes datas.photos, the list
        // being iterated.
        if (needRemoveFiles.size > 0) {
            deleteFilesAndSave(needRemoveFiles, datas, mmkv)
        }
        var i: Int = foundIndex
        binding.toolbar.subtitle = "${i + 1}/${parcelableExtra.size}"
        binding.toolbar.title = next
        binding.btnFavaite.visibility = View.GONE


        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            // ActionBar
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        binding.toolbar.setNavigationOnClickListener { view ->
            onBackClick(view)
        }
        // The adapter must be set before getChildAt(0) returns the inner RecyclerView used by the
        // next two lines.
        binding.viewPager.adapter = RecycleBinViewPagerAdapter(this, parcelableExtra)
        val view = binding.viewPager.getChildAt(0) as RecyclerView
        // Clears the Glide request on each recycled holder; clearGlideImage assumes every holder
        // is a RecycleBinPhotoHolder2.
        view.addRecyclerListener { holder -> clearGlideImage(holder) }
        // Keeps up to four pages on each side of the current one alive.
        binding.viewPager.offscreenPageLimit = 4
        binding.viewPager.requestTransform()
        // Jumps to the opened item without animation, so onPageSelected sets the title from the
        // store right away.
        binding.viewPager.setCurrentItem(foundIndex, false)

        // A pageMode of "0" gives vertical paging; any other value gives horizontal paging.
        if (AppConfig.pageMode == "0") {
            //垂直
            binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        } else {
            //水平
            binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }

        // On every page change the store is reloaded to find the original file name for the
        // toolbar; the subtitle shows the 1-based position over the adapter's current size.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val adapter = binding.viewPager.adapter as RecycleBinViewPagerAdapter
                val photoPaths: List<String> = adapter.paths

                val s = photoPaths[position]
                val mmkv = RecycleBinStore.mmkv()
                val datas = RecycleBinStore.load(mmkv)
                var title = ""
                try {
                    // The loop does not stop at a match, so if several records share the current
                    // path, the last one sets the title; with no match the title is empty.
                    for (ele in datas.photos) {
                        val q0 = ele as MediaItem
                        if (q0.currentPath == s) {
                            title = q0.originPath.substring(q0.originPath.lastIndexOf("/") + 1, q0.originPath.length)
                        }
                    }
                } catch (ignore: Exception) {
                    Timber.tag(getTag()).e("registerOnPageChangeCallback:" + Log.getStackTraceString(ignore))
                }
                binding.toolbar.title = title
                binding.toolbar.subtitle = "${position + 1}/${photoPaths.size}"
            }
        })

        // Buttons that do not apply to the recycle bin (share, renew, privacy, favorite) are
        // hidden, and the rest are routed to the click handlers above.
        binding.btnMore.setOnClickListener { v ->
            showMoreMenu(v)
        }
        binding.btnShare.visibility = View.GONE
        binding.btnRenew.visibility = View.GONE

        binding.btnDelete.setOnClickListener { view -> onDeleteClick(view) }
        binding.btnRecover.setOnClickListener { view -> onRestoreClick(view) }
        binding.btnMove.setOnClickListener { view -> onMoveClick(view, datas) }
        binding.btnDetail.setOnClickListener { view -> onDetailClick(this, view) }
        binding.btnPrivacy.visibility = View.GONE

        // The wallpaper tint is applied both to the content root and to the pager.
        if (AppConfig.isWallpaperModeActive(this)) {
            val content = findViewById<View>(android.R.id.content)
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, content)
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, binding.viewPager)
        }
        // refresh is queued through delayArgs rather than called directly; its first run hides the
        // chrome, because the toolbar is visible at that point.
        delayArgs(this) { refresh() }
        delay(this)

    }

    /**
     * The home button finishes without the changed result that onBackPressed sets.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any exception from clearing the Glide request is ignored.
     */
    private fun clearGlideImage(holder: RecyclerView.ViewHolder) {
        val vh = holder as RecycleBinPhotoHolder2
        try {
            Glide.with(this).clear(vh.zoomImageView)
        } catch (e: Exception) {
            // No critical.
        }
    }

    /**
     * Declared nullable, but it returns adapter.paths at the pager's current item, so it depends
     * on that index being in range.
     */
    public fun currentPath(): String? {
        val currentItem = binding.viewPager.currentItem
        val adapter = binding.viewPager.adapter as RecycleBinViewPagerAdapter
        return adapter.paths[currentItem]
    }

    public fun setChanged(changed: Boolean) {
        this.changed = changed
    }

    public fun getTag(): String {
        return TAG
    }

    /**
     * Toggles on the toolbar's current visibility: if hidden, it shows both bars and the status
     * bar with set colors; otherwise it hides both bars, the status bar and the navigation bar.
     */
    override fun refresh() {
        if (binding.toolbar.visibility == View.GONE) {
            setChromeVisible(true)
            ImmersionBar.showStatusBar(window)
            ImmersionBar.with(this).statusBarColor(R.color.statusBar).hideBar(BarHide.FLAG_SHOW_BAR).navigationBarColor(R.color.tr).init()
        } else {
            setChromeVisible(false)
            ImmersionBar.hideStatusBar(window)
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        }
    }

    /**
     * requestLayout follows each visibility change so the pager gets a new layout at once.
     */
    public fun setChromeVisible(visible: Boolean) {
        if (visible) {
            binding.layoutBottom.visibility = View.VISIBLE
            binding.layoutBottom.requestLayout()
            binding.toolbar.visibility = View.VISIBLE
            binding.toolbar.requestLayout()
        } else {
            binding.layoutBottom.visibility = View.GONE
            binding.layoutBottom.requestLayout()
            binding.toolbar.visibility = View.GONE
            binding.toolbar.requestLayout()
        }
    }

    /**
     * Builds paging data for videos only: the adapter's paths filtered by a MIME type starting
     * with "video/", with duplicates removed, converted to file Uris, and the index of id in that
     * list.
     */
    fun buildPagerState(id: String): PageData {
        val adapter = binding.viewPager.adapter as RecycleBinViewPagerAdapter
        val photoPaths: List<String> = adapter.paths
        // 只保留视频路径
        val paths = photoPaths
            .stream()
            .filter { FilePathUtils.getMimeType(it).startsWith("video/") }
            .map { it }
            .distinct()
            .collect(Collectors.toList())
        // Stays -1 when id is not among the video paths. Example: paths a.jpg, b.mp4, c.mp4 with
        // id c.mp4 give list b.mp4, c.mp4 and index 1.
        var currentIndex = -1
        var i = 0
        for (ele in paths) {
            if (ele == id) {
                currentIndex = i
            }
            i++
        }
        val files: MutableList<Uri> = ArrayList()
        for (s in paths) {
            val file = File(s)
            // The non-null assertion throws if UriUtils cannot build a Uri for a file.
            files.add(UriUtils.file2Uri(file)!!)
        }
        return PageData(currentIndex, files)
    }

    /**
     * Runs after the user confirms; the deletion itself waits for the storage permission request
     * to call DeleteAction.
     */
    class DeleteConfirmAction(private val activity: RecycleBinViewPageActivity, val s: String, val z: Boolean) : () -> Unit {
        override fun invoke() {
            StoragePermissions.requestStoragePermission(activity, DeleteAction(s, activity, z))
        }
    }

    class DeleteAction(val s: String, val activity: RecycleBinViewPageActivity, val z: Boolean) : () -> Unit {
        override fun invoke() {
            // Deletes only the single path captured when the button was pressed, even if the page
            // changed while the dialog was open.
            RecycleBinStore.deletePhotos(mutableListOf(s), RefreshAfterDeleteAction(activity, z))
        }
    }

    /**
     * If the deleted item was the only one, sets a fresh result intent with changed true and
     * finishes; otherwise removes the page at the pager's current position.
     */
    class RefreshAfterDeleteAction(val activity: RecycleBinViewPageActivity, val z: Boolean) : () -> Unit {
        override fun invoke() {
            val adapter = activity.binding.viewPager.adapter as RecycleBinViewPagerAdapter
            activity.setChanged(true)
            if (z) {
                val resultIntent = Intent()
                resultIntent.putExtra("changed", true)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            } else {
                adapter.removeAt(activity.binding.viewPager.currentItem)
            }
        }
    }

    /**
     * Used as the cancel branch of the confirm dialog.
     */
    class NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Handles the more menu. Every branch works on the current pager path, and onMenuItemClick
     * always returns true, so the click counts as handled even when nothing happens.
     */
    class MoreMenuItemClickListener(
        private val activity: RecycleBinViewPageActivity,
        private val activity1: RecycleBinViewPageActivity
    ) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                // Copies a content Uri for the recycle-bin file. A missing record shows the
                // nothing toast; a failure to build the Uri or copy it shows not found.
                R.id.copy_to_clipboard -> {
                    val path: String? = activity.currentPath()
                    val record = activity.findRecord(path)
                    if (record != null) {
                        try {
                            val openInputStream = UriUtils.file2Uri(File(record.currentPath))
                            ClipboardUtil.copyUri(activity1, openInputStream!!)
                        } catch (e: java.lang.Exception) {
                            ToastUtils.showShort(R.string.not_found)
                        }
                    } else {
                        ToastUtils2.showRes(R.string.nothing)

                    }
                }
                R.id.open_by_other_app -> {
                    val currentPath = activity.currentPath()
                    if (currentPath != null) {
                        val record = activity.findRecord(currentPath)
                        if (record != null) {
                            try {
                                val openInputStream = UriUtils.file2Uri(File(record.currentPath))
                                val photoPath = record.currentPath
                                val type = FilePathUtils.getMimeType(photoPath)
                                // The display title is stored on the activity's intent before the
                                // chooser opens, so it also travels back with the result from
                                // onBackPressed.
                                activity.intent.putExtra("title", AlbumHelper.fileNameOf(record.originPath))
                                ExternalAppLauncher.openPhotoChooser(activity1, openInputStream!!, type)
                            } catch (e: java.lang.Exception) {
                                ToastUtils.showShort(R.string.not_found)
                            }
                        }
                    }
                }
                // Rotation changes by 90 degrees from the current angle rounded to an integer; for
                // example, 90.4 rounds to 90 and left rotation targets 0.
                R.id.left_ration -> {
                    val cView = activity.findCurrentImageView()
                    if (cView is GlideZoomImageView) {
                        // The rotate call runs in lifecycleScope, tying it to the activity's
                        // lifecycle.
                        activity.lifecycleScope.launch {
                            val i = cView.zoomable.transformState.value.rotation.roundToInt() - 90
                            cView.zoomable.rotate(i)
                        }
                    }
                }
                R.id.right_ration -> {
                    val cView = activity.findCurrentImageView()
                    if (cView is GlideZoomImageView) {
                        activity.lifecycleScope.launch {
                            val i = cView.zoomable.transformState.value.rotation.roundToInt() + 90
                            cView.zoomable.rotate(i)
                        }
                    }
                }
                R.id.fix_imageview -> {
                    val path: String? = activity.currentPath()
                    if (path != null) {
                        //根据ID修复图片
                        val photo = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        // With inJustDecodeBounds set, decodeFile fills only outWidth and
                        // outHeight without loading pixels; those sizes are passed to the page
                        // script.
                        android.graphics.BitmapFactory.decodeFile(path, photo)
                        val url = "file://" + path
                        val dialog = Dialog(activity1, R.style.full_dialog)
                        dialog.setCancelable(true)
                        val rootView: View =
                            View.inflate(activity, R.layout.full_dialog_layout, null)
                        var webview = rootView.findViewById<WebView>(R.id.mydialog_webview)
                        val settings = webview.settings
                        settings.setAllowUniversalAccessFromFileURLs(false);
                        settings.setAllowFileAccess(true);
                        settings.setAllowFileAccessFromFileURLs(true)
                        settings.javaScriptEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        webview.isHorizontalScrollBarEnabled = false //水平不显示
                        webview.isVerticalScrollBarEnabled = false //垂直不显示
                        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                        settings.setSupportZoom(true) //支持缩放
                        settings.builtInZoomControls = true //是否支持手势缩放
                        settings.useWideViewPort = true
                        settings.displayZoomControls = false //隐藏原生缩放控件
                        settings.setSupportMultipleWindows(true)
                        settings.domStorageEnabled = true
                        settings.setGeolocationEnabled(true)
                        settings.defaultTextEncodingName = "utf-8"
                        webview.webChromeClient =
                            object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                    super.onProgressChanged(view, newProgress)
                                    // Once the page finishes loading, it calls the aa function
                                    // with the file URL, width and height. Backslashes are escaped
                                    // before single quotes so the added escapes are not doubled.
                                    if (newProgress == 100) {
                                        // 转义后作为 JS 字符串参数
                                        val safeUrl = url.replace("\\", "\\\\").replace("'", "\\'")
                                        val path1 = "javascript:aa('" + safeUrl + "','" + photo.outWidth + "','" + photo.outHeight + "')"
                                        webview.post { webview.loadUrl(path1) }
                                    }
                                }
                            }
                        // Cancelling by back or an outside tap destroys the WebView; closing from
                        // the page goes through the bridge below instead.
                        dialog.setOnCancelListener {
                            webview.destroy()
                        }
                        val window = dialog.window
                        window?.setDimAmount(0.9f)
                        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        val params = webview.layoutParams as LinearLayout.LayoutParams
                        params.width = ScreenUtils.getScreenWidth()
                        params.height = ScreenUtils.getScreenHeight()
                        webview.layoutParams = params
                        // The page closes itself through the bridge named android: the dialog is
                        // dismissed, and the WebView is destroyed on the UI thread.
                        webview.addJavascriptInterface(SelfCloseBridge {
                            dialog.dismiss()
                            val closing = webview
                            activity1.runOnUiThread { closing.destroy() }
                            webview = null
                        }, "android")
                        // The asset page is loaded before the dialog is shown; the aa call is sent
                        // only when progress reaches 100.
                        webview.loadUrl("file:///android_asset/imageview.html")
                        dialog.setContentView(rootView)
                        webview.setBackgroundColor(Color.TRANSPARENT)
                        dialog.show()
                    }
                }
            }
            return true
        }
    }

    /**
     * Used when the more menu is dismissed and does nothing.
     */
    class MenuDismissListener : PopupMenu.OnDismissListener {
        override fun onDismiss(menu: PopupMenu) {
            // No op.
        }
    }

    /**
     * These three classes are the empty callbacks for the detail dialog's negative button, show
     * and dismiss events.
     */
    class NoOpDialogShownCallback : (MaterialDialog) -> Unit {
        override fun invoke(it: MaterialDialog) {
        }
    }

    class NoOpDialogCallback : (MaterialDialog) -> Unit {
        override fun invoke(it: MaterialDialog) {
        }
    }

    class NoOpDialogDismissCallback : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {
        }
    }

    /**
     * Completion callback for a move: z, captured when the button was pressed, chooses between
     * leaving through onBackPressed and removing the current page.
     */
    class ShowOrRemoveCallback(private val activity: RecycleBinViewPageActivity, private val z: Boolean) : () -> Unit {
        override fun invoke() {
            activity.setChanged(true)
            if (z) {
                activity.onBackPressed()
            } else {
                val adapter = activity.binding.viewPager.adapter as RecycleBinViewPagerAdapter
                adapter.removeAt(activity.binding.viewPager.currentItem)
            }
        }
    }

    /**
     * Completion callback for a restore; it only marks the result as changed.
     */
    class ShowPagerCallback(private val activity: RecycleBinViewPageActivity) : () -> Unit {
        override fun invoke() {
            activity.setChanged(true)
        }
    }

    /**
     * Sorts by bucketId, largest first, by swapping the operands; any element that is not a
     * MediaItem throws on the cast.
     */
    class DateDescComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return (o2 as MediaItem).bucketId.compareTo((o1 as MediaItem).bucketId)
        }
    }

    /**
     * Same key as DateDescComparator, but smallest bucketId first.
     */
    class DateAscComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return (o1 as MediaItem).bucketId.compareTo((o2 as MediaItem).bucketId)
        }
    }

}
