/*
 * Shows the device's albums as a selectable grid and runs the long-press menu of per-album
 * actions. refreshAlbums checks media permissions and then asks AlbumViewModel to load albums. The
 * LiveData result is submitted to GalleryAdapter, and the selection flags live on the Album items
 * themselves. GalleryAdapter.updateSelectAll posts the header title on LiveEventBus whenever
 * selection changes. Non-forced refreshes made while the fragment is paused or the app is in the
 * background are remembered in pendingRefresh and replayed in onResume, and ViewHolder routes taps
 * and long presses to selection, navigation or dialog actions.
 */
package com.cytano.gallery.activity.album

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.arraySetOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.utils.MDUtil
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.cytano.gallery.MainActivity
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.browsing.ComicPhotoActivity
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.activity.privacy.PrivacyAlbumActivity
import com.cytano.gallery.fragment.album.CoverSelectPhotoActivity
import com.cytano.gallery.preview.R
import app.core.AppConstants
import app.config.AlbumEntry
import app.config.AppConfig
import app.config.FastScrollerHelper
import app.ui.binding.EmptyLayoutBinding
import app.event.CodePayloadEvent
import app.event.LiveEventPoster
import app.event.StatusEvent
import timber.log.Timber
import app.file.FileUtils
import app.album.move.IntentLauncher
import app.album.move.MediaImageLoader
import app.album.move.StoragePermissions
import app.album.move.bindDismissToLifecycle
import app.album.move.showMediaFilesDialog
import app.album.move.showPhotosDialog
import app.album.move.toPhotoInfo
import java.util.stream.Collectors
import com.hjq.permissions.XXPermissions
import app.album.api.Album
import app.album.api.PaddingInsetsListener
import app.store.HiddenAlbums
import app.album3.AlbumViewModel
import com.bumptech.glide.signature.MediaStoreSignature
import toast.ToastUtils2

/**
 * Hosts the album grid, together with its adapter and view holder, and must be attached to a
 * MainActivity because onCreateView casts the activity to that type.
 */
class AlbumFream : Fragment() {

    /**
     * Log tag used only when clearing a recycled holder's image fails.
     */
    private val tag = "AlbumFragment"

    lateinit var rv: RecyclerViewForEmpty
    /**
     * Stays null until onCreateView runs, so the selection helpers called before then do nothing
     * because of their safe calls.
     */
    var galleryAdapter: GalleryAdapter? = null
    lateinit var notFoundTv: TextView
    lateinit var tx: TextView
    lateinit var requestPermissionBtn: Button
    val viewModel: AlbumViewModel by viewModels()
    /**
     * Set between onPause and onResume, and refreshAlbums reads it to defer non-forced reloads.
     */
    private var paused = false
    /**
     * Records that a reload was skipped while paused or in the background, so onResume can run it
     * once.
     */
    private var pendingRefresh = false


    override fun onPause() {
        super.onPause()
        paused = true
        // Cleared on pause so that only refreshes requested after this point are replayed on the
        // next resume.
        pendingRefresh = false
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // The adapter exists only after onCreateView, so a resume before the view is built replays
        // nothing.
        if (galleryAdapter != null) {
            if (pendingRefresh) {
                if (!galleryAdapter!!.hasSelected()) {
                    refreshAlbums(true)
                } else {
                    // When albums are selected, their ids are handed to loadAlbums together with
                    // the forced reload, and without a selection an empty list is passed.
                    val datas = galleryAdapter!!.selectedAlbums().map { it.albumId }
                    refreshAlbums(true, datas)
                }

            }
        }
        // Reset in every case so the same deferred request is never replayed twice.
        pendingRefresh = false
    }

    /**
     * Clears the flag on every item and redraws all rows, then posts an empty title through
     * updateSelectAll(false) to leave selection mode.
     */
    fun cancelSelection() {
        galleryAdapter?.apply {
            currentList.forEach {
                if (it.isSelect) {
                    it.isSelect = false
                }
            }
            notifyDataSetChanged()
            updateSelectAll(false)
        }
    }

    // The names MainActivity and its helpers call.
    fun unselectAll() = cancelSelection()
    fun refresh() = refreshAlbums()

    /**
     * Only regular albums become selected, and the built-in special albums are never included.
     * With 6 items of which 4 are regular, the header then reads selected(4/4).
     */
    fun selectAll() {
        galleryAdapter?.apply {
            currentList.forEach {
                if (!it.isSelect && it.isRegularAlbum) {
                    it.isSelect = true
                }
            }
            notifyDataSetChanged()
            updateSelectAll(true)
        }
    }

    /**
     * Inverts the flag of each regular album. With 4 regular albums and 2 selected, the other 2
     * become selected. If all were selected, none remain, hasSelected is false and the title is
     * cleared.
     */
    fun toggleSelectAll() {
        galleryAdapter?.apply {
            currentList.forEach {
                if (it.isRegularAlbum) {
                    it.isSelect = !it.isSelect
                }
            }
            notifyDataSetChanged()
            updateSelectAll(hasSelected())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.album_fragment, container, false)
        rv = view.findViewById(R.id.gallery)

        // The empty-state layout is inflated without a parent and handed to the RecyclerView,
        // which shows it when the list has no items.
        val notFoundBinder = EmptyLayoutBinding.inflate(layoutInflater)
        val notFound = notFoundBinder.root


        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val refreshHead = view.findViewById<MyClassicsHeader>(R.id.refresh_header)
        val activity = activity
        // Pull-to-refresh does not reload the albums. It opens PrivacyAlbumActivity and then
        // collapses the header 100 ms later.
        refreshHead.setMode(1)
        refresh.apply {
            setHeaderHeight(150f)
            setHeaderTriggerRate(1.0F)
            setEnabled(true)
            setReboundDuration(100)
            setOnRefreshListener {
                val intent = Intent(activity, PrivacyAlbumActivity::class.java)
                // Uses the activity captured before the listener was set, so this fails if the
                // fragment is detached when the pull happens.
                activity!!.startActivity(intent)
                refresh.finishRefresh(100)
            }

        }

        notFoundTv = notFound.findViewById(R.id.not_found)
        notFoundTv.setText(R.string.nothing)
        val notFoundButton = notFound.findViewById<TextView>(R.id.not_found_button)
        notFoundButton.visibility = View.GONE
        rv.setEmptyView(notFound)

        // 🔥 处理 Padding 和滚动效果
        val scrollBarHelper = FastScrollerHelper.create(rv)
        // The insets listener receives the fast-scroller helper so that padding and the scroll bar
        // are adjusted together.
        rv.setOnApplyWindowInsetsListener(PaddingInsetsListener(rv, scrollBarHelper))

        // PhotoListActivity is launched through MainActivity's launcher, so its result is
        // delivered to the activity and not to this fragment.
        val activityResultLauncher = activity as MainActivity

        // The callback runs only for taps outside selection mode and opens the album's photo list
        // by id and name.
        galleryAdapter = GalleryAdapter(this) { image ->
            val intent = Intent(this@AlbumFream.activity, PhotoListActivity::class.java)
            intent.putExtra("albumId", image.albumId)
            intent.putExtra("albumName", image.albumsName)
            activityResultLauncher.activityResultLauncher.launch(intent)
        }

        rv.apply {
            // 创建布局协调器
            val layoutManager =
                GridLayoutManager(this@AlbumFream.context, AppConfig.config.albumConfig.spanCount.toInt())

            this.layoutManager = layoutManager
            // Lets the layout manager recycle its children when the RecyclerView is detached from
            // the window.
            layoutManager.setRecycleChildrenOnDetach(true)
            //设置适配器
            this.adapter = galleryAdapter
        }

        // The selection flags live on the Album items. After a new list arrives, the header is
        // refreshed when any item is still selected. Otherwise cancelSelection posts the empty
        // title and leaves selection mode.
        viewModel.getAlbumsLiveData().observe(viewLifecycleOwner) {
            galleryAdapter!!.submitList(it)
            if (it.any { detailedInfo -> detailedInfo.isSelect }) {
                galleryAdapter!!.updateSelectAll(true)
            } else {
                cancelSelection()
            }

        }

        tx = view.findViewById(R.id.no_permission_text)
        requestPermissionBtn = view.findViewById(R.id.requestPermissionBtn)
        // Posts an empty permission list on req_pem_event, and whichever observer handles that key
        // performs the request.
        requestPermissionBtn.setOnClickListener {
            val pem = ArrayList<String>()
            LiveEventBus.get("req_pem_event", List::class.java).post(pem)
        }

        // 首次加载

        refreshAlbums(true)


        // Observed with the fragment's own lifecycle, not the view's. These reloads are
        // non-forced, so they are deferred while paused.
        LiveEventBus.get(AppConstants.albumFragmentImageKey, StatusEvent::class.java).observe(this) {
            refreshAlbums()
        }

        // Same deferral rules as above: a reload requested in the background runs on the next
        // resume.
        LiveEventBus.get("load_new_data_event", Boolean::class.java).observe(this) {
            refreshAlbums()
        }


        // 监听回收事件
        rv.addRecyclerListener {
            try {
                if (it is ViewHolder) {
                    Glide.with(this).clear(it.imageView)
                }

            } catch (e: Exception) {
                // A failed clear is only logged, and recycling continues.
                val message = "回收holder失败${Log.getStackTraceString(e)}"
                Timber.tag(tag).e(message)
            }

        }
        return view

    }


    /**
     * Without force, the call is skipped while paused or while AppUtils.isAppForeground() is false. The request is
     * then remembered in pendingRefresh and replayed by Q0. With no attached context, nothing
     * happens and nothing is deferred.
     */
    private fun refreshAlbums(force: Boolean = false, datas: List<Long> = ArrayList()) {
        if (!force && (!AppUtils.isAppForeground() || paused)) {
            pendingRefresh = true
            return
        }
        // The permission check runs on every refresh, so the grid and the permission prompt swap
        // visibility as access is granted or revoked.
        val access = ArrayList<String>()

        context?.apply {
            access.addAll(AppConfig.mediaPermissions)
            if (XXPermissions.isGranted(this, access)) {
                tx.visibility = View.GONE
                requestPermissionBtn.visibility = View.GONE
                rv.visibility = View.VISIBLE
                // Restores the empty-state text that the denied branch blanks out.
                notFoundTv.text = this@AlbumFream.resources.getString(R.string.nothing)
                // datas is forwarded unchanged, and it is empty unless onResume passed the
                // selected album ids.
                viewModel.loadAlbums(AppConfig.config.albumConfig, datas)
            } else {
                // The empty text is blanked so only the permission prompt is visible while access
                // is missing.
                notFoundTv.text = ""
                tx.visibility = View.VISIBLE
                requestPermissionBtn.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        }

    }

    /**
     * Nested rather than inner, so it reaches the adapter only through the instance passed in.
     * bindItem stores the bound Album in container.tag, and both click handlers read it back from
     * there.
     */
    class ViewHolder(
        view: View,
        onClick: (Album) -> Unit,
        galleryAdapter: GalleryAdapter
    ) : RecyclerView.ViewHolder(view) {

        val container = view
        val imageView: ImageView = view.findViewById(R.id.p_image)
        val albumNameView: TextView = view.findViewById(R.id.albumName)
        val countView: TextView = view.findViewById(R.id.photoCount)
        val checkBox: CheckBox = view.findViewById(R.id.album_checkbox)
        val topView: ImageView = view.findViewById(R.id.isTop)
        private fun onItemClick(
            holder: ViewHolder,
            galleryAdapter: GalleryAdapter,
            onClick: (Album) -> Unit,
            view: View
        ) {
            // A holder that has not been bound yet has no Album tag, and the tap is ignored.
            val detailedInfo = holder.container.tag as? Album ?: return
            // While any album is selected, a tap toggles selection instead of opening the album.
            if (galleryAdapter.hasSelected()) {
                // Special albums cannot be selected, so tapping them in selection mode does
                // nothing.
                if (!detailedInfo.isRegularAlbum) {
                    return
                }
                if (detailedInfo.isSelect) {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.checkBox.isSelected = false
                    // The flag is set both on the first currentList item with the same albumId and
                    // on the tagged Album, so the change holds even if they are different
                    // instances.
                    for (item in galleryAdapter.currentList) {
                        if (item.albumId == detailedInfo.albumId) {
                            item.isSelect = false
                            break
                        }
                    }
                    detailedInfo.isSelect = false

                } else {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.checkBox.isSelected = true
                    for (item in galleryAdapter.currentList) {
                        if (item.albumId == detailedInfo.albumId) {
                            item.isSelect = true
                            break
                        }
                    }
                    detailedInfo.isSelect = true
                }
                // Deselecting the last selected album makes hasSelected false, which clears the
                // title. The full redraw then hides every checkbox.
                galleryAdapter.updateSelectAll(galleryAdapter.hasSelected())
                galleryAdapter.notifyDataSetChanged()

            } else {
                onClick(detailedInfo)

            }
        }

        /**
         * Always consumes the long press by returning true, even when the holder has no Album.
         */
        private fun onItemLongClick(
            holder: ViewHolder,
            itemView: View,
            galleryAdapter: GalleryAdapter,
            view: View
        ): Boolean {
            val detailedInfo = holder.container.tag as? Album ?: return true
            // The menu labels come from a string array, and their positions match the indexes
            // handled below.
            val items = MDUtil.run { itemView.context.getStringArray(R.array.albumOperaArray) }.toMutableList()

            // For a pinned album (sort > 0), the pin entry at index 7 is relabelled as unpin.
            // Index 7 toggles in either case.
            if (detailedInfo.sort > 0) {
                items[7] = itemView.context.getString(R.string.unpin)
            }
            val materialDialog = MaterialDialog(view.context)
            materialDialog.listItems(items = items) { _, index, _ ->
                when (index) {
                    // Opens the album in ComicPhotoActivity, passing its id and name under the
                    // AppConstants keys.
                    0 -> {
                        val intent = Intent(view.context, ComicPhotoActivity::class.java)
                        intent.putExtra(AppConstants.albumIdKey, detailedInfo.albumId)
                        intent.putExtra(AppConstants.albumNameKey, detailedInfo.albumsName)
                        galleryAdapter.getFragment().startActivity(intent)

                    }

                    // Special albums get a not-supported toast. Any other album posts
                    // CodePayloadEvent code 5 with its id for another observer to handle.
                    1 -> {
                        if(isHiddenAlbum(detailedInfo)){
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        }else{
                            LiveEventBus.get(CodePayloadEvent::class.java)
                                .post(CodePayloadEvent(5, detailedInfo.albumId))
                        }
                    }

                    // Same guard as index 1, but posts code 6.
                    2 -> {
                        if(isHiddenAlbum(detailedInfo)){
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        }else{
                            LiveEventBus.get(CodePayloadEvent::class.java)
                                .post(CodePayloadEvent(6, detailedInfo.albumId))
                        }

                    }

                    // Same guard as index 1, but posts code 7.
                    3 -> {
                        if(isHiddenAlbum(detailedInfo)){
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        }else{
                            LiveEventBus.get(CodePayloadEvent::class.java)
                                .post(CodePayloadEvent(7, detailedInfo.albumId))
                        }

                    }

                    4 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            val fream = galleryAdapter.getFragment() as AlbumFream
                            // The album's photos are taken from the app-wide photo list and
                            // converted to PhotoInfo before the dialog opens.
                            val albumIds = arraySetOf(detailedInfo.albumId)
                            val photos = MyApplication.app.photos.stream()
                                .filter { albumIds.contains(it.albumId) }
                                .map { it.toPhotoInfo() }
                                .collect(Collectors.toList())
                            // When the dialog's callback runs, the album list is reloaded and 2 is
                            // posted on the first channel.
                            showPhotosDialog(itemView.context, photos) {
                                fream.viewModel.loadAlbums(AppConfig.config.albumConfig)
                                LiveEventPoster.postFirstChannel(2)
                            }
                        }
                    }

                    5 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            val fream = galleryAdapter.getFragment() as AlbumFream
                            // Adds the album to the excluded list only when no entry with its id
                            // is already there, and saves the config only in that case. The reload
                            // and the channel post happen either way.
                            val excludedAlbums = AppConfig.config.albumConfig.excludAlbums
                            var excluded = false
                            for (entry in excludedAlbums) {
                                if (entry.id == detailedInfo.albumId) {
                                    excluded = true
                                }
                            }
                            if (!excluded) {
                                excludedAlbums.add(AlbumEntry(detailedInfo.albumId, detailedInfo.path, false))
                                AppConfig.save()
                                Timber.tag("this").d("排除的相册id, ${detailedInfo.albumId}  ${detailedInfo.albumsName} ")
                            }
                            fream.viewModel.loadAlbums(AppConfig.config.albumConfig)
                            LiveEventPoster.postFirstChannel(1)
                        }
                    }

                    // Builds a details dialog showing the album's name, path, photo and video
                    // counts, and total size.
                    6 -> {
                        // 通过 externalstorage 文档 Uri 打开相册目录
                        fun openAlbumFolder(path: String) {
                            // Only paths under the public storage root can be opened. For example,
                            // with root /storage/emulated/0 the path
                            // /storage/emulated/0/DCIM/Camera becomes the document id
                            // primary:%2FDCIM%2FCamera, while any other path gets a toast.
                            val rootPath = Environment.getExternalStoragePublicDirectory("/").absolutePath
                            if (!path.startsWith("$rootPath/") && rootPath != path) {
                                ToastUtils2.showRes(R.string.operation_not_supported)
                                return
                            }
                            val uri = Uri.parse(
                                "content://com.android.externalstorage.documents/document/primary:" +
                                        path.replace(rootPath, "").replace("/", "%2F")
                            )
                            IntentLauncher.openDocument(galleryAdapter.getFragment().requireActivity(), uri)
                        }

                        val context = view.context
                        // Reuses the menu dialog's behavior so the details dialog is presented in
                        // the same way.
                        val detailDialog = MaterialDialog(context, materialDialog.dialogBehavior)
                        detailDialog.title(R.string.detail)
                        detailDialog.customView(R.layout.album_detail_dialog, scrollable = true, horizontalPadding = true)
                        detailDialog.negativeButton(R.string.cancel)
                        val nameView = detailDialog.findViewById<TextView>(R.id.addr)
                        val imageCountView = detailDialog.findViewById<TextView>(R.id.imageCount)
                        val videoCountView = detailDialog.findViewById<TextView>(R.id.videoCount)
                        val pathView = detailDialog.findViewById<TextView>(R.id.album_path)
                        // The path is looked up in the app's albumNames map by album id. When
                        // there is no entry, the path row is hidden and cannot be tapped.
                        val path = MyApplication.app.albumNames[detailedInfo.albumId]
                        if (path != null) {
                            pathView?.text = view.context.resources.getString(R.string.file_path) + "  :  " + path
                            pathView?.setOnClickListener { openAlbumFolder(path) }
                        } else {
                            pathView.visibility = View.GONE
                        }
                        val dialogContext = pathView.context
                        val sizeView = detailDialog.findViewById<TextView>(R.id.data_size)
                        // The size is the sum of each matching photo's size, and an empty match
                        // gives 0 through orElse. The marked album counts photos whose id string
                        // is in HiddenAlbums.ids.
                        if (detailedInfo.albumId == AppConstants.markedAlbumId) {
                            val markedIds = HiddenAlbums.ids
                            val totalSize: Long = MyApplication.app.photos.stream()
                                .filter { markedIds.contains(it.id.toString()) }
                                .collect(Collectors.toList()).stream()
                                .map { it.size }
                                .reduce { total, size -> total + size }.orElse(0L)
                            sizeView.text = dialogContext.getString(R.string.file_size) + "  :    " + FileUtils.formatFileSize(totalSize)
                        } else if (detailedInfo.albumId == AppConstants.categoryAlbumId) {
                            val totalSize: Long = MyApplication.app.photos.stream()
                                .filter { it.mediaType == 3.toByte() }
                                .collect(Collectors.toList()).stream()
                                .map { it.size }
                                .reduce { total, size -> total + size }.orElse(0L)
                            sizeView.text = dialogContext.getString(R.string.file_size) + "  :    " + FileUtils.formatFileSize(totalSize)
                        } else if (detailedInfo.albumId == AppConstants.allAlbumId) {
                            val totalSize: Long = MyApplication.app.photos.stream()
                                .collect(Collectors.toList()).stream()
                                .map { it.size }
                                .reduce { total, size -> total + size }.orElse(0L)
                            sizeView.text = dialogContext.getString(R.string.file_size) + "  :    " + FileUtils.formatFileSize(totalSize)
                        } else {
                            // An ordinary album sums only the photos whose albumId matches its
                            // own.
                            val totalSize: Long = MyApplication.app.photos.stream()
                                .filter { it.albumId == detailedInfo.albumId }
                                .collect(Collectors.toList()).stream()
                                .map { it.size }
                                .reduce { total, size -> total + size }.orElse(0L)
                            sizeView.text = dialogContext.getString(R.string.file_size) + "  :  " + FileUtils.formatFileSize(totalSize)
                        }
                        nameView.text = dialogContext.getString(R.string.name) + "  :  " + detailedInfo.albumsName
                        imageCountView.text = dialogContext.getString(R.string.photo) + "  :  " + detailedInfo.photoSize
                        videoCountView.text = dialogContext.getString(R.string.video) + "  :  " + detailedInfo.videoSize
                        // The dialog is dismissed with the fragment's view lifecycle, so it does
                        // not outlive the view.
                        detailDialog.bindDismissToLifecycle(galleryAdapter.getFragment().viewLifecycleOwner)
                        detailDialog.show()
                    }

                    7 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            val fream = galleryAdapter.getFragment() as AlbumFream
                            val albumConfig = AppConfig.config.albumConfig
                            // Pinning toggles membership in the pinned ids (sort). The config is saved
                            // before the reload so the new order is read from saved state.
                            if (albumConfig.sort.contains(detailedInfo.albumId)) {
                                // Pinning is a toggle, so choosing this entry again for the same
                                // album unpins it.
                                albumConfig.sort.remove(detailedInfo.albumId)
                            } else {
                                albumConfig.sort.add(detailedInfo.albumId)
                            }
                            AppConfig.save()
                            fream.viewModel.loadAlbums(albumConfig)
                        }
                    }

                    8 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            val intent = Intent(view.context, CoverSelectPhotoActivity::class.java)
                            // If a cover record exists for this album, its imageId is passed as
                            // the current cover, and only the first matching record is used.
                            val coverRecords = AppConfig.config.albumConfig.ass
                            for (record in coverRecords) {
                                if (record.albumId == detailedInfo.albumId) {
                                    intent.putExtra("imageId", record.imageId)
                                    break
                                }
                            }
                            intent.putExtra("albumId", detailedInfo.albumId)
                            galleryAdapter.getFragment().startActivity(intent)
                        }
                    }

                    9 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            // Storage access is requested first. The album's files are listed only
                            // after the grant callback runs.
                            StoragePermissions.requestStoragePermission(view.context) {
                                // The file list is snapshotted before the dialog opens, and
                                // confirming removes exactly those files from the app list before
                                // reloading.
                                val mediaFiles = MyApplication.app.photos
                                    .filter { it.albumId == detailedInfo.albumId }
                                showMediaFilesDialog(view.context, mediaFiles.toList()) {
                                    val fream = galleryAdapter.getFragment() as AlbumFream
                                    for (mediaFile in mediaFiles) {
                                        MyApplication.app.removePhoto(mediaFile)
                                    }
                                    fream.viewModel.loadAlbums(AppConfig.config.albumConfig)
                                }
                            }
                        }
                    }

                    // Enters selection mode with this album already selected, and the redraw shows
                    // checkboxes on every row.
                    10 -> {
                        if (isHiddenAlbum(detailedInfo)) {
                            ToastUtils2.show(materialDialog.context.getString(R.string.operation_not_supported))
                        } else {
                            detailedInfo.isSelect = true
                            for (item in galleryAdapter.currentList) {
                                if (item.albumId == detailedInfo.albumId) {
                                    item.isSelect = true
                                    break
                                }
                            }
                            galleryAdapter.updateSelectAll(true)
                            galleryAdapter.notifyDataSetChanged()
                        }
                    }

                }
            }
            materialDialog.bindDismissToLifecycle(galleryAdapter.getFragment())
            materialDialog.show()
            return true
        }

        // 是否为内置的特殊相册
        private fun isHiddenAlbum(album: Album): Boolean {
            // True for the three built-in ids (marked, category, all). Every menu action except
            // opening, details and cover-free browsing rejects these albums.
            return (album.albumId == AppConstants.markedAlbumId) or
                    (album.albumId == AppConstants.categoryAlbumId) or
                    (album.albumId == AppConstants.allAlbumId)
        }

        /**
         * Listeners are attached to the image only, so taps elsewhere on the row do nothing.
         */
        init {
            imageView.setOnClickListener {
                onItemClick(this, galleryAdapter, onClick, it)
            }
            imageView.setOnLongClickListener {
                onItemLongClick(this, itemView, galleryAdapter, it)
            }
        }
    }


    /**
     * Inner so it can read the fragment's galleryAdapter and resources. gr supplies the context
     * for image loading and the owner for dialogs and activity starts.
     */
    open inner class GalleryAdapter(
        private val gr: Fragment,
        private val onClick: (Album) -> Unit
    ) : ListAdapter<Album, ViewHolder>(Album.itemCallback) {

        /**
         * Unlike cancelSelection, this redraws only when something is selected and never posts a
         * header title.
         */
        fun clearSelection() {
            if (hasSelected()) {
                currentList.forEach {
                    it.isSelect = false
                }
                notifyDataSetChanged()
            }
        }

        /**
         * Ids of the selected albums, in list order.
         */
        val selectedIds get() = selectedAlbums().map { it.albumId }

        fun getFragment(): Fragment {
            return gr
        }

        /**
         * Returns the selected items in their current list order.
         */
        open fun selectedAlbums(): List<Album> {
            val selected = ArrayList<Album>()
            currentList.forEach {
                if (it.isSelect) {
                    selected.add(it)
                }
            }
            return selected
        }

        open fun hasSelected(): Boolean {
            return currentList.any { it.isSelect }
        }

        /**
         * Binds one row: name, item count with formatted size, checkbox, pin badge, thumbnail and
         * dimming. Each value is reset so that a reused holder shows no leftovers.
         */
        open fun bindItem(
            holder: ViewHolder,
            position: Int
        ) {
            val detailedInfo = getItem(position)
            holder.container.tag = detailedInfo
            holder.albumNameView.text = detailedInfo.albumsName

            // The count adds photos and videos, so 12 photos and 3 videos show 15, followed by the
            // formatted total size.
            holder.countView.text = this@AlbumFream.activity!!.getString(
                R.string.items,
                (detailedInfo.photoSize + detailedInfo.videoSize).toString()
            ) + " · " + FileUtils.formatFileSize(detailedInfo.totalSize.toLong())

            // Checkbox visibility depends on the whole list. A change to any one album's selection
            // therefore needs a full redraw to update every row.
            if (!hasSelected()) {
                holder.checkBox.visibility = View.GONE
                holder.checkBox.isSelected = false
            } else {
                holder.checkBox.visibility = View.VISIBLE
                holder.checkBox.isSelected = detailedInfo.isSelect
            }

            // Shows the pin badge only for albums with a positive sort value.
            if(detailedInfo.sort>0){
                holder.topView.visibility = View.VISIBLE
            }else{
                holder.topView.visibility = View.GONE
            }


            val mimeType = detailedInfo.mimeType
            // The Glide signature is built from mime type, modified date and orientation, so a
            // cached thumbnail is reloaded when any of them changes.
            val extra = MediaStoreSignature(detailedInfo.mimeType, detailedInfo.dateModified,detailedInfo.orientation)
            val context = gr.requireContext()
            MediaImageLoader.loadMedia(
                context,
                mimeType,
                extra,
                detailedInfo.uri,
                holder.imageView,
                detailedInfo.size
            )

            // Alpha is reset before the check because holders are reused, which keeps a dimmed row
            // from staying dim. In selection mode, special albums are drawn at 0.3 with no
            // checkbox.
            holder.imageView.alpha = 1F
            if (!detailedInfo.isRegularAlbum) {
                if (this@AlbumFream.galleryAdapter!!.hasSelected()) {
                    holder.checkBox.visibility = View.GONE
                    holder.imageView.alpha = 0.3F
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            bindItem(
                holder, position = position
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.album_item, null)
            return ViewHolder(view, onClick, this)
        }

        /**
         * Posts CodePayloadEvent code 1 with the header text. For true with 2 of 6 regular albums
         * selected, the text is selected(2/6). For true with nothing selected, it is the plain
         * album title. For false, it is an empty string.
         */
        fun updateSelectAll(isSelect: Boolean) {

            if (isSelect) {

                val adapter = this@AlbumFream.galleryAdapter as GalleryAdapter
                val count = adapter.selectedAlbums().size
                var txt: CharSequence = gr.resources.getText(R.string.album)
                if (count > 0) {
                    // The denominator counts only regular albums, because special albums can never
                    // be selected.
                    val all = adapter.currentList.filter { it.isRegularAlbum }.size


                    txt = this@AlbumFream.resources.getText(R.string.selected).toString() +
                            "(${count}/$all)"
                }

                LiveEventBus.get(CodePayloadEvent::class.java)
                    .post(CodePayloadEvent(1, txt))
            } else {
                LiveEventBus.get(CodePayloadEvent::class.java)
                    .post(CodePayloadEvent(1, ""))
            }
        }
    }


}
