/*
 * Holds one album entry for a list: photo and video counts, a uri, and selection and sort state.
 * The companion DiffUtil callback matches entries by albumId, and isRegularAlbum rejects the three
 * sentinel ids from AppConstants.
 */
package app.album.api

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil
import app.core.AppConstants
import java.math.BigInteger

data class Album(
    val albumId: Long,
    val albumsName: String,
    val mimeType: String,
    val photoSize: Int,
    val videoSize: Int,
    var uri: Uri,
    val orientation: Int,
    val dateModified: Long,
    val addTime: Long,
    var isSelect: Boolean,
    val path: String,
    val totalSize: BigInteger,
    var sort: Int,
    val size: Long,
    val updateTime: Long = 0L
) {
    companion object {
        val itemCallback: DiffUtil.ItemCallback<Album> = object : DiffUtil.ItemCallback<Album>() {
            // Compares only the name, counts, selection, uri and sort, so a change to path, size
            // or dates alone causes no rebind.
            override fun areContentsTheSame(oldItem: Album, newItem: Album) =
                oldItem.albumsName == newItem.albumsName && oldItem.photoSize == newItem.photoSize &&
                        oldItem.isSelect == newItem.isSelect && oldItem.videoSize == newItem.videoSize &&
                        oldItem.uri == newItem.uri && oldItem.sort == newItem.sort
            override fun areItemsTheSame(oldItem: Album, newItem: Album): Boolean = oldItem.albumId == newItem.albumId
        }
    }
    val isRegularAlbum get() =
        albumId != AppConstants.errorLong && albumId != AppConstants.unsetLong && albumId != AppConstants.cancelledLong
}
