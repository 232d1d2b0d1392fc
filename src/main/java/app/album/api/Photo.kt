/*
 * Holds one photo or video item that is shared between list adapters and Android components.
 * Identity rests on id alone: equals, hashCode and areItemsTheSame compare only id, so a set or
 * map keeps one entry per id even when other fields differ. bindFrom refreshes an existing
 * instance in place from a newer copy. The parcel write and the PhotoCreator read must stay in the
 * same field order.
 */
package app.album.api

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

data class Photo(
    var id: Long,
    var name: String,
    var mediaType: Byte,
    var dateAdd: Long,
    var size: Long,
    var dateToken: Long,
    var duration: Long,
    var dateModified: Long,
    var albumId: Long,
    var albumName: String,
    var bitrate: Long,
    var width: Int,
    var height: Int,
    var uri: Uri,
    var dateStr: String,
    var orientation: Int,
    var currentPath: String,
    var originPath: String = "",
    var isHt: Boolean = false
):Parcelable{
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Photo> = PhotoCreator()
        /**
         * Lets a list adapter keep a row when the ids match and rebind it only if some field
         * differs.
         */
        val itemCallback: DiffUtil.ItemCallback<Photo> = object : DiffUtil.ItemCallback<Photo>() {
            // Compares every field, since equals below looks at the id alone.
            override fun areContentsTheSame(oldItem: Photo, newItem: Photo) =
                oldItem.id == newItem.id && oldItem.name == newItem.name &&
                    oldItem.mediaType == newItem.mediaType && oldItem.dateAdd == newItem.dateAdd &&
                    oldItem.size == newItem.size && oldItem.dateToken == newItem.dateToken &&
                    oldItem.duration == newItem.duration && oldItem.dateModified == newItem.dateModified &&
                    oldItem.albumId == newItem.albumId && oldItem.albumName == newItem.albumName &&
                    oldItem.bitrate == newItem.bitrate && oldItem.width == newItem.width &&
                    oldItem.height == newItem.height && oldItem.uri == newItem.uri &&
                    oldItem.dateStr == newItem.dateStr && oldItem.orientation == newItem.orientation &&
                    oldItem.currentPath == newItem.currentPath && oldItem.originPath == newItem.originPath &&
                    oldItem.isHt == newItem.isHt
            override fun areItemsTheSame(oldItem: Photo, newItem: Photo) = oldItem.id == newItem.id
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Copies every field except the id
    fun bindFrom(ph: Photo) {
        // Leaving id untouched keeps equals and hashCode unchanged, so the object can be updated
        // while it sits in a hash-based set or map.
        name = ph.name
        mediaType = ph.mediaType
        dateAdd = ph.dateAdd
        size = ph.size
        dateToken = ph.dateToken
        duration = ph.duration
        dateModified = ph.dateModified
        albumId = ph.albumId
        albumName = ph.albumName
        bitrate = ph.bitrate
        width = ph.width
        height = ph.height
        uri = ph.uri
        dateStr = ph.dateStr
        orientation = ph.orientation
        currentPath = ph.currentPath
        originPath = ph.originPath
        isHt = ph.isHt
    }

    // Photos are equal when their ids match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares the exact runtime class, so a subclass instance never equals a Photo, even with
        // the same id.
        if (javaClass != other?.javaClass) return false

        other as Photo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        // Agrees with equals, so photos with the same id hash alike; for example, id 42 gives
        // 42L.hashCode(), which is 42.
        return id.hashCode()
    }

    override fun toString(): String {
        // Lists every field, unlike equals, so two equal photos can print differently.
        return "Photo(id=$id, name=$name, mediaType=$mediaType, dateAdd=$dateAdd, size=$size, dateToken=$dateToken, " +
                "duration=$duration, dataModified=$dateModified, albumId=$albumId, albumName=$albumName, bitrate=$bitrate," +
                " width=$width, height=$height, uri=$uri, dateStr=$dateStr, orientation=$orientation, currentPath=$currentPath, " +
                "originPath=$originPath, ht=${isHt})"
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        with(p) {
            writeLong(id)
            writeString(name)
            writeByte(mediaType)
            writeLong(dateAdd)
            writeLong(size)
            writeLong(dateToken)
            writeLong(duration)
            writeLong(dateModified)
            writeLong(albumId)
            writeString(albumName)
            writeLong(bitrate)
            writeInt(width)
            writeInt(height)
            // The Uri is written as a Parcelable, so the reader must pass a class loader that can
            // find Uri.
            writeParcelable(uri, flags)
            writeString(dateStr)
            writeInt(orientation)
            writeString(currentPath)
            writeString(originPath)
            // Written as an int and read back as true for any non-zero value.
            writeInt (if (isHt) 1 else 0)
        }
    }

    class PhotoCreator : Parcelable.Creator<Photo> {
        override fun createFromParcel(p: Parcel) = with(p) {
            // Reads fields by position in write order, and each !! throws if the parcel holds null
            // where a non-null field is expected.
            Photo(
                readLong(), readString()!!, readByte(),
                readLong(), readLong(), readLong(),
                readLong(), readLong(), readLong(),
                readString()!!, readLong(), readInt(),
                readInt(),
                readParcelable<Uri>(Photo::class.java.classLoader)!!,
                readString()!!, readInt(), readString()!!,
                readString()!!,
                readInt() != 0
            )
        }
        override fun newArray(size: Int): Array<Photo?> {
            // Gives the framework an empty typed array to fill when it unparcels lists of photos.
            return arrayOfNulls(size)
        }
    }
}
