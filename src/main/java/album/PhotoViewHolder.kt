/*
 * Binds and handles one media thumbnail in a sectioned RecyclerView grid: the selection checkbox,
 * a video badge with a duration, a cloud-upload status icon, and the thumbnail image. Selection
 * state lives on the MediaFile objects themselves, through isFlagged, inside adapter.sections, so
 * whether the grid is in selection mode is worked out by scanning every section. The click
 * handlers read the current item from container.tag, so that tag must hold the bound MediaFile
 * before any tap. An upload tap hands the file to DownloadService once for each configured
 * net-disk item.
 */
package album

import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.relaxpic.uploader.DownloadService
import com.cytano.gallery.MyApplication
import com.cytano.gallery.imageview.MySquareImageView
import com.cytano.gallery.preview.R
import app.album.api.MediaFile
import app.album.api.FragmentHost
import app.album.move.AlbumHelper
import app.album.move.MediaImageLoader
import app.album.move.enqueueUploads
import app.config.AppConfig
import app.config.SettingsStore
import app.netdisk.NetDiskConfigStore
import com.bumptech.glide.signature.MediaStoreSignature
import toast.ToastUtils2

class PhotoViewHolder(itemView: View, private val activity: FragmentHost, private val adapter: PhotoSectionAdapter) :
    RecyclerView.ViewHolder(itemView) {

    val p1image: MySquareImageView = itemView.findViewById(R.id.p1image)
    private val videoSign: ImageView = itemView.findViewById(R.id.video_sign)
    private val videoTimes: TextView = itemView.findViewById(R.id.video_times)
    private val ivSel: CheckBox = itemView.findViewById(R.id.iv_select)
    private val uploadCloud: ImageView = itemView.findViewById(R.id.upload_cloud)


    val container: View = itemView.findViewById(R.id.container)

    init {
        p1image.setOnClickListener { v -> onItemClick(v) }
        p1image.setOnLongClickListener { v ->
            onItemLongClick(v)
        }

        uploadCloud.setOnClickListener{
                v->onUploadClick(v)
        }

    }

    /**
     * In selection mode, a tap toggles the flag on the tapped file and on every entry in any
     * section with the same currentPath, so copies of one file in different sections stay in step.
     * Outside selection mode it passes the file to activity.bindItems.
     */
    private fun onItemClick(v: View) {
        if (hasSelectedPhotos()) {
            val photo = container.tag as MediaFile
            val allPhotos = ArrayList<MediaFile>()
            for(section in adapter.sections){
                val path = photo.currentPath
                section.items.filter { it.currentPath==path }.let {
                    allPhotos.addAll(it)
                }
            }
            if(photo.isFlagged){
                photo.isFlagged = false
                allPhotos.forEach { it.isFlagged=false }
                ivSel.isSelected = false
                activity.hideLoading()
            }else{
                photo.isFlagged = true
                allPhotos.forEach { it.isFlagged=true }
                ivSel.isSelected = true
                ivSel.visibility = View.VISIBLE
                activity.hideLoading()
            }
            // This is re-checked after toggling, so deselecting the last flagged file reports
            // false.
            activity.setRefreshing(hasSelectedPhotos())

        } else {
            if (container.tag !is MediaFile) return
            val photo = container.tag as MediaFile
            activity.bindItems(photo)
        }
    }

    /**
     * A long press only ever flags the file and never unflags it. Returning true consumes the
     * event, so the plain click listener does not also run.
     */
    private fun onItemLongClick(v: View): Boolean {
        val photo = container.tag as MediaFile
        photo.isFlagged = true
        ivSel.isSelected = true
        ivSel.visibility = View.VISIBLE
        activity.hideLoading()
        activity.setRefreshing(true)
        return true
    }

    private fun onUploadClick(v:View){

        val photo = container.tag as MediaFile
        val netDiskConfig = NetDiskConfigStore.instance.configs
        // onCloudFlags and the photos list are keyed by id; a missing flag counts as not
        // yet uploaded.
        val onCloud = MyApplication.app.onCloudFlags[photo.id]
        // Returns only when the flag is present and true, so an unknown id is treated as not
        // uploaded.
        if(onCloud!=null&&onCloud) return
        val items = netDiskConfig.items


        ToastUtils2.show(v.context.resources.getString(R.string.added_upload_list))

        // The upload uses the entry with the same id from the app-wide photos list. If no entry
        // matches, nothing is enqueued even though the toast was already shown.
        MyApplication.app.photos.firstOrNull { it.id==photo.id }?.let { cloudPhoto ->
            items.forEach {
                // There is one enqueueUploads call per config item, so two configured items give
                // two uploads of the same photo.
                val download = DownloadService.getInstance(v.context)
                enqueueUploads(download,it,cloudPhoto)
            }
        }


    }


    /**
     * Returns at the first flagged file found. Because bindPhoto calls this, each bind may walk
     * the whole grid.
     */
    fun hasSelectedPhotos(): Boolean {
        for (section in adapter.sections) {
            for (photo in section.items) {
                if (photo.isFlagged)
                    return true
            }
        }
        return false
    }

    fun bindPhoto(photo: MediaFile) {
        // The Glide signature changes whenever mime, dateToken or orientation changes, so a cached
        // thumbnail is not reused after the media changes.
        val key = MediaStoreSignature(photo.mime, photo.dateToken, photo.orientation)
        if (photo.isFlagged) {
            ivSel.isSelected = true
            ivSel.visibility = View.VISIBLE
        } else {
            ivSel.isSelected = false
        }
        // Whole-grid selection mode decides the visibility and overrides the VISIBLE set above.
        // For example, an unflagged file shows an empty checkbox while any other file is flagged,
        // and the checkbox is gone when nothing is flagged.
        if (hasSelectedPhotos()) {
            ivSel.visibility = View.VISIBLE
        } else {
            ivSel.visibility = View.GONE
        }

        /* Show video icon and duration if it's a video */
        if (photo.mediaType.toInt() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            videoSign.visibility = View.VISIBLE
            videoTimes.visibility = View.VISIBLE
            videoTimes.text = AlbumHelper.formatDuration(photo.dateTaken / 1000)
        } else {
            videoSign.visibility = View.GONE
            videoTimes.visibility = View.GONE
        }
        val netDiskConfig = NetDiskConfigStore.instance
        // The icon is hidden if the theme turns it off or no current net-disk is chosen. Otherwise
        // it is shown with a done icon or an off icon depending on the flag.
        if (!AppConfig.config.themeConfig.showUploadCloudSign||netDiskConfig.currentUuid==null) {
            uploadCloud.visibility = View.GONE
        }else{
            val onCloud = MyApplication.app.onCloudFlags[photo.id]
            if(onCloud!=null&&onCloud){
                uploadCloud.visibility = View.VISIBLE
                Glide.with(uploadCloud).load(R.drawable.outline_cloud_done_24).into(uploadCloud)
            }else{
                uploadCloud.visibility = View.VISIBLE
                Glide.with(uploadCloud).load(R.drawable.outline_cloud_off_24).into(uploadCloud)
            }
        }


        // The scale type is set again on every bind because holders are recycled between items.
        p1image.scaleType = if (SettingsStore.dontCropThumbnail) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        MediaImageLoader.instance.loadMedia(activity.hostFragment.requireContext(),photo.mime,key,Uri.parse(photo.uri),p1image,photo.dateToken)

    }
}
