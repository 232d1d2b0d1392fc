/*
 * Full-screen pager over the stored history records. onCreate joins each record to the library
 * photo with the same id, sorts the items by the configured order and opens on the item whose uuid
 * came in the fileUUID extra. It then keeps the toolbar title, the position subtitle and the
 * attribute texts in step with the selected page. Buttons and the popup menu reach the current
 * page only through currentPhoto and rotateTarget, which both read the pager's position and
 * adapter. Delete actions call setChanged, and onBackPressed returns that flag as the changed
 * extra.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import adapter.HistoryImageViewPagerAdapter
import gallery.history.HistoryImageViewHolder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.album.api.LocalizedActivity
import base.ChromeToggle
import app.album.api.PageData
import app.album.api.Photo
import base.PhotoItem
import com.bumptech.glide.Glide
import com.github.panpf.zoomimage.GlideZoomImageView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.MyApplication
import androidx.lifecycle.lifecycleScope
import app.album.api.PhotoViews
import app.album.move.MediaAttrDisplay
import app.album.move.PermissionHelper
import app.album.move.WallpaperTintHelper
import app.album.move.setCloudStatusIcon
import app.config.AppConfig
import app.core.AppConstants
import app.file.FilePathUtils
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import toast.ToastUtils2
import com.cytano.gallery.preview.R
import databinding.ActivityHistoryImageViewPageBinding
import java.io.FileNotFoundException
import java.util.stream.Collectors
import kotlin.jvm.internal.Ref
import share.ShareHelper
import app.store.HistoryImagesStore
import utils.InsetsHelper
import utils.PhotoActionMenu
import utils.PhotoDetailDialog

class HistoryImageViewPageActivity : LocalizedActivity(), ChromeToggle {
    lateinit var binding: ActivityHistoryImageViewPageBinding
    /**
     * Set to true by DeletePhotoAction and by ConfirmPhotoAction's callback, and read only when
     * leaving through onBackPressed.
     */
    private var changed = false
    /**
     * The toolbar's visibility serves as the only flag. GONE means the chrome is hidden, so this
     * call shows the bars. Any other state hides them, together with the navigation bar.
     */
    override fun toggleChrome() {
        if (binding.toolbar.visibility == View.GONE) {//控制标题栏消失
            showChrome(true)
            ImmersionBar.showStatusBar(window)
            ImmersionBar.with(this).statusBarColor(R.color.statusBar).hideBar(BarHide.FLAG_SHOW_BAR)
                .navigationBarColor(R.color.tr).init()
        } else {
            showChrome(false)
            ImmersionBar.hideStatusBar(window)
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        }

    }

    /**
     * The flag travels back in the launch intent, which is set as the result, so the caller reads
     * changed from the result data.
     */
    override fun onBackPressed() {
        intent.putExtra("changed", changed)
        setResult(RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryImageViewPageBinding.inflate(layoutInflater)

        setContentView(binding.root)
        InsetsHelper.apply(this, binding)

        val photos = ArrayList<PhotoItem>()
        //获取 图片 id
        val imageId = intent.getStringExtra("fileUUID")

        //设置history  图片列表
        var targetStartIndex = 0

        // Holds the library photo of the opening page. movePhoto later overwrites it, and the move
        // button's closure keeps this same holder.
        val target = Ref.ObjectRef<Photo?>()
        val dbPhotos = HistoryImagesStore.load()
        // Records are grouped by imageId, so several records of one library photo share a single
        // lookup. The group order is not specified, and only the sort below fixes it.
        val collectHistoryImageMap =
            dbPhotos.records().stream().collect(Collectors.groupingBy { record -> ImageIdMapper(record) })
        var fileUUID: String? = null
        for (entry in collectHistoryImageMap.entries) {
            val key = entry.key
            // Each imageId must parse as a Long for ImageIdStringPredicate. A group with no
            // library photo adds no items.
            val list =
                MyApplication.app.photos.filter(ImageIdStringPredicate(key))
            if (list.size > 0) {
                val photo = list[0]
                // Each record becomes its own item, with the library photo's fields plus the
                // record's path and uuid, so one photo can fill several pages.
                for (file in entry.value) {
                    val item = PhotoViews.toPhotoItem(photo)
                    item.setPath(file.path())
                    item.setUuid(file.uuid())
                    // The original path is the albumNames entry, then "/", then the file name.
                    val fatherPath =
                        MyApplication.app.albumNames[photo.albumId] + "/" + photo.name
                    item.setOriginalPath(fatherPath)
                    photos.add(item)
                }
            }
        }
        val c = AppConfig.config.photoConfig
        // Only the two known sort settings reorder the list, and any other value keeps the
        // grouping order. Lists of zero or one item are left unsorted.
        if (c.descOrAsc == AppConstants.sortDesc) {
            if (photos.size > 1) {
                photos.sortWith(SortDescComparator())
            }
        } else if (c.descOrAsc == AppConstants.sortAsc) {
            if (photos.size > 1) {
                photos.sortWith(SortAscComparator())
            }
        }
        //定位到指定的位置
        for ((index, photo) in photos.withIndex()) {
            if (photo.uuid() == imageId) {
                targetStartIndex = index
                val find = MyApplication.app.photos.firstOrNull { item ->
                    item.id == photo.photoId()
                }
                target.element = find
                fileUUID = find?.name
            }
        }

        // The subtitle is 1-based: opening at index 2 of 5 items shows 3/5.
        binding.toolbar.subtitle = "${targetStartIndex + 1}/${photos.size}"
        binding.toolbar.title = fileUUID
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackClicked() }

        binding.viewPager.adapter =
            HistoryImageViewPagerAdapter(this, photos)
        (binding.viewPager.getChildAt(0) as RecyclerView).addRecyclerListener { holder ->
            val imageHolder = holder as HistoryImageViewHolder
            try {
                Glide.with(this).clear(imageHolder.zoomImageView)
            } catch (e: Exception) {
                // 回收时释放图片失败可忽略
            }
        }

        // Up to four pages on each side of the visible one stay built.
        binding.viewPager.offscreenPageLimit = 4
        
        binding.viewPager.setCurrentItem(targetStartIndex, false)
        // The icon is set here, but the view is hidden further down until showChrome makes it
        // visible.
        val photoImageView = binding.isOnCloud
        setCloudStatusIcon(photoImageView, target.element)

        // Page mode "0" scrolls vertically, and every other value scrolls horizontally.
        if (AppConfig.pageMode == "0"
        ) binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        else binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // On each selection the title comes from the record's own path, while onCreate used
            // the library photo's name. The attributes and cloud icon update only when the photo
            // is still in the library.
            override fun onPageSelected(position: Int) {
                val adapter = (binding.viewPager.adapter as HistoryImageViewPagerAdapter)
                val list = adapter.items()
                val photo = list[position]
                binding.toolbar.title = PhotoActionMenu.fileName(photo.path())
                binding.toolbar.subtitle = "${position + 1}/${list.size}"
                val find = MyApplication.app.photos.firstOrNull { item ->
                    item.id == photo.photoId()
                }
                if (find != null) {
                    MediaAttrDisplay.INSTANCE.showPhotoAttributes(
                        this@HistoryImageViewPageActivity,
                        binding.text1,
                        binding.text2,
                        binding.text3,
                        find
                    )
                    setCloudStatusIcon(binding.isOnCloud, find)
                }
            }
        })
        //更多
        binding.moreButton.setOnClickListener { view -> showMenu(this, view) }
        //分享
        binding.shareButton.setOnClickListener { deleteCurrent() }
        binding.shareButton.visibility = View.VISIBLE
        // Favorite is hidden here, and copy, send and rename are hidden below.
        binding.favoriteButton.visibility = View.GONE
        //删除
        binding.deleteButton.setOnClickListener { confirmDelete(this) }
        binding.copyButton.visibility = View.GONE
        binding.sendButton.visibility = View.GONE
        // Opens the current photo through movePhoto, which also updates the shared target.
        binding.moveButton.setOnClickListener { view -> movePhoto(this, target, view) }
        binding.renameButton.visibility = View.GONE

        if (AppConfig.isWallpaperModeActive(this)) {
            val styler = WallpaperTintHelper.INSTANCE
            styler.applyWallpaperTint(this, findViewById<View>(android.R.id.content))
            styler.applyWallpaperTint(this, binding.viewPager)
        }
        binding.isOnCloud.visibility = View.GONE
        binding.detailButton.setOnClickListener { showDetail(this) }


        PhotoViews.setOnToggleListener(this) { toggleChrome() }
        PhotoViews.setupSystemBars(this)

        //显示文件信息
        lifecycleScope.launch(Dispatchers.Main) {
            // Runs after onCreate returns, because Dispatchers.Main posts the block. It shows the
            // start page's attributes once, and nothing when the start item had no library photo.
            val startPhoto = target.element ?: return@launch
            MediaAttrDisplay.INSTANCE.showPhotoAttributes(
                this@HistoryImageViewPageActivity,
                binding.text1,
                binding.text2,
                binding.text3,
                startPhoto
            )
        }

        binding.bottomMenu.setWeightSum(5f)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A key that handleVolumeKey reports as handled is consumed, and any other key goes to the
        // default handling.
        if (handleVolumeKey(keyCode, event, binding.viewPager)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val optionId = item.itemId
        if (optionId == android.R.id.home) {
            // Unlike onBackPressed, this path sets no result.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setChanged(changed: Boolean) {
        this.changed = changed
    }

    /**
     * The bars, toolbar and cloud icon change visibility together. requestLayout follows each bar
     * change so the layout is measured again.
     */
    fun showChrome(visible: Boolean) {
        if (visible) {
            binding.bottomBar.visibility = View.VISIBLE
            binding.bottomBar.requestLayout()
            binding.toolbar.visibility = View.VISIBLE
            binding.toolbar.requestLayout()
            binding.isOnCloud.visibility = View.VISIBLE

        } else {
            binding.isOnCloud.visibility = View.GONE
            binding.bottomBar.visibility = View.GONE
            binding.bottomBar.requestLayout()
            binding.toolbar.visibility = View.GONE
            binding.toolbar.requestLayout()

        }
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    /**
     * The popup's clicks go to MenuItemClickListener, which receives this activity twice.
     * Dismissing the popup does nothing.
     */
    private fun showMenu(activity: HistoryImageViewPageActivity, view: View) {
        val menu = PopupMenu(view.context, view)
        menu.menuInflater.inflate(R.menu.recycle_bin_menu_more, menu.menu)
        menu.show()
        menu.setOnMenuItemClickListener(MenuItemClickListener(this, activity))
        menu.setOnDismissListener(EmptyDismissListener())
    }

    /**
     * Prompts with the confirm_delte text and hands over DeletePhotoAction and NoOpAction as the
     * two callbacks.
     */
    private fun confirmDelete(activity: HistoryImageViewPageActivity) {
        PhotoActionMenu.deletePhotos(
            activity, activity.getString(R.string.confirm_delte), DeletePhotoAction(activity),
            NoOpAction
        )
    }

    /**
     * Shares the current page. It collects the uris of every library photo with the item's photoId
     * and sends them with the MIME type taken from the first photo's name. Nothing happens when
     * the photo has left the library.
     */
    fun deleteCurrent() {
        val photo = currentPhoto()
        if (photo != null) {
            val id = photo.photoId()
            val photos = MyApplication.app.photos.filter(PhotoIdLongPredicate(id))
            if (photos.size > 0) {
                val targetFile = FilePathUtils.getMimeType(photos[0].name)
                val uriList = photos.map(PhotoUriMapper)
                ShareHelper.share(uriList, targetFile, this)
            }
        }
    }

    /**
     * Reads the adapter's live list at the pager position. The index is not checked, so the
     * position must lie within that list.
     */
    fun currentPhoto(): PhotoItem? {
        val position = this.binding.viewPager.currentItem
        val list = (this.binding.viewPager.adapter as HistoryImageViewPagerAdapter).items()
        return list[position]
    }

    // 当前页中可缩放的图片视图，未找到时为 null
    internal fun rotateTarget(): Any? {
        val currentItem = binding.viewPager.currentItem
        val recyclerView = binding.viewPager.getChildAt(0) as RecyclerView
        // findViewByPosition returns null when the page's view is not attached, which makes the
        // result null too.
        val itemView = recyclerView.layoutManager?.findViewByPosition(currentItem)
        return itemView?.findViewById<GlideZoomImageView>(R.id.sp_image)
    }

    /**
     * Lists the video uris among the pager's photos, in pager order, plus the position of photoId
     * in that list. Example: distinct ids [7, 3, 9], where 3 and 9 are videos and photoId is 9,
     * give uris [u3, u9] and index 1. A photoId that is not among them leaves index at 0.
     */
    fun videoUris(photoId: Long): PageData {
        val adapter = binding.viewPager.adapter as HistoryImageViewPagerAdapter
        // distinct keeps the first position of each id, since several history records can point to
        // one photo.
        val ids = adapter.items().stream().map { item -> PhotoIdMapper(item) }.distinct()
            .collect(Collectors.toList())
        val idPredicate = PhotoIdInListPredicate(ids)
        val videos = MyApplication.app.photos.stream()
            .filter { item -> idPredicate(item) }
            .filter { item -> VideoTypePredicate(item) }
            .collect(Collectors.toList())
        val uris = ArrayList<Uri>()
        // The map lets the loop below walk ids in pager order and ignore the order of the video
        // stream.
        val photoMap = LinkedHashMap<Long, Photo>()
        for (video in videos) {
            photoMap[video.id] = video
        }
        var index = 0
        for (id in ids) {
            if (photoMap.containsKey(id)) {
                val video = photoMap[id]
                if (id == photoId) {
                    index = uris.size
                }
                uris.add(video!!.uri)
            }
        }
        ids.clear()
        videos.clear()
        photoMap.clear()
        return PageData(index, uris)
    }

    /**
     * Opens the detail dialog for the library photo behind the current page, with a
     * ConfirmPhotoAction holding that photo and the adapter as its callback. Shows a not_found or
     * nothing toast when the item or its library photo is missing.
     */
    private fun showDetail(activity: HistoryImageViewPageActivity) {
        val photo = currentPhoto()
        if (photo == null) {
            ToastUtils2.showRes(R.string.not_found)
            return
        }
        val adapter = binding.viewPager.adapter as HistoryImageViewPagerAdapter
        val photoList =
            MyApplication.app.photos.filter(PhotoIdEqualsPredicate(photo))
        if (photoList.size == 0) {
            ToastUtils2.showRes(R.string.nothing)
            return
        }
        val selected = photoList[0]
        PhotoDetailDialog.show(activity, ConfirmPhotoAction(activity, selected, adapter, this))
    }

    /**
     * Opens the current page's library photo, refreshing target to it; when no photo matches,
     * target keeps its earlier value. On Android Q and later, images get the original uri, so
     * location metadata is kept. With storage permission they also get a real file path, and if
     * the request is refused the path passed is empty.
     */
    private fun movePhoto(
        activity: HistoryImageViewPageActivity,
        target: Ref.ObjectRef<Photo?>,
        view: View
    ) {
        val photo = currentPhoto() ?: return
        val photos =
            MyApplication.app.photos.filter(PhotoIdMatchPredicate(photo))
        if (photos.size > 0) {
            target.element = photos[0]
        }
        val nextTarget = target.element
        if (nextTarget != null) {
            if (nextTarget.mediaType.toInt() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                val permissions = PhotoActionMenu.storagePermissions()
                val selectUri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.setRequireOriginal(nextTarget.uri)
                    } else {
                        nextTarget.uri
                    }
                if (XXPermissions.isGranted(view.context, *permissions)) {
                    try {
                        PhotoActionMenu.openPhoto(
                            this,
                            photo = nextTarget,
                            path = PhotoActionMenu.realPath(activity, selectUri)
                        )
                    } catch (e: FileNotFoundException) {
                        // A FileNotFoundException from openPhoto shows a toast instead of
                        // propagating, and each call below is wrapped the same way.
                        ToastUtils2.show("\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u67e5\u770b")
                    }
                } else {
                    XXPermissions.with(view.context).permission(*permissions).interceptor(PermissionHelper())
                        .request { _, allGranted ->
                            if (allGranted) {
                                try {
                                    PhotoActionMenu.openPhoto(
                                        this,
                                        photo = nextTarget,
                                        path = PhotoActionMenu.realPath(activity, selectUri)
                                    )
                                } catch (e: FileNotFoundException) {
                                    ToastUtils2.show("\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u67e5\u770b")
                                }
                            } else {
                                try {
                                    PhotoActionMenu.openPhoto(this, photo = nextTarget, path = "")
                                } catch (e: FileNotFoundException) {
                                    ToastUtils2.show("\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u67e5\u770b")
                                }
                            }
                        }
                }
            } else {
                // Non-image media open without a resolved path or a permission check.
                PhotoActionMenu.openPhoto(
                    activity,
                    photo = nextTarget
                )
            }
        }
    }

}
