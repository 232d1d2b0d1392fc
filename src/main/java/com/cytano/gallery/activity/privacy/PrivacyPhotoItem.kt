/*
 * Carries one private photo's metadata and a mutable selection flag through Android Parcels, and
 * gives RecyclerView diffing a callback. writeToParcel and ItemCreator.createFromParcel must
 * handle the fields in the same order, because a Parcel is read by position.
 */
package com.cytano.gallery.activity.privacy

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

class PrivacyPhotoItem(
    val filePath: String,
    val albumName: String,
    val originAlbumPath: String,
    val width: Int,
    val height: Int,
    var selected: Boolean,
    val sizeBytes: Int,
    val mime: String,
    val type: Int,
    val timestamp: Long
) : Parcelable {


    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filePath)
        out.writeString(albumName)
        out.writeString(originAlbumPath)
        out.writeInt(width)
        out.writeInt(height)
        // The flag is stored as an int, 1 or 0. Any non-zero value reads back as selected.
        out.writeInt(if (selected) 1 else 0)
        out.writeInt(sizeBytes)
        out.writeString(mime)
        out.writeInt(type)
        out.writeLong(timestamp)
    }

    class ItemCreator : Parcelable.Creator<PrivacyPhotoItem> {
        /**
         * The reads mirror the write order exactly. The !! makes a null string in the parcel
         * throw.
         */
        override fun createFromParcel(parcel: Parcel) = PrivacyPhotoItem(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readInt(), parcel.readInt(), parcel.readInt() != 0,
            parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<PrivacyPhotoItem?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyPhotoItem> = ItemCreator()

        val diffCallback: DiffUtil.ItemCallback<PrivacyPhotoItem>
            get() = DIFF_CALLBACK

        val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<PrivacyPhotoItem>() {
                override fun areItemsTheSame(
                    oldItem: PrivacyPhotoItem,
                    newItem: PrivacyPhotoItem
                ) = itemsMatch(oldItem, newItem)

                override fun areContentsTheSame(
                    oldItem: PrivacyPhotoItem,
                    newItem: PrivacyPhotoItem
                ) = contentsMatch(oldItem, newItem)

                // selected, mime, type, timestamp and originAlbumPath are left out, so toggling
                // selection alone is not reported as a content change.
                private fun contentsMatch(oldItem: PrivacyPhotoItem, newItem: PrivacyPhotoItem) =
                    oldItem.albumName == newItem.albumName && oldItem.width == newItem.width &&
                            oldItem.height == newItem.height && oldItem.sizeBytes == newItem.sizeBytes

                // The file path alone is the identity, so same-path items count as one entry even
                // when other fields differ.
                private fun itemsMatch(oldItem: PrivacyPhotoItem, newItem: PrivacyPhotoItem) =
                    oldItem.filePath == newItem.filePath
            }
    }
}
