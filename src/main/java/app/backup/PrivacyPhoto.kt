/*
 * Holds one media item's metadata and carries it through a Parcel, with writeToParcel and
 * PrivacyPhotoCreator reading and writing the fields in the same fixed order. Identity rests on
 * path alone: equals, hashCode and the diff callback all compare path, so two instances with equal
 * paths but other differing fields count as the same item.
 */
package app.backup

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

class PrivacyPhoto(
    var name: String,
    val mediaType: Byte,
    val dateAdded: Long,
    var size: Long,
    val dateToken: Long,
    var duration: Long,
    var bitrate: Long,
    var width: Int,
    var height: Int,
    var orientation: Int,
    var path: String,
    var albumName: String,
    val hidden: Boolean,
): Parcelable {
    // The file's modification time (0 when it is gone).
    val dateModified: Long get() = java.io.File(path).lastModified()
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyPhoto> = PrivacyPhotoCreator()

        // areContentsTheSame uses ==, which goes through equals and so compares path only, like
        // areItemsTheSame.
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PrivacyPhoto>() {
            override fun areContentsTheSame(oldItem: PrivacyPhoto, newItem: PrivacyPhoto): Boolean = oldItem == newItem

            override fun areItemsTheSame(oldItem: PrivacyPhoto, newItem: PrivacyPhoto): Boolean = oldItem.path == newItem.path

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check means an instance of a subclass never
        // equals a plain PrivacyPhoto.
        if ( javaClass != other?.javaClass) return false

        other as PrivacyPhoto
        if (path != other.path) return false

        return true
    }

    /**
     * Hashes path only, matching equals, so equal photos land in the same hash bucket.
     */
    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String {
        return "PrivacyPhoto(name=$name, mediaType=$mediaType, dateAdd=$dateAdded, size=$size, dateToken=$dateToken, duration=$duration, bitrate=$bitrate, width=$width, height=$height, orientation=$orientation, path=$path, albumName=$albumName, ht=$hidden)"
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeByte(mediaType)
        out.writeLong(dateAdded)
        out.writeLong(size)
        out.writeLong(dateToken)
        out.writeLong(duration)
        out.writeLong(bitrate)
        out.writeInt(width)
        out.writeInt(height)
        out.writeInt(orientation)
        out.writeString(path)
        out.writeString(albumName)
        // The flag is stored as an int 1 or 0, and the creator reads any nonzero value back as
        // true.
        out.writeInt(if (hidden) 1 else 0)
    }

    class PrivacyPhotoCreator: Parcelable.Creator<PrivacyPhoto> {
        /**
         * Arguments are read in exactly the order writeToParcel wrote them; the !! on each string
         * holds because name, path and albumName are non-null Strings when written.
         */
        override fun createFromParcel(parcel: Parcel): PrivacyPhoto = PrivacyPhoto(
                parcel.readString()!!,
                parcel.readByte(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )

        override fun newArray(size: Int): Array<PrivacyPhoto?> = arrayOfNulls(size)
    }
}
