/*
 * Shows the media of one privacy album in a full-screen pager and runs file actions on whichever
 * item is on screen. onCreate takes the album key from the parent folder of the file path in the
 * intent. It loads that album from PrivacyMediaStore, filters and sorts it by the privacy album
 * config, and opens the pager on the clicked file. Every button and menu action reads the path
 * through getCurrentPath, which indexes the adapter's items with the pager's current item. Actions
 * that delete or move that item either remove it from the adapter or leave the screen when it was
 * the last one. Each of them sets isChanged, which onBackPressed returns as the "changed" extra.
 * Editing in another app is a two-step handshake: the edit menu sets isEditing and
 * editLastModified, and onResume compares them with the file to decide whether to reload the page
 * or leave.
 */
package com.cytano.gallery.activity.privacy.viewpager

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.album.api.LocalizedActivity
import app.album.api.Photo
import app.album.api.Refreshable
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.github.panpf.zoomimage.GlideZoomImageView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.preview.R
import app.config.AppConfig
import app.core.AppConstants
import app.ui.binding.ActivityViewPagerBinding
import app.album.move.AlbumHelper
import app.album.move.ClipboardUtil
import app.album.move.ExternalAppLauncher
import app.album.move.NavigationBarHelper
import app.album.move.PermissionHelper
import app.album.move.StoragePermissions
import app.album.move.WallpaperTintHelper
import app.album.move.runAfterDelay
import app.album.move.setMaxBrightness
import java.io.File
import java.io.FileNotFoundException
import java.util.stream.Collectors
import com.hjq.permissions.XXPermissions
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import preview.PhotoPreviewAdapter
import preview.PrivacyPhotoViewHolder
import timber.log.Timber
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import com.blankj.utilcode.util.ScreenUtils
import share.ShareHelper
import toast.ToastUtils2
import app.file.FilePathUtils
import app.preview.SelfCloseBridge

class PrivacyPhotoViewPagerActivity : LocalizedActivity(), Refreshable {

    /**
     * Assigned first thing in onCreate; every other method reaches views through it, so none of
     * them may run before setContentView.
     */
    lateinit var binding: ActivityViewPagerBinding

    /**
     * Set to true by every path that deletes, moves, copies out or re-edits an item, and sent back
     * to the caller by onBackPressed.
     */
    var isChanged = false
    /**
     * Set only by the edit menu's launch callback, and cleared in onResume after the edited file
     * has been checked.
     */
    var isEditing = false
    /**
     * The file's lastModified when the external editor was launched; onResume treats any other
     * value as a change.
     */
    var editLastModified = 0L
    private val tag = "PrivacyPhotoViewPager"
    /**
     * Used as the Timber tag when the page-change callback fails; it starts empty.
     */
    var errorPrefix = ""
    /**
     * Keeps its previous value for orientations other than landscape or portrait, and starts as
     * true.
     */
    private var isLandscape = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 使用统一导航栏适配工具
        NavigationBarHelper.applyImmersiveLayout(this, binding)

        // ORIENTATION_UNDEFINED and ORIENTATION_SQUARE match no branch and leave the default.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> isLandscape = true
            Configuration.ORIENTATION_PORTRAIT -> isLandscape = false
        }

        val photoPaths = mutableListOf<String>()
        var clickedPosition = 0
        // Without the extra the path is empty, so no photo matches and clickedPosition stays 0.
        val filePath = intent.getStringExtra(AppConstants.filePathKey) ?: ""
        // The album key is whatever FilePathUtils.getFileName returns for the clicked file's
        // parent path, so all paged items come from the clicked file's album.
        val albumPath = FilePathUtils.getFileName(
            FilePathUtils.getParentPath(filePath)
        )

        // The returned list is edited in place below, by removeIf and sortWith.
        val photos = PrivacyMediaStore.getAlbumMedias(albumPath)

        setupToolbar()
        // The config is read once here; later changes to it do not reorder an open pager.
        val config = AppConfig.config.privacyAlbumPhotoConfig

        // Filtering only happens when one to three types are chosen; an empty list or four or more
        // shows everything. For example, filterTypes holding only filterGif keeps just the items
        // for which isGif is true.
        if (config.filterTypes.isNotEmpty() && config.filterTypes.size < 4) {
            val filterTypes = config.filterTypes
            photos.removeIf { hiddenFilter(filterTypes, it) }
        }

        // sortField 0 sorts by dateToken and 1 by dateAdded. descOrAsc equal to stateNone puts the
        // newest first, and byteOne puts the oldest first. Any other value of either field keeps
        // the store's order.
        if (config.sortField.toInt() == 0) {
            if (config.descOrAsc == AppConstants.stateNone) {
                if (photos.size > 1)
                    // sortWith is a stable sort, so items with equal dateToken keep the store's
                    // relative order.
                    photos.sortWith { p1, p2 ->
                        p2.dateToken.compareTo(p1.dateToken)
                    }
            } else if (config.descOrAsc == AppConstants.byteOne) {
                if (photos.size > 1)
                    photos.sortWith { p1, p2 ->
                        p1.dateToken.compareTo(p2.dateToken)
                    }
            }
        } else if (config.sortField.toInt() == 1) {
            if (config.descOrAsc == AppConstants.stateNone) {
                if (photos.size > 1)
                    photos.sortWith { p1, p2 ->
                        p2.dateAdded.compareTo(p1.dateAdded)
                    }
            } else if (config.descOrAsc == AppConstants.byteOne) {
                if (photos.size > 1)
                    photos.sortWith { p1, p2 ->
                        p1.dateAdded.compareTo(p2.dateAdded)
                    }
            }
        }

        // clickedPosition is the index of an exact string match; if several entries match, the
        // last one wins. Example: filePath at index 2 of 5 gives the subtitle "3/5".
        for ((index, photo) in photos.withIndex()) {
            if (photo.path == filePath)
                clickedPosition = index
            photoPaths.add(photo.path)
        }

        // recover, renew and favorite are hidden here for every privacy item, and the weight sum
        // of the remaining bottom buttons is fixed at 6.
        binding.buttonNav.setWeightSum(6f)
        binding.recoverButton.setVisibility(View.GONE)
        binding.renewButton.setVisibility(View.GONE)
        binding.favoriteButton.setVisibility(View.GONE)

        // With an empty list no adapter is attached and no button listeners are set;
        // showEmptyState hides the pager and the buttons instead.
        if (photoPaths.size > 0) {
            binding.onCloudIcon.setVisibility(View.GONE)
            // The subtitle is one-based: position 0 of 4 shows "1/4".
            binding.topToolbar.subtitle =
                (clickedPosition + 1).toString() + "/" + photoPaths.size.toString()
            val fileName = FilePathUtils.getLastSegment(
                photoPaths[clickedPosition]
            )
            binding.topToolbar.title = fileName

            // The adapter keeps the path list; every later removal or rename goes through it,
            // never through photoPaths.
            binding.viewPager.adapter = PhotoPreviewAdapter(this, photoPaths)
            (binding.viewPager.getChildAt(0) as RecyclerView).addRecyclerListener { holder ->
                releaseHolder(
                    holder
                )
            }
            // ViewPager2 keeps up to 4 pages bound on each side of the current one. The recycler
            // listener above clears their Glide loads through releaseHolder once they are
            // recycled.
            binding.viewPager.setOffscreenPageLimit(4)
            // false jumps straight to the clicked item without a scroll animation.
            binding.viewPager.setCurrentItem(clickedPosition, false)
            // pageMode "0" selects ViewPager2's vertical orientation (1); any other value pages
            // horizontally (0).
            if (AppConfig.pageMode == "0") {
                binding.viewPager.setOrientation(1)
            } else {
                binding.viewPager.setOrientation(0)
            }

            binding.viewPager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    // Reads the adapter's items at selection time, so title and count reflect
                    // earlier removals and renames. Any exception is logged instead of thrown.
                    override fun onPageSelected(position: Int) {
                        val adapter = binding.viewPager.adapter as PhotoPreviewAdapter
                        val paths = adapter.items
                        try {
                            val path = paths[position]
                            // A null entry leaves the previous title and subtitle in place.
                            if (path == null) {
                                return
                            }
                            binding.topToolbar.subtitle =
                                (position + 1).toString() + "/" + paths.size.toString()
                            val title = FilePathUtils.getLastSegment(path)
                            binding.topToolbar.title =
                                title
                        } catch (e: Exception) {

                            Timber.tag(
                                errorPrefix).e(

                                "隐私空间翻页回掉报错:" + Log.getStackTraceString(e)

                            )
                        }
                    }
                }
            )

            // The button names do not match the handlers. moveButton copies to the system album,
            // detailButton opens the detail dialog, privacyButton moves to another privacy album,
            // and shareButton shares.
            binding.deleteButton.setOnClickListener {
                onDeleteClick(it)
            }
            binding.moveButton.setOnClickListener {
                onSaveClick(it)
            }
            binding.detailButton.setOnClickListener {
                onOpenClick(it)
            }
            binding.privacyButton.setOnClickListener {
                onDetailClick(it)
            }
            binding.shareButton.setOnClickListener {
                onPublishClick(it)
            }
            binding.moreButton.setOnClickListener {
                onMoreClick(it)
            }

        } else {
            showEmptyState()
        }

        // The tint is applied both to the content root and to the pager.
        if (AppConfig.isWallpaperModeActive(this)) {
            val statusBarView = findViewById<View>(android.R.id.content)
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, statusBarView)

            val imageViews = binding.viewPager
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, imageViews)
        }
        // refresh toggles the bars, so what this delayed call does depends on the toolbar's
        // visibility at that moment: visible means the bars get hidden.
        runAfterDelay {
            refresh()
        }


        setMaxBrightness()
        // The MainScope is not tied to the activity lifecycle; about 100 ms after start it hides
        // the three text views and sets the title again.
        MainScope().launch(Dispatchers.Main) {
            binding.firstText.setVisibility(View.GONE)
            binding.secondText.setVisibility(View.GONE)
            binding.thirdText.setVisibility(View.GONE)

            delay(100.toLong())

            // Skips the title when the list is empty, since then 0 < 0 is false.
            if (clickedPosition < photoPaths.size) {
                val path = photoPaths[clickedPosition]
                val fileName = FilePathUtils.getLastSegment(path)
                binding.topToolbar.title = fileName
            }
        }
    }

    /**
     * The navigation icon goes through onBackPressed, which attaches the result; the home item in
     * onOptionsItemSelected calls finish directly.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.topToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.topToolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * Does nothing when there is no current path; otherwise deletePhoto asks for confirmation.
     */
    private fun onDeleteClick(view: View) {
        val path = getCurrentPath() ?: return
        deletePhoto(path)
    }

    /**
     * shouldExit is fixed at click time from the item count. After the storage permission is
     * granted, the copy dialog gets adapterRefresh(shouldExit) as its completion callback.
     */
    private fun onSaveClick(view: View) {
        val path = getCurrentPath()
        val shouldExit = (binding.viewPager.adapter as PhotoPreviewAdapter).getItemCount() == 1

        path?.let {
            StoragePermissions.requestStoragePermission(this@PrivacyPhotoViewPagerActivity) {
                AlbumHelper.showCopyToAlbumDialog(
                    this@PrivacyPhotoViewPagerActivity,
                    mutableListOf(it),
                    adapterRefresh(shouldExit)
                )
            }
        }
    }

    /**
     * Turns the stored PrivacyPhoto into a Photo for the shared detail dialog. The Photo has id -1
     * and a file Uri built from the stored path. Any exception while building it leaves photoItem
     * null, and then nothing is shown.
     */
    private fun onOpenClick(view: View) {
        val path = getCurrentPath() ?: return
        var photoItem: Photo? = null

        try {
            val privacyPhoto = PrivacyMediaStore.getMediaByPath(path)

            if (privacyPhoto == null) {
                ToastUtils2.showRes(R.string.not_found)
                return
            }

            // 创建Photo对象的参数
            val photoName = FilePathUtils.getLastSegment(privacyPhoto.name)
            val mediaType = privacyPhoto.mediaType
            val timestamp = privacyPhoto.dateAdded
            val size = privacyPhoto.size
            val modifiedDate = privacyPhoto.dateToken
            val duration = privacyPhoto.duration
            val addedDate = privacyPhoto.dateAdded
            val albumName = privacyPhoto.albumName
            val width = privacyPhoto.width
            val height = privacyPhoto.height
            val filePath = privacyPhoto.path
            val fileUri = Uri.fromFile(File(filePath))
            val id = -1L
            val orientation = privacyPhoto.orientation
            val sourcePath = privacyPhoto.path

            photoItem = Photo(
                id,
                photoName,
                mediaType,
                timestamp,
                size,
                modifiedDate,
                duration,
                addedDate,
                -1L,
                albumName,
                0,
                width,
                height,
                fileUri,
                "",
                orientation.toInt(),
                sourcePath
            )
        } catch (e: Exception) {
            // 忽略异常
        }

        photoItem?.let {
            // Only mediaType 1 goes through the permission check and location read; any other type
            // shows details without a location.
            if (it.mediaType.toInt() == 1) {
                // 图片类型处理
                val permissions = AlbumHelper.requiredPermissions()
                // On Android Q and later, setRequireOriginal asks for the original content, so
                // location metadata is not redacted.
                val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.setRequireOriginal(it.uri)
                } else {
                    it.uri
                }

                // With permissions already granted the location is read at once; otherwise the
                // request result continues in onPermissionResult with the same Uri and Photo.
                if (XXPermissions.isGranted(view.context, *permissions)) {
                    try {
                        val location = AlbumHelper.readPhotoLocation(this, contentUri)
                        AlbumHelper.showPhotoDetailWithMode(this, true, photo = it, location = location)
                    } catch (e: FileNotFoundException) {
                        ToastUtils2.show("文件不存在，无法查看")
                    }
                } else {
                    XXPermissions.with(view.context)
                        .permission(*permissions)
                        .interceptor(PermissionHelper())
                        .request { grantedPermissions, allGranted ->
                            onPermissionResult(contentUri, it, grantedPermissions, allGranted)
                        }
                }
            } else {
                // 非图片类型处理
                AlbumHelper.showPhotoDetailWithMode(this, true, photo = it)
            }
        }
    }

    /**
     * Either way the detail dialog opens: with the read location when all permissions are granted,
     * or with an empty location when they are not. A missing file only shows a toast.
     */
    private fun onPermissionResult(
        photoUri: Uri,
        photo: Photo,
        permissions: List<String>,
        allGranted: Boolean
    ) {
        if (allGranted) {
            try {
                val location = AlbumHelper.readPhotoLocation(this, photoUri)
                AlbumHelper.showPhotoDetailWithMode(
                    this,
                    true,
                    photo = photo,
                    location = location
                )
            } catch (e: FileNotFoundException) {
                ToastUtils2.show("文件不存在，无法查看")
            }
        } else {
            try {
                AlbumHelper.showPhotoDetailWithMode(
                    this,
                    true,
                    photo = photo,
                    location = ""
                )
            } catch (e: FileNotFoundException) {
                ToastUtils2.show("文件不存在，无法查看")
            }
        }
    }

    /**
     * Clears the Glide request on a recycled page so its image is released. The cast expects every
     * holder to be a PrivacyPhotoViewHolder, and only the clear call sits inside the try.
     */
    private fun releaseHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as PrivacyPhotoViewHolder
        try {
            Glide.with(this).clear(viewHolder.getZoomImageView())
        } catch (e: Exception) {

        }

    }

    private fun onMoreClick(view: View) {
        showMoreMenu(view, this@PrivacyPhotoViewPagerActivity)
    }

    private fun onPublishClick(view: View) {
        publishToGallery()
    }

    /**
     * getCurrentPath must be non-null here because of the !!. needExit is taken at click time, and
     * a path missing from the store only shows a toast.
     */
    private fun onDetailClick(view: View) {
        val path = getCurrentPath()

        val needExit = (binding.viewPager.adapter as PhotoPreviewAdapter).getItemCount() == 1

        val privacyPhoto = PrivacyMediaStore.getMediaByPath(path!!)
        if (privacyPhoto == null) {
            ToastUtils2.showRes(R.string.nothing)
            return
        }

        AlbumHelper.showMoveToPrivacyAlbum(
            this@PrivacyPhotoViewPagerActivity,
            privacyPhoto,
            refreshOrExit(needExit)
        )

    }

    /**
     * 显示重命名对话框
     */
    private fun showRenameDialog(
        originalPath: String,
        activity: PrivacyPhotoViewPagerActivity,
        pathCallback: (String) -> Unit
    ) {
        // The extension is taken from the last dot in the full path. For /a/b/cat.jpg that is
        // ".jpg", and the field is prefilled with the name without its extension, such as "cat".
        val extensionStart = originalPath.lastIndexOf(".")
        val fileName = FilePathUtils.getLastSegment(originalPath)
        var newFileName: String

        newFileName = AlbumHelper.fileNameWithoutExtension(fileName)

        val extension = originalPath.subSequence(extensionStart, originalPath.length)
        var userInput: String = ""

        // noAutoDismiss keeps the dialog open after a failed rename so the user can try another
        // name; each branch dismisses it explicitly.
        val dialog: MaterialDialog = MaterialDialog(activity)
        dialog.noAutoDismiss()
        // inputType 1 is InputType.TYPE_CLASS_TEXT. userInput holds the text last reported by the
        // input callback.
        dialog.input(
            hintRes = R.string.input_file_name,
            prefill = newFileName,
            inputType = 1
        ) { _: MaterialDialog, input: CharSequence ->
            userInput = input.toString()
        }

        dialog.positiveButton(
            R.string.confirm
        ) {
            // Dismisses without touching the file when the name is unchanged.
            if (newFileName == userInput) {
                it.dismiss()
                return@positiveButton
            }
            newFileName = userInput
            // The old extension is always kept: input "dog" with extension ".jpg" gives dog.jpg in
            // the same folder.
            val fullNewName = newFileName + extension

            val newFile: File =
                File(FilePathUtils.getParentPath(originalPath), fullNewName)

            // An existing target is refused, and the dialog stays open.
            if (newFile.exists()) {
                ToastUtils2.showRes(R.string.existed)
                return@positiveButton
            }
            // When the file rename fails, the store is left unchanged.
            if (!File(originalPath).renameTo(newFile)) {
                ToastUtils2.show("重命名失败")
                return@positiveButton
            }
            // The store row is moved before the callback, so renameCallback can put the new
            // absolute path into the adapter.
            PrivacyMediaStore.updateMediaPath(originalPath, newFile.absolutePath)
            pathCallback(newFile.absolutePath)
            it.dismiss()
        }

        dialog.negativeButton(
            R.string.cancel
        ) {
            it.dismiss()
        }

        dialog.show()
    }


    /**
     * 显示更多操作菜单
     */
    private fun showMoreMenu(view: View, activity: PrivacyPhotoViewPagerActivity) {
        // The listener is set after show, but clicks only arrive later, so it still receives them.
        val menu = PopupMenu(view.context, view)
        menu.menuInflater.inflate(R.menu.photo_detail_more_action, menu.menu)
        menu.show()
        menu.setOnMenuItemClickListener(
            object : PopupMenu.OnMenuItemClickListener {
                // Returns true for handled items. It returns false when a Uri or the edit target
                // cannot be built, and for send_desktop.
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.copy_to_clipboard -> {
                            val filePath = getCurrentPath()
                            // The !! expects a current path; a null Uri from file2Uri is reported
                            // as not found.
                            val fileUri = UriUtils.file2Uri(File(filePath!!))

                            if (fileUri == null) {
                                ToastUtils2.showRes(R.string.not_found)
                                return false
                            }

                            ClipboardUtil.copyUri(
                                activity,

                                fileUri
                            )
                        }

                        R.id.edit -> {
                            val filePath =
                                getCurrentPath()
                                    ?: return false

                            val file = File(filePath)
                            val fileUri = UriUtils.file2Uri(file)

                            if (fileUri == null) {
                                ToastUtils.showShort(R.string.not_found)
                                return false
                            }

                            val photoItem =
                                PrivacyMediaStore.getMediaByPath(filePath)
                            val mimeType =
                                if (3 ==
                                    photoItem!!
                                        .mediaType
                                        .toInt()
                                ) {
                                    "video/*"
                                } else {
                                    "image/*"
                                }

                            val fileSize = photoItem.size
                            // lastModified is captured before launch so onResume can detect a save
                            // made by the editor.
                            val lastModified: Long = file.lastModified()

                            ExternalAppLauncher.openFile(
                                activity,

                                fileUri,

                                mimeType
                            ) {
                                // When ExternalAppLauncher invokes this callback, the onResume
                                // check is armed only if the stored size is positive.
                                if (fileSize > 0L) {
                                    isEditing = true
                                    editLastModified = lastModified
                                }
                            }
                        }

                        // Shows the file in a full-screen dialog with a WebView that loads the
                        // asset page imageview.html. Once loading reaches 100, the page's JS
                        // function aa receives the file URL, width and height. The page can close
                        // the dialog through the "android" bridge.
                        R.id.fix_imageview -> {
                            val path = getCurrentPath()
                            if (path != null) {
                                val photoItem =
                                    PrivacyMediaStore.getMediaByPath(path)
                                var localUrl = ""
                                val file = File(path)

                                if (!file.exists()) {
                                    ToastUtils2.show("文件不存在，无法查看")
                                    return true
                                }
                                localUrl = "file://" + path

                                val dialog =
                                    Dialog(activity, R.style.full_dialog)
                                dialog.setCancelable(true) // 可用"返回键"取消
                                val dialogView: View =
                                    View.inflate(
                                        this@PrivacyPhotoViewPagerActivity,
                                        R.layout.load_image_webview,
                                        null
                                    )

                                var webview = dialogView.findViewById<WebView>(
                                    R.id.mydialog_webview
                                )
                                val webSettings = webview.settings

                                webSettings.setAllowUniversalAccessFromFileURLs(
                                    false
                                )
                                webSettings.setAllowFileAccess(
                                    true
                                ) //设置可以访问文件
                                webSettings.setAllowFileAccessFromFileURLs(
                                    true
                                )
                                webSettings.setJavaScriptEnabled(
                                    true
                                )
                                //设置js可以直接打开窗口，如window.open()，默认为false
                                webSettings.setJavaScriptCanOpenWindowsAutomatically(
                                    true
                                )

                                webview.setHorizontalScrollBarEnabled(
                                    false
                                ) //不显示横线 滚动条
                                webview.setVerticalScrollBarEnabled(
                                    false
                                )

                                webSettings.setLayoutAlgorithm(
                                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                                )
                                webSettings.setSupportZoom(true)
                                webSettings.setBuiltInZoomControls(
                                    true
                                )
                                webSettings.setUseWideViewPort(
                                    true
                                )
                                webSettings.setDisplayZoomControls(
                                    false
                                )
                                webSettings.setSupportMultipleWindows(
                                    true
                                ) //多窗口
                                webSettings.setDomStorageEnabled(
                                    true
                                )
                                webSettings.setGeolocationEnabled(
                                    true
                                ) //定位属性
                                webSettings.setDefaultTextEncodingName(
                                    "utf-8"
                                ) //设置编码格式

                                webview.setWebChromeClient(
                                    object : WebChromeClient() {
                                        override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                            super.onProgressChanged(view, newProgress)
                                            if (newProgress == 100) {
                                                // 路径作为转义后的 JS 字符串传入
                                                val loadUrl =
                                                    "javascript:aa(" + JSONObject.quote(localUrl) + ",'" + photoItem?.width + "','" + photoItem?.height + "')"
                                                // Posting runs loadUrl on the WebView's thread after
                                                // the progress callback returns.
                                                webview.post { webview.loadUrl(loadUrl) }
                                            }
                                        }
                                    }
                                )

                                // Cancelling, by back key or the page bridge, destroys the
                                // WebView.
                                dialog.setOnCancelListener {
                                    webview.destroy()
                                    webview = null
                                }

                                val window = dialog.window
                                if (window != null) {
                                    window.setDimAmount(0.9f)
                                }
                                val window1 = dialog.window
                                if (window1 != null) {
                                    // Makes the 0.9 dim amount above take effect.
                                    window1.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                                }

                                // The cast expects the WebView's parent in load_image_webview to
                                // be a LinearLayout; the view is sized to the full screen.
                                val params: LinearLayout.LayoutParams =
                                    webview.getLayoutParams() as LinearLayout.LayoutParams
                                params.width = ScreenUtils.getScreenWidth()
                                params.height = ScreenUtils.getScreenHeight()
                                webview.setLayoutParams(params)
                                // The bridge is added before loadUrl, so the page can find
                                // "android" as soon as it runs.
                                webview.addJavascriptInterface(
                                    SelfCloseBridge {
                                        dialog.cancel()
                                    },
                                    "android"
                                )

                                webview.loadUrl(
                                    "file:///android_asset/imageview.html"
                                )


                                dialog.setContentView(dialogView)
                                // A transparent background lets the 0.9 dim show around the image.
                                webview.setBackgroundColor(0)
                                dialog.show()
                            }
                        }

                        // Rounds the current rotation and passes it minus 90 to rotate, for
                        // example 90 gives 0. Nothing happens when the current page has no bound
                        // image view.
                        R.id.left_ration -> {
                            val imageView = findCurrentImageView()
                            if (imageView is GlideZoomImageView) {
                                model.launch {
                                    val rotation =
                                        imageView.zoomable.transformState.value.rotation.roundToInt() - 90
                                    imageView.zoomable.rotate(
                                        rotation
                                    )
                                }
                            }
                        }

                        // The mime type comes from the stored name; any failure, including a
                        // missing store record, is caught and shows nothing.
                        R.id.open_by_other_app -> {
                            val path = getCurrentPath()
                            if (path != null) {
                                try {
                                    val photoItem =
                                        PrivacyMediaStore.getMediaByPath(
                                            path
                                        )

                                    val mimeType = FilePathUtils.getMimeType(photoItem!!.name)
                                    val fileUri = UriUtils.file2Uri(File(path))

                                    if (fileUri == null) {
                                        ToastUtils2.showRes(R.string.not_found)
                                        return false
                                    }

                                    ExternalAppLauncher.openPhotoChooser(
                                        activity,

                                        fileUri, mimeType
                                    )
                                } catch (e: Exception) {

                                }
                            }
                        }

                        // The !! expects a current path; after a successful rename, renameCallback
                        // updates the pager and title.
                        R.id.rename -> {
                            val path = getCurrentPath()!!
                            showRenameDialog(path, activity) {
                                renameCallback(it)
                            }
                        }

                        // Passes the rounded current rotation plus 90 to rotate, for example 0
                        // gives 90.
                        R.id.right_ration -> {
                            val imageView = findCurrentImageView()
                            if (imageView is GlideZoomImageView) {
                                model.launch {
                                    val angle =
                                        imageView.zoomable.transformState.value.rotation.roundToInt() + 90
                                    imageView.zoomable.rotate(
                                        angle
                                    )
                                }
                            }
                        }

                        R.id.send_desktop -> {
                            ToastUtils2.showRes(R.string.operation_not_supported)
                            return false
                        }

                        // Builds the wallpaper action from AppConstants with the file Uri and the
                        // mime type from the stored name. It opens a chooser with read permission
                        // granted; failures, such as no matching app, are caught.
                        R.id.set_wallpaper -> {
                            val path = getCurrentPath()
                            if (path != null) {
                                val context = activity

                                try {
                                    val intent =
                                        Intent(
                                            AppConstants
                                                .getWallpaperCropAction()
                                        )

                                    val privacyPhoto =
                                        PrivacyMediaStore.getMediaByPath(
                                            path
                                        )

                                    val mimeType =
                                        FilePathUtils.getMimeType(privacyPhoto!!.name)

                                    val imageUri = UriUtils.file2Uri(File(path))

                                    if (imageUri == null) {
                                        ToastUtils.showShort(R.string.not_found)
                                        return false
                                    }

                                    intent.setDataAndType(imageUri, mimeType)
                                    intent.putExtra("mimeType", mimeType)
                                    // The app picked in the chooser can then read the Uri.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                    context.startActivity(
                                        Intent.createChooser(
                                            intent,
                                            context.getString(R.string.set_wallpaper)
                                        )
                                    )
                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                    // Also returned for items that did nothing, such as rotate when no image view
                    // is found.
                    return true
                }
            }
        )
        menu.setOnDismissListener {

        }
    }

    /**
     * 重命名回调处理
     */
    private fun renameCallback(path: String) {
        // The item at the current position is replaced, not removed, so the count in the subtitle
        // stays correct.
        val adapter = binding.viewPager.adapter as PhotoPreviewAdapter
        adapter.replaceItem(binding.viewPager.currentItem, path)
        binding.topToolbar.title = FilePathUtils.getLastSegment(path)
    }

    /**
     * Returns the callback for the copy dialog. Both branches use runOnUiThread, so the callback
     * may be invoked from any thread.
     */
    private fun adapterRefresh(shouldExit: Boolean): () -> Unit = {
        isChanged = true
        if (!shouldExit) {
            val adapter = binding.viewPager.adapter as PhotoPreviewAdapter
            runOnUiThread {
                // Removes the item at the pager's position when the callback runs, not when the
                // button was clicked.
                adapter.removeItem(binding.viewPager.currentItem)
            }
        } else {
            runOnUiThread {
                onBackPressed()
            }
        }
    }

    /**
     * Same contract as adapterRefresh, except removeItem runs directly on the calling thread.
     */
    private fun refreshOrExit(needExit: Boolean): () -> Unit = {
        isChanged = true
        if (!needExit) {
            (binding.viewPager.adapter as PhotoPreviewAdapter).removeItem(
                binding.viewPager.currentItem
            )
        } else {
            runOnUiThread {
                onBackPressed()
            }
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. The current page's view is looked up
     * there and returns null until that page is laid out. The Any? return makes callers check the
     * type before rotating.
     */
    private fun findCurrentImageView(): Any? {

        val currentPosition = binding.viewPager.currentItem
        val viewPager = binding.viewPager

        val recyclerView = viewPager.getChildAt(0) as RecyclerView


        val layoutManager = recyclerView.layoutManager

        val itemView = layoutManager?.findViewByPosition(currentPosition)
        return itemView?.findViewById<GlideZoomImageView>(R.id.sp_image)
    }

    // 媒体不属于所选的任一类型时返回 true，以便从列表中移除
    private fun hiddenFilter(filterTypes: List<Number>, it: PrivacyPhoto): Boolean {
        // Returns false, keeping the item, as soon as any chosen type matches. Example: with
        // filterImage and filterGif chosen, a GIF that isSupportedType rejects but isGif accepts
        // is kept. Media matching none of them returns true and is removed.
        if (filterTypes.contains(AppConstants.filterVideo) &&
            FilePathUtils.isCustomType(it.mediaType)
        ) {
            return false
        }
        if (filterTypes.contains(AppConstants.filterImage) &&
            FilePathUtils.isSupportedType(it.name, it.mediaType)
        ) {
            return false
        }
        if (filterTypes.contains(AppConstants.filterGif) &&
            FilePathUtils.isGif(it.name)
        ) {
            return false
        }
        if (filterTypes.contains(AppConstants.filterDng) &&
            FilePathUtils.isDng(
                it.name
            )
        ) {
            return false
        }
        return true
    }

    /**
     * Used only when the album yields no items. It keeps the toolbar and a back button, and hides
     * the pager and every action button.
     */
    private fun showEmptyState() {
        binding.topToolbar.visibility = View.VISIBLE
        binding.notFoundText.visibility = View.VISIBLE
        binding.backButton.visibility = View.VISIBLE
        binding.backButton.setOnClickListener {
            onBackButtonClicked(it)
        }
        binding.viewPager.visibility = View.GONE

        binding.bottomLayout.visibility = View.GONE
        binding.moveButton.visibility = View.GONE
        binding.deleteButton.visibility = View.GONE
        binding.detailButton.visibility = View.GONE
        binding.shareButton.visibility = View.GONE
        binding.favoriteButton.visibility = View.GONE
        binding.moreButton.visibility = View.GONE
    }

    private fun onBackButtonClicked(view: View) {
        onBackPressed()
    }

    /**
     * Toolbar, bottom bar and cloud icon always change together; refresh reads the toolbar's
     * visibility to tell the current state.
     */
    fun setChromeVisible(visible: Boolean) {
        if (visible) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.topToolbar.visibility = View.VISIBLE
            binding.onCloudIcon.visibility = View.VISIBLE
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topToolbar.visibility = View.GONE
            binding.onCloudIcon.visibility = View.GONE
        }
    }

    /**
     * currentPosition is taken before the dialog opens, while paths.size is read when the
     * confirmation runs. A failed delete only counts as failure if the file still exists, and the
     * store row is removed before the pager is updated.
     */
    fun deletePhoto(filePath: String) {
        val currentPosition = binding.viewPager.currentItem
        // Stops when there is no current item, even though filePath was given.
        getCurrentPath() ?: return

        val adapter = binding.viewPager.adapter as PhotoPreviewAdapter
        val paths = adapter.items

        AlbumHelper.showConfirmDeleteDialog(this) {
            if (!File(filePath).delete() && File(filePath).exists()) {
                ToastUtils2.show("删除失败")
                return@showConfirmDeleteDialog
            }
            PrivacyMediaStore.removeMedia(filePath)
            removePhotoAt(currentPosition, paths.size == 1)
        }
    }

    // 删除照片后的回调处理
    private fun removePhotoAt(position: Int, shouldExit: Boolean) {

        isChanged = true

        val adapter = binding.viewPager.adapter as PhotoPreviewAdapter

        // 如果不是最后一张照片，从列表中移除当前项
        if (!shouldExit) {
            adapter.removeItem(position)
        }

        if (shouldExit) {
            onBackPressed()
        }
    }

    /**
     * Keeps the items for which FilePathUtils.isVideo is true; the !! expects every item to be
     * non-null.
     */
    fun getFilteredPaths(): List<String?> {
        val photoPaths = (binding.viewPager.adapter as PhotoPreviewAdapter).items

        return photoPaths.stream().filter { FilePathUtils.isVideo(it!!) }.collect(Collectors.toList())!!
    }

    /**
     * Requires the adapter set in the non-empty branch of onCreate; the value may be null because
     * the items allow nulls.
     */
    fun getCurrentPath(): String? {
        val currentPosition = binding.viewPager.currentItem

        val photoPaths = (binding.viewPager.adapter as PhotoPreviewAdapter).items

        return photoPaths[currentPosition]
    }

    /**
     * Shares only paths under the root returned by
     * getExternalStoragePublicDirectory(File.separator); any other path does nothing. A single Uri
     * is sent with the path's mime type to the package from ShareHelper.getTargetPackage.
     */
    private fun publishToGallery() {

        val currentPath = getCurrentPath()
        val targetDir =
            Environment.getExternalStoragePublicDirectory(File.separator).absolutePath

        if (currentPath != null && currentPath.startsWith(targetDir)) {
            val fileUri = UriUtils.file2Uri(File(currentPath))

            if (fileUri == null) {
                ToastUtils2.showRes(R.string.not_found)
                return
            }

            val mimeType = FilePathUtils.getMimeType(currentPath)
            val uris = listOf(fileUri)
            ShareHelper.share(
                uris,

                mimeType,

                this,

                listOf(
                    ShareHelper.getTargetPackage()
                )
            )
        }
    }

    // 切换顶部栏、底部栏与系统栏的显示
    override fun refresh() {
        // A hidden toolbar means the bars are hidden now, so this branch shows the status bar and
        // the app bars; otherwise it hides them.
        if (binding.topToolbar.visibility == View.GONE) {
            ImmersionBar.showStatusBar(window)
            ImmersionBar.with(this)
                .statusBarColor(R.color.statusBar)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .navigationBarColor(R.color.tr)
                .init()
            setChromeVisible(true)
        } else {
            setChromeVisible(false)
            // Blocks the calling thread for 10 ms between hiding the app bars and hiding the
            // status bar.
            Thread.sleep(10)
            ImmersionBar
                .hideStatusBar(window)
            ImmersionBar.with(
                this
            )
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        }

    }

    // 处理返回按钮事件
    override fun onBackPressed() {
        // Puts the flag into this activity's own launch intent and returns it with RESULT_OK (-1).
        intent.putExtra("changed", isChanged)
        setResult(-1, intent)
        finish()
        super.onBackPressed()
    }

    /**
     * Only called for changes the manifest says the activity handles; otherwise the activity is
     * recreated and onCreate runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val uiMode = newConfig.uiMode
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                isLandscape = true
                binding.topToolbar.requestLayout()
                binding.bottomLayout.requestLayout()
                // 更新统一导航栏适配
                NavigationBarHelper.applyImmersiveLayout(this, binding)
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                isLandscape = false
                binding.topToolbar.requestLayout()
                binding.bottomLayout.requestLayout()
                // 更新统一导航栏适配
                NavigationBarHelper.applyImmersiveLayout(this, binding)
            }
        }
    }

    // 处理按键事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When handleVolumeKey reports the key as handled it is consumed; otherwise default
        // handling applies.
        if (handleVolumeKey(
                keyCode, event, binding.viewPager,

                )
        )
            return true
        return super.onKeyDown(keyCode, event)
    }

    // 处理选项菜单选择
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishes without setting the "changed" result, unlike onBackPressed.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs the edit check at most once per launch, since isEditing is cleared first. Example:
     * editLastModified 1000 and the file now at 2000 reloads the page. A missing or empty file
     * leaves the screen with changed set.
     */
    override fun onResume() {
        super.onResume()

        // 检查文件修改状态变化
        if (isEditing) {
            isEditing = false
            val currentFilePath = getCurrentPath()
            if (currentFilePath != null) {
                val file = File(currentFilePath)
                val isFileMissing = !file.exists()
                val isFileEmpty = file.length().toInt() == 0

                // 文件不存在或为空时，执行返回操作
                if (isFileMissing || isFileEmpty) {
                    isChanged = true
                    onBackPressed()
                } else if (file.lastModified() != editLastModified) {
                    // 文件修改时间变化时，刷新UI
                    isChanged = true
                    val viewPager = binding.viewPager
                    val recyclerAdapter = viewPager.adapter as PhotoPreviewAdapter
                    val currentIndex = viewPager.currentItem
                    ToastUtils2.show(
                        "当前照片已经刷新"
                    )
                    val absolutePath = file.absolutePath
                    // When the store has no record, the method returns here, so the reset below is
                    // skipped and editLastModified keeps its value.
                    val privacyPhoto = PrivacyMediaStore.getMediaByPath(
                        absolutePath
                    ) ?: return

                    // 更新媒体信息数据库
                    PrivacyMediaStore.updateMediaInfo(
                        currentFilePath,

                        privacyPhoto.mediaType.toInt() == 3 // 判断是否为视频文件
                    )
                    // Rebinds just the current page so it reloads the edited file.
                    recyclerAdapter.notifyItemChanged(currentIndex)
                }
            }

            isEditing = false
            // Clears the mark so a later resume without a new edit cannot match an old time.
            editLastModified = 0
        }
    }

}
