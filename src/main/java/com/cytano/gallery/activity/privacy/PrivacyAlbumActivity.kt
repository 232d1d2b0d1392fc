/*
 * Shows the private albums as a three-column grid and also receives media shared into the app.
 * When started or re-delivered with a send intent, the shared URIs are gathered and moved into the
 * private album: on a fresh start that move ends the task, and on a new intent the grid reloads.
 * With no share to handle, onCreate first shows PIN setup when no PIN is stored, or the OTP check
 * otherwise. The view model's album list feeds PrivacyAlbumAdapter, whose holders toggle
 * selection, open PrivacyPhotoListActivity, or offer delete, rename and move from a long-press
 * menu, each ending in reloadAlbums. onPause and onResume compare the private media count to avoid
 * needless reloads.
 */
package com.cytano.gallery.activity.privacy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.album.api.LocalizedActivity
import app.album.api.PaddingInsetsListener
import app.album.move.AlbumHelper
import app.album.move.MediaImageLoader
import app.album.move.ToolbarHelper
import app.album.move.bindDismissToLifecycle
import app.album2.PhotoAdapter
import app.album2.PrivacyAlbumSource
import app.config.PrivacyConfig
import app.appbar.AppBarUtilsKt.useAppbarLayout
import app.backup.PrivacyMediaStore
import app.config.AppConfig
import app.core.AppConstants
import app.config.FastScrollerHelper
import app.config.OtpVerifyDialog
import app.config.PinChangeDialog
import app.config.PinDialogFragment
import app.config.PinStorage
import toast.ToastUtils2
import app.ui.binding.EmptyLayoutBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.utils.MDUtil.getStringArray
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.signature.MediaStoreSignature
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.preview.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class PrivacyAlbumActivity : LocalizedActivity() {
    val viewModel: PhotoAdapter by viewModels()
    lateinit var toolbar: Toolbar
    lateinit var adapter: PrivacyAlbumAdapter
    lateinit var gridView: RecyclerViewForEmpty
    lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Set in onPause and cleared by onResume's compareAndSet, so the media-count check runs only
     * on a resume that follows a pause, never on the first resume after onCreate.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Holds the count from PrivacyMediaStore.getMediaCount taken at the last pause or changed
     * resume, so one item added and one removed while paused leaves it equal and skips the reload.
     */
    private var lastPrivacyVersion: Int = 0

    /**
     * Binds one album cell; the album it shows is read from view.tag, which bindAlbum sets, so the
     * listeners work for whatever item the recycled view currently holds.
     */
    class PrivacyAlbumViewHolder(val view: View, onClick: (PrivacyPhotoItem) -> Unit,
                                 galleryAdapter: PrivacyAlbumAdapter, refreshData: () -> Unit) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.p_image)
        val nameText: TextView = view.findViewById(R.id.albumName)
        val countText: TextView = view.findViewById(R.id.photoCount)
        val checkBox: CheckBox = view.findViewById(R.id.album_checkbox)
        val topIcon: ImageView = view.findViewById(R.id.isTop)

        init {
            cover.setOnClickListener { clickedView ->
                this.onItemClick(galleryAdapter, onClick, clickedView)
            }
            cover.setOnLongClickListener { clickedView ->
                this.onItemLongClick(view, galleryAdapter, refreshData, clickedView)
            }
        }

        private fun onItemClick(galleryAdapter: PrivacyAlbumAdapter, onClick: (PrivacyPhotoItem) -> Unit, view: View) {
            // A view that was never bound has no PrivacyPhotoItem tag, and the click is ignored.
            val privacyPhotoItem = this.view.tag as? PrivacyPhotoItem ?: return
            // Taps toggle selection while any album is selected; with no selection the tap is
            // navigation.
            if (galleryAdapter.hasSelection()) {
                if (privacyPhotoItem.selected) {
                    checkBox.visibility = View.VISIBLE
                    checkBox.isSelected = false
                    // Copies the new state onto the first list entry with the same originAlbumPath
                    // and then onto the tapped item; when both are the same object the second
                    // write is redundant.
                    for (item in galleryAdapter.currentList) {
                        if (item.originAlbumPath == privacyPhotoItem.originAlbumPath) {
                            item.selected = false
                            break
                        }
                    }
                    privacyPhotoItem.selected = false
                } else {
                    checkBox.visibility = View.VISIBLE
                    checkBox.isSelected = true
                    for (item in galleryAdapter.currentList) {
                        if (item.originAlbumPath == privacyPhotoItem.originAlbumPath) {
                            item.selected = true
                            break
                        }
                    }
                    privacyPhotoItem.selected = true
                }
                // A full rebind is required because hasSelection decides checkbox visibility for
                // every row, so the first selection or the last deselection changes all cells, not
                // just this one.
                galleryAdapter.notifyDataSetChanged()
            } else {
                onClick(privacyPhotoItem)
            }
        }

        private fun onItemLongClick(ctx: View, galleryAdapter: PrivacyAlbumAdapter,
                                    updateAlbumInfo: () -> Unit, view: View): Boolean {
            // Returns true even without a tag so the long press is always consumed and no click
            // follows it.
            val privacyPhotoItem = this.view.tag as? PrivacyPhotoItem ?: return true

            // Menu positions follow the order of private_album_operation_array: 0 deletes, 1
            // renames, 2 moves the album.
            val items = ctx.context.getStringArray(R.array.private_album_operation_array).toList()
            MaterialDialog(view.context).listItems(items = items) { _: MaterialDialog, i: Int, _: CharSequence ->
                when (i) {
                    0 -> {
                        // Media are removed only after the user confirms, then the grid reloads
                        // through the refresh callback.
                        AlbumHelper.showConfirmDeleteDialog(view.context) {
                            PrivacyMediaStore.removeAlbumMedia(privacyPhotoItem.albumName)
                            updateAlbumInfo()
                        }
                    }

                    1 -> {
                        AlbumHelper.showRenameDialog(view.context, privacyPhotoItem.albumName) { dialog, oldName, newName ->
                            if (oldName == newName) {
                                dialog.dismiss()
                            } else if (PrivacyMediaStore.albumExists(newName)) {
                                ToastUtils2.showRes(R.string.existed)
                            } else {
                                PrivacyMediaStore.renameAlbum(oldName, newName)
                                dialog.dismiss()
                                updateAlbumInfo()
                            }
                        }
                    }

                    2 -> {
                        (ActivityUtils.getTopActivity() as AppCompatActivity).let {
                            AlbumHelper.showMoveToAlbumByName(it, privacyPhotoItem.albumName) {
                                updateAlbumInfo()
                            }
                        }
                    }
                }
            }.also { md ->
                md.bindDismissToLifecycle(galleryAdapter.activity)
            }.show()
            return true
        }
    }

    inner class PrivacyAlbumAdapter(val activity: AppCompatActivity, private val onClick: (PrivacyPhotoItem) -> Unit,
                                    val refreshData: () -> Unit) :
        ListAdapter<PrivacyPhotoItem, PrivacyAlbumViewHolder>(PrivacyPhotoItem.DIFF_CALLBACK) {

        /**
         * Returns the first item with selected set, or null when nothing is selected; hasSelection
         * builds on this, so each call scans the whole current list.
         */
        fun findSelectedAlbum(): PrivacyPhotoItem? {
            return currentList.find { it.selected }
        }

        fun hasSelection(): Boolean {
            return findSelectedAlbum() != null
        }

        override fun onBindViewHolder(holder: PrivacyAlbumViewHolder, position: Int) {
            bindAlbum(holder, position)
        }

        fun bindAlbum(holder: PrivacyAlbumViewHolder, position: Int) {
            val privacyPhotoItem = getItem(position)
            holder.view.tag = privacyPhotoItem
            holder.nameText.text = "${privacyPhotoItem.albumName}"
            holder.countText.text = activity.getString(R.string.items, (privacyPhotoItem.width + privacyPhotoItem.height).toString())
            val checkbox = holder.checkBox
            // The row position is stored on the checkbox tag at every bind, so it tracks the
            // position after recycling.
            checkbox.tag = position
            // Checkboxes are only shown while at least one album is selected
            if (!hasSelection()) {
                checkbox.visibility = View.GONE
                checkbox.isSelected = false
            } else {
                checkbox.visibility = View.VISIBLE
                checkbox.isSelected = privacyPhotoItem.selected
            }

            // topIcon is visible only when sizeBytes is positive; zero or negative hides it.
            if (privacyPhotoItem.sizeBytes > 0) {
                holder.topIcon.visibility = View.VISIBLE
            } else {
                holder.topIcon.visibility = View.GONE
            }

            val mime = privacyPhotoItem.mime
            val file = File(privacyPhotoItem.filePath)
            // File.length returns 0 for a missing file, so the loader still runs and receives 0.
            val fileLength = file.length()
            val uri = UriUtils.file2Uri(file)
            // The Glide signature joins mime, timestamp and type into the cache key, so a change
            // in any of them loads a fresh thumbnail instead of a cached one.
            val imageKey = MediaStoreSignature(mime, privacyPhotoItem.timestamp, privacyPhotoItem.type)
            MediaImageLoader.loadMedia(activity, mime, imageKey, uri, holder.cover, fileLength)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacyAlbumViewHolder {
            val adapterView = LayoutInflater.from(parent.context).inflate(R.layout.album_item, null)
            return PrivacyAlbumViewHolder(adapterView, onClick, this) {
                refreshData()
            }
        }
    }

    /**
     * Reloads only when the result carries an Intent whose "changed" extra is true; a cancelled
     * result with no data, or a missing extra, leaves the grid as it is.
     */
    private fun handleLauncherResult(activity: PrivacyAlbumActivity, result: ActivityResult) {
        val intent = result.data
        if (intent != null && intent.getBooleanExtra("changed", false)) {
            activity.viewModel.load(AppConfig.config.source())
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var handled = false
        // Media shared into the app is moved to the private album, then the task is closed
        if (intent.action == Intent.ACTION_SEND_MULTIPLE || intent.action == Intent.ACTION_SEND) {
            // The LinkedHashSet drops a URI that appears both in clipData and as the data string,
            // and keeps insertion order: clip items first, then the data URI.
            val filePaths = LinkedHashSet<Uri>()
            intent?.let { intent ->
                val action = intent.dataString
                intent.clipData?.let { data ->
                    for (i in 0 until data.itemCount) {
                        data.getItemAt(i).let { item ->
                            item.uri?.let {
                                filePaths.add(item.uri)
                            }
                        }
                    }
                }
                action?.let {
                    val uri = Uri.parse(action)
                    filePaths.add(uri)
                }
                // EXTRA_STREAM is read only as a fallback when neither clipData nor the data
                // string gave a URI.
                if (filePaths.size == 0) {
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
                        filePaths.add(it)
                    }
                }
            }
            if (filePaths.size > 0) {
                val uris = filePaths.toList()
                AlbumHelper.showMoveToPrivacyAlbumWithProgress(this, uris) {
                    // After the move the whole task is removed, so the share does not leave the
                    // private album open on the back stack.
                    finishAndRemoveTask()
                }
                handled = true
            }
        }
        if (!handled) {
            // When getPin returns an empty string the PIN setup dialog is shown, and its callback
            // then shows the privacy-album tips; any stored PIN leads to the OTP verification
            // dialog instead.
            if (PinStorage.getPin() == "") {
                PinDialogFragment.Factory.show(supportFragmentManager) {
                    val msg = resources.getString(R.string.use_privacy_album_tips)
                    AlbumHelper.showConfirmDialog(this, R.string.tips, msg) {}
                }
            } else {
                OtpVerifyDialog.show(supportFragmentManager)
            }
        }
        setContentView(R.layout.privacy_album)
        useAppbarLayout(this, R.id.appBarLayout)
        val emptyView = EmptyLayoutBinding.inflate(layoutInflater).root
        gridView = findViewById(R.id.privacy_album_view)
        gridView.setEmptyView(emptyView)
        emptyView.findViewById<TextView>(R.id.not_found).setText(R.string.nothing)
        val button: Button = emptyView.findViewById(R.id.not_found_button)
        button.visibility = View.GONE
        val activity = this@PrivacyAlbumActivity
        // registerForActivityResult must be called before the activity is started, which is why
        // the launcher is created here in onCreate rather than when an album is tapped.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleLauncherResult(activity, result)
        }

        toolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.private_space)

        // Only change_your_pin has an action, but the listener returns true for every item,
        // marking all of them handled.
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.change_your_pin ->
                    PinChangeDialog.show(supportFragmentManager)
            }
            true
        }
        val originPaddings = FastScrollerHelper.create(gridView)
        gridView.setOnApplyWindowInsetsListener(PaddingInsetsListener(gridView, originPaddings))

        // Stores the adapter's current selection in the application session, then opens
        // PrivacyPhotoListActivity with the tapped album's file path through the launcher so its
        // result can trigger a reload.
        val onClick = {
            privacyPhotoItem: PrivacyPhotoItem ->
            MyApplication.app.setSession(adapter.findSelectedAlbum())
            val intent = Intent(activity, PrivacyPhotoListActivity::class.java)
            intent.putExtra(AppConstants.filePathKey, privacyPhotoItem.filePath)
            launcher.launch(intent)
            Unit
        }

        // The adapter's refresh callback, used after delete, rename and move, reloads the album
        // list from a fresh source.
        adapter = PrivacyAlbumAdapter(this, onClick) {
            reloadAlbums(activity)
        }
        AppConfig.config.source().refresh()
        gridView.layoutManager = GridLayoutManager(this, 3)
        (gridView.layoutManager as GridLayoutManager).setRecycleChildrenOnDetach(true)
        gridView.adapter = adapter

        // Each emitted list goes to submitList, where DIFF_CALLBACK works out the row changes
        // against the current list.
        viewModel.albumList().observe(this) {
            adapter.submitList(it)
        }
        if (!handled) {
            // The first load waits 1000 ms and is skipped entirely after a handled share, because
            // the task is about to be removed.
            gridView.postDelayed({
                reloadAlbums(activity)
            }, 1000)
        }
        ToolbarHelper.setup(this, toolbar = toolbar)
    }

    private fun reloadAlbums(activity: PrivacyAlbumActivity) {
        activity.viewModel.load(AppConfig.config.source())
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.privacy_album_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handles a share delivered to a running instance; unlike onCreate it has no EXTRA_STREAM
        // fallback, and it reloads the grid after the move instead of ending the task.
        if (intent.action == Intent.ACTION_SEND_MULTIPLE || intent.action == Intent.ACTION_SEND) {
            val filePaths = LinkedHashSet<Uri>()
            val action = intent.dataString
            intent.clipData?.let { data ->
                for (i in 0 until data.itemCount) {
                    data.getItemAt(i).let { item ->
                        item.uri?.let {
                            filePaths.add(item.uri)
                        }
                    }
                }
            }
            action?.let {
                val uri = Uri.parse(action)
                filePaths.add(uri)
            }
            val uris = filePaths.toList()
            if (uris.size > 0) {
                val activity = this
                AlbumHelper.showMoveToPrivacyAlbumWithProgress(this, uris) {
                    reloadAlbums(activity)
                }
            }
        }
    }

    @Override
    override fun onPause() {
        super.onPause()
        paused.set(true)
        // Takes the count when leaving, so onResume can detect media added or removed elsewhere in
        // the meantime.
        lastPrivacyVersion = PrivacyMediaStore.getMediaCount()
    }

    @Override
    override fun onResume() {
        super.onResume()
        // Reload only if the private media changed while the activity was paused
        if (paused.compareAndSet(true, false)) {
            val newVersion = PrivacyMediaStore.getMediaCount()
            if (lastPrivacyVersion != newVersion) {
                lastPrivacyVersion = newVersion
                reloadAlbums(this)
            }
        }
    }
}

/**
 * Every call creates a new PrivacyAlbumSource rooted at the private album directory, so the
 * refresh in onCreate and each load use separate instances.
 */
private fun PrivacyConfig.source() = PrivacyAlbumSource(PrivacyMediaStore.getAlbumRoot())
