/*
 * Holds one album row for an upload picker: id, URI, MIME type, dates, size, counts, name, path
 * and a mutable selected flag. equals and hashCode use albumId alone. diffCallback also compares
 * selected, so toggling selection makes DiffUtil rebind the row instead of treating it as a new
 * item.
 */
package com.cytano.gallery.activity.setting

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

class UploadAlbum(
    val albumId: Long,
    val uri: Uri,
    @get:JvmName("getMimeType") var mime: String,
    var dateAdded: Long,
    @get:JvmName("isSelected") var selected: Boolean,
    var size: Long,
    var itemCount: Int,
    var albumName: String,
    var path: String,
    var duration: Long
) {

    companion object {
        val diffCallback: DiffUtil.ItemCallback<UploadAlbum> =
            object : DiffUtil.ItemCallback<UploadAlbum>() {
                override fun areContentsTheSame(
                    oldItem: UploadAlbum,
                    newItem: UploadAlbum
                ): Boolean {
                    // Only albumId and selected are compared, so a change to name, count or size
                    // alone is not reported as a content change.
                    return oldItem.albumId == newItem.albumId &&
                            oldItem.selected == newItem.selected
                }

                override fun areItemsTheSame(
                    oldItem: UploadAlbum,
                    newItem: UploadAlbum
                ): Boolean {
                    return oldItem.albumId == newItem.albumId
                }
            }
    }


    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || this.javaClass != o.javaClass) return false
        val u: UploadAlbum = o as UploadAlbum
        return albumId == u.albumId
    }

    override fun hashCode(): Int {
        return albumId.hashCode()
    }
}
