/*
 * Shows one recycle-bin thumbnail in a grid and handles its tap and long-press selection. The
 * holder reads its MediaItem from the container view's tag. Selection is stored as the items'
 * edited flag rather than in the holder, so every holder decides whether selection mode is on by
 * scanning all of the adapter's groups. Each selection change calls the host's showLoading and
 * then setLoading with whether any item is still selected.
 */
package gallery.recyclebin

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.album.api.MediaItem
import app.album.api.ViewHost
import com.bumptech.glide.signature.MediaStoreSignature
import app.album.move.AlbumHelper
import app.album.move.MediaImageLoader
import com.cytano.gallery.imageview.MySquareImageView
import com.cytano.gallery.preview.R

class RecycleBinPhotoHolder(itemView: View, private val activity: ViewHost, private val adapter: AlbumPhotoAdapter) : RecyclerView.ViewHolder(itemView) {
    private val image: MySquareImageView
    private val expireTime: TextView
    private val videoSign: ImageView
    private val videoTimes: TextView
    private val selectCheckBox: CheckBox
    /**
     * Its tag holds the MediaItem that the click handlers read, so the tag must be set before the
     * holder receives taps.
     */
    @JvmField val container: View

    init {
        image = itemView.findViewById<View>(R.id.p1image) as MySquareImageView
        videoSign = itemView.findViewById<View>(R.id.video_sign) as ImageView
        videoTimes = itemView.findViewById<View>(R.id.video_times) as TextView
        expireTime = itemView.findViewById<View>(R.id.expire_time) as TextView
        selectCheckBox = itemView.findViewById<View>(R.id.iv_select) as CheckBox
        container = itemView.findViewById(R.id.container)

        image.setOnClickListener { view -> onItemClick(adapter, activity, view) }
        image.setOnLongClickListener { view -> onLongItemClick(activity, view) }
    }

    /**
     * While any item is selected, a tap toggles this item's selection. Otherwise the tap opens the
     * item through showData.
     */
    private fun onItemClick(adapter: AlbumPhotoAdapter, activity: ViewHost, view: View) {
        if (hasSelectedPhotos()) {
            val photo = container.getTag() as MediaItem
            val path: String? = photo.getCurrentPath()
            // find the same photo among the adapter's groups to keep both in sync
            var item: MediaItem? = null
            // Items are matched by current path, and the search stops at the first match. If
            // nothing matches, only the tagged object changes.
            for (group in adapter.items) {
                for (_item in group.items) {
                    if (_item.getCurrentPath().equals(path)) {
                        item = _item
                        break
                    }
                }
                if (item != null) break
            }
            if (photo.isEdited()) {
                photo.setEdited(false)
                if (item != null) {
                    item.setEdited(false)
                }
                selectCheckBox.setSelected(false)
                activity.showLoading()
            } else {
                photo.setEdited(true)
                if (item != null) {
                    item.setEdited(true)
                }
                selectCheckBox.setSelected(true)
                selectCheckBox.visibility = View.VISIBLE
                activity.showLoading()
            }
            // The check runs again after the toggle, so deselecting the last item turns selection
            // mode off.
            if (hasSelectedPhotos()) {
                activity.setLoading(true)
            } else {
                activity.setLoading(false)
            }
        } else {
            if (container.tag is MediaItem) {
                val item = container.tag as MediaItem
                activity.showData(item)
            }
        }
    }

    /**
     * A long press always selects the item and never deselects it. Returning true consumes the
     * event.
     */
    private fun onLongItemClick(activity: ViewHost, view: View): Boolean {
        val photo = container.tag as MediaItem
        photo.setEdited(true)
        selectCheckBox.setSelected(true)
        selectCheckBox.visibility = View.VISIBLE
        activity.showLoading()
        activity.setLoading(true)
        return true
    }

    fun getImage(): MySquareImageView {
        return image
    }

    /**
     * Any edited item in any group counts, so the scan costs time in proportion to the whole
     * album.
     */
    fun hasSelectedPhotos(): Boolean {
        for (group in adapter.items) {
            for (item in group.items) {
                if (item.isEdited()) {
                    return true
                }
            }
        }
        return false
    }

    fun bindPhoto(photo: MediaItem) {
        val dataModified = photo.getMimeType()
        // The cache key combines the mime type, the modification date and the type, so the cached
        // thumbnail changes when any of them changes.
        val imageKey = MediaStoreSignature(
            dataModified,
            photo.getDateModified(),
            photo.getType(),
        )

        if (photo.isEdited()) {
            selectCheckBox.setSelected(true)
            selectCheckBox.visibility = View.VISIBLE
        } else {
            selectCheckBox.setSelected(false)
        }

        // This check overrides the visibility set above: while anything is selected, every
        // checkbox shows, even unchecked ones.
        if (hasSelectedPhotos()) {
            selectCheckBox.visibility = View.VISIBLE
        } else {
            selectCheckBox.visibility = View.GONE
        }

        // Only items whose flags equal 3 get the video sign and a duration, which is formatted
        // from getDateAdded() divided by 1000.
        if (photo.getFlags().toInt() == 3) {
            videoSign.visibility = View.VISIBLE
            videoTimes.visibility = View.VISIBLE
            videoTimes.text = AlbumHelper.formatDuration(photo.getDateAdded() / 1000)
        } else {
            videoSign.visibility = View.GONE
            videoTimes.visibility = View.GONE
        }

        // 30days delete
        val _expireTime = photo.getBucketId() + 30L * 24 * 60 * 60 * 1000 + photo.getOrientation() * 24L * 60 * 60 * 1000
        // The expiry is getBucketId() plus 30 days plus getOrientation() extra days, all in
        // milliseconds. For example, an orientation of 2 gives 32 days. The remaining time is then
        // converted to seconds, and it goes negative once that moment has passed.
        val timeLeft = (_expireTime - System.currentTimeMillis()) / 1000
        val timeDue: String? = AlbumHelper.formatExpiryTime(selectCheckBox.getContext(), timeLeft)
        expireTime.text = timeDue
        expireTime.text = timeDue
        expireTime.visibility = View.VISIBLE

        // The load is keyed by the signature above and the item's sort key, and it draws into the
        // square image view.
        MediaImageLoader.loadMedia(container.getContext(), photo.getMimeType(), imageKey, Uri.parse(photo.getUri()), image, photo.getSortKey())
    }
}
