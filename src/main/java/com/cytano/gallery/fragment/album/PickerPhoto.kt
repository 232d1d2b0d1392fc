/*
 * Holds one picker media item whose identity is its mediaId alone, and supplies a shared DiffUtil
 * callback for list diffing. The callback treats items with the same mediaId as the same item, and
 * compares modification time, MIME type and size to decide whether the content changed.
 */
package com.cytano.gallery.fragment.album

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/**
 * @Description: 图片数据实体
 */
class PickerPhoto(
    val mediaId: Long,//媒体 ID
    val uri: Uri,
    var mimeType: String,
    var selected: Boolean,
    var dateModified: Long,//最后一次修改时间
    var index: Int,
    var size: Long
) {

    /**
     * Equality ignores every field except mediaId, so the hash stays stable while the mutable
     * fields change.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PickerPhoto

        if (mediaId != other.mediaId) return false

        return true
    }

    override fun hashCode(): Int {
        return mediaId.hashCode()
    }


    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PickerPhoto>() {
            override fun areItemsTheSame(
                oldItem: PickerPhoto,
                newItem: PickerPhoto
            ): Boolean {
                // This uses equals, so equal mediaId means the same item.
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: PickerPhoto,
                newItem: PickerPhoto
            ): Boolean {
                // The selected and index fields are not compared, so a change to only those
                // reports the contents as unchanged.
                return oldItem.mediaId == newItem.mediaId &&
                        oldItem.dateModified == newItem.dateModified &&
                        oldItem.mimeType == newItem.mimeType &&
                        oldItem.size == newItem.size
            }
        }

        val diffCallback: DiffUtil.ItemCallback<PickerPhoto>
            get() = DIFF_CALLBACK
    }
}
