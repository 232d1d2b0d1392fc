/*
 * Describes one album entry of a pick list and gives list adapters a DiffUtil callback that
 * matches entries by albumId and compares their contents field by field.
 */
package com.cytano.gallery.activity

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/** One excluded album row of ExcludeAlbumActivity; built by GalleryViewModel from an Album. */
data class PickerAlbum(
    val id: Long,
    val uri: Uri,
    val mimeType: String,
    val albumId: Long,
    var selected: Boolean,
    val dateAdded: Long,
    val orientation: Int,
    val albumName: String,
    val path: String,
    val size: Long
) {
    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<PickerAlbum> = object : DiffUtil.ItemCallback<PickerAlbum>() {
            override fun areItemsTheSame(oldItem: PickerAlbum, newItem: PickerAlbum) = oldItem.albumId == newItem.albumId
            // Data-class equality covers all ten properties, so a new instance that differs only
            // in selected still counts as changed and is redrawn.
            override fun areContentsTheSame(oldItem: PickerAlbum, newItem: PickerAlbum) = oldItem == newItem
        }
    }
}
