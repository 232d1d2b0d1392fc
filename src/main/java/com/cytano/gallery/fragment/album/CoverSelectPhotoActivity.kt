/*
 * Lets the user pick a cover photo for one album, or keep the default cover, from a four-column
 * grid of the album's photos. initData reads the album id and current cover id from the intent,
 * builds the GalleryAdapter and asks CoverViewModel for the photos, which the adapter receives as
 * a submitted list. The adapter's selectedId marks the highlighted photo, and the default switch
 * clears that highlight while keeping it in selectedImageId so it can be restored. The choice
 * reaches AppConfig only when leaving, through updateCoverSelection, which then posts an event on
 * the first LiveEventPoster channel.
 */
package com.cytano.gallery.fragment.album

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.album.api.BaseListActivity
import app.album.api.PaddingInsetsListener
import app.album.move.MediaImageLoader
import app.album3.AlbumCoverRecord
import app.cover.CoverViewModel
import app.config.AlbumConfig
import app.config.AppConfig
import app.config.FastScrollerHelper
import app.event.LiveEventPoster
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.bumptech.glide.signature.MediaStoreSignature
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import app.ui.binding.CoverActivityBinding
import com.blankj.utilcode.util.SizeUtils
import callbacks.CompletionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader.PreloadModelProvider
import com.bumptech.glide.RequestBuilder
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R

class CoverSelectPhotoActivity : BaseListActivity(), CompletionListener {


    lateinit var switchCompat: SwitchCompat
    lateinit var galleryAdapter: GalleryAdapter
    private var albumId: Long =0
    private var albumName: String? = null
    /**
     * Holds the highlighted id while the default switch is on, so turning the switch off can
     * restore it; -1 means none.
     */
    var selectedImageId = -1L
    private val viewModel: CoverViewModel by viewModels()


    private fun setupListeners() {
        switchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                for ((index, image) in galleryAdapter.currentList.withIndex()) {
                    if (image.mediaId  == galleryAdapter.selectedId)
                    {
                        selectedImageId = galleryAdapter.selectedId
                        galleryAdapter.selectedId = -1L
                        galleryAdapter.notifyItemChanged(index)
                    }
                }
            }
            else{
                // When the activity was opened with no cover, this restores -1, so no row is
                // highlighted.
                galleryAdapter.selectedId = selectedImageId
                for ((index, image) in galleryAdapter.currentList.withIndex()) {
                    if (image.mediaId  == selectedImageId){
                        galleryAdapter.selectedId = selectedImageId
                        galleryAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
        // Runs once, after the first layout, when the toolbar and switch heights are known. For
        // example, a 168 px toolbar and a 120 px switch give a top margin of 288 px. The listener
        // then removes itself so later layouts do not run it again.
        switchCompat.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Place the list below the toolbar and the switch
                val topMargin: Int = toolbar.height + switchCompat.height
                val lp = recyclerView.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = topMargin
                recyclerView.layoutParams = lp
                switchCompat.viewTreeObserver.removeOnGlobalLayoutListener(this)
                AppConfig.config.albumConfig
            }
        })
    }

    /**
     * Stops any pending Glide load on a recycled row so an old image does not appear in a reused
     * view; errors from clearing are ignored.
     */
    private fun clearHolderImage(holder: RecyclerView.ViewHolder) {
        val albumViewHolder = holder as AlbumViewHolder
        try {
            Glide.with(this).clear(albumViewHolder.pickerImage)
        } catch (ignored: Exception) {
        }
    }

    /**
     * With the switch on, the first cover record for this album is removed so the default cover
     * applies. With the switch off, the selected photo's record is updated or added. The event is
     * posted even when nothing changed, but not when the selected id matches no photo.
     */
    private fun updateCoverSelection() {
        val config: AlbumConfig = AppConfig.config.albumConfig

        val selectImageId = galleryAdapter.selectedId
        if (switchCompat.isChecked) {
            for(item in config.ass)
            {
                if (item.albumId == albumId)
                {
                    // The loop stops right after removing, so the list is never iterated after it
                    // changes.
                    config.ass.remove(item)
                    AppConfig.save()
                    break
                }
            }
        } else {
            val photoList = MyApplication.app.photos
            // The media type comes from the app-wide photo list; an id missing from that list
            // returns early without saving or posting.
            val item = photoList.find{ item -> item.id == selectImageId }
            if (item == null)
                return;
            var isExist = false
            for(cover in config.ass)
            {
                if (cover.albumId == albumId)
                {
                    isExist = true
                    cover.imageId = selectImageId
                    cover.mediaType = item.mediaType
                    break
                }
            }
            if (!isExist)
                config.ass.add(AlbumCoverRecord(albumId, selectImageId, item.mediaType))

            AppConfig.save()
        }
        LiveEventPoster.postFirstChannel(1)
    }

    /**
     * The adapter passes this activity to each AlbumViewHolder as its CompletionListener. Turning
     * the switch off runs the listener's unchecked branch if the switch was on.
     */
    override fun onComplete() {
        switchCompat.isChecked = false
    }

    override fun initData() {

        // Get parameters from intent
        albumId = intent.getLongExtra("albumId", 0)
        albumName = intent.getStringExtra("albumName")

        // This local value shadows the selectedImageId field, which stays -1 until the switch is
        // turned on. An id of -1 means no custom cover, so the default switch starts on.
        val selectedImageId = intent.getLongExtra("imageId", -1L)

        switchCompat = findViewById(R.id.default_config)
        switchCompat.isChecked = selectedImageId==-1L

        setupListeners()

        val listener = FastScrollerHelper.create(recyclerView)
        recyclerView
            .setOnApplyWindowInsetsListener(PaddingInsetsListener(recyclerView, listener))

        galleryAdapter = GalleryAdapter(this)
        galleryAdapter.selectedId = selectedImageId
        // Preloads 20 items ahead of the scroll position at a fixed 128 dp size, matching the grid
        // cells so the cached images fit.
        val gridSize = FixedPreloadSizeProvider<PickerPhoto>(SizeUtils.dp2px(128f), SizeUtils.dp2px(128f))
        val preloader = RecyclerViewPreloader(
            this,
            galleryAdapter, gridSize, 20
        )
        recyclerView.addOnScrollListener(preloader)

        val gallery = recyclerView
        val gridLayoutManager = GridLayoutManager(baseContext, 4)
        gallery.layoutManager = gridLayoutManager
        gallery.adapter = galleryAdapter
        // Clearing on recycle releases the Glide request tied to the row's image view.
        gallery.setRecyclerListener { holder: RecyclerView.ViewHolder ->
            clearHolderImage(holder)
        }


        // Observe covers from ViewModel
        viewModel.covers.observe(this) { covers ->
            galleryAdapter.submitList(covers)
        }

        // Load covers
        viewModel.loadCovers(albumId)
    }

    override fun onButtonClick(view: View) {

    }

    override fun getEmptyButtonText(): String {
        return ""
    }

    /**
     * Back navigation saves the choice the same way the toolbar home button does.
     */
    override fun onNavigateBack() {
        updateCoverSelection()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_album_photo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The selection is saved before finish so the cover update is posted before the activity
        // closes.
        if (item.itemId == android.R.id.home) {
            updateCoverSelection()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the intent extra names read in initData.
        outState.putLong("albumId", albumId)
        if (albumName != null) {
            outState.putString("albumName", albumName)
        }
    }

    override fun initAdapter() {
        toolbar.setTitle(resources.getString(R.string.set_cover))
    }

    override fun createBinding(): CoverActivityBinding {
        val binding = CoverActivityBinding.inflate(layoutInflater)
        return binding
    }

    /**
     * The host must also be an Activity, because image requests are built with host cast to
     * Activity.
     */
    inner class GalleryAdapter(private val host: CompletionListener) :
        ListAdapter<PickerPhoto, AlbumViewHolder?>(PickerPhoto.diffCallback),
        PreloadModelProvider<PickerPhoto> {
        /**
         * Compared with each photo's mediaId when binding; -1 means no highlight. initData sets it
         * before any list is submitted.
         */
        var selectedId: Long = 0
        /**
         * One model per adapter position; the preloader asks for these positions ahead of the
         * visible rows.
         */
        override fun getPreloadItems(position: Int): List<PickerPhoto> {
            return mutableListOf(currentList[position]!!)
        }

        override fun getPreloadRequestBuilder(item: PickerPhoto): RequestBuilder<*>? {
            return buildPreloadRequest(item)
        }

        fun buildPreloadRequest(item: PickerPhoto): RequestBuilder<Drawable>? {
            return MediaImageLoader.buildImageRequest(
                host as Activity,
                item.uri,
                item.mimeType,
                item.dateModified,
                item.index
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
            val layoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.album_cover_picker_photo_item, null)
            return AlbumViewHolder(
                host,
                layoutView,
                this
            )
        }

        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            val photo = getItem(position)
            holder.itemView.tag = photo
            // The selected photo shows the check overlay and is dimmed to 30% opacity; every other
            // row resets both, because recycled holders may still carry the selected look.
            if (selectedId == photo.mediaId) {
                holder.selectedImage.visibility = View.VISIBLE
                holder.selectedImage.isSelected = true
                holder.pickerImage.setAlpha(0.3f)
            } else {
                holder.selectedImage.visibility = View.GONE
                holder.selectedImage.isSelected = false
                holder.pickerImage.alpha = 1f
            }

            // The signature combines mime type, modified date and index, so Glide's cached image
            // changes when the media file is modified.
            val imageKey = MediaStoreSignature(photo.mimeType, photo.dateModified, photo.index)
            MediaImageLoader.loadMedia(
                host as Activity,
                photo.mimeType,
                imageKey,
                photo.uri,
                holder.pickerImage,
                photo.size
            )
        }
    }
}
