/*
 * Carries an album's id and path plus a selection flag across Parcel boundaries, writing and
 * reading the three fields in one fixed order.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable

/**
 * An album kept in AlbumConfig.excludAlbums. Parcelled inline: id, path, then selected as 1 or 0.
 */
data class AlbumEntry(val id: Long, val path: String, var selected: Boolean = false) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(path)
        // The boolean travels as an int, and the creator turns any nonzero value back into true.
        dest.writeInt(if (selected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumEntry> {
            override fun createFromParcel(parcel: Parcel) =
                AlbumEntry(parcel.readLong(), parcel.readString() ?: "", parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<AlbumEntry>(size)
        }
    }
}
