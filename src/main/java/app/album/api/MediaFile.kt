/*
 * Carries one media item across Android component boundaries as a Parcelable. It can be built
 * directly or from a Photo. writeToParcel and Creator.createFromParcel must keep the same field
 * order and types, because a Parcel is read back strictly in the order it was written.
 */
package app.album.api

import android.os.Parcel
import android.os.Parcelable

class MediaFile(
    val uri: String,
    var id: Long,
    val size: Long,
    val dateToken: Long,
    var dateModified: Long,
    val mime: String,
    val orientation: Int,
    val dateTaken: Long,
    val addTime: Long,
    val mediaType: Byte,
    val bitrate: Long,
    var originPath: String,
    var currentPath: String,
    var isFlagged: Boolean = false,
    var width: Int = 0,
    var height: Int = 0,
    var rotation: Int = 0,
    var frames: Int = 0,
):Parcelable{
    /** The item of a Photo, laid out as PhotoFream's timeline builds it. */
    constructor(photo: Photo) : this(photo.uri.toString(), photo.id, photo.size, photo.dateToken, photo.dateAdd,
        app.file.FilePathUtils.getMimeType(photo.name), photo.orientation, photo.duration, photo.albumId,
        photo.mediaType, photo.bitrate, "", photo.currentPath)

    companion object {
        // Android looks up this static field by name to rebuild instances, so JvmField keeps it a
        // plain field rather than a getter.
        @JvmField val CREATOR: Parcelable.Creator<MediaFile> = Creator()
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(uri)
            writeLong(id)
            writeLong(size)
            writeLong(dateToken)
            writeLong(dateModified)
            writeString(mime)
            writeInt(orientation)

            writeLong(dateTaken)
            writeLong(addTime)
            writeByte(mediaType)
            writeLong(bitrate)
            writeString(originPath)
            writeString(currentPath)
            // Booleans travel as an int, 1 for true and 0 for false, and the reader turns any
            // non-zero value back into true.
            writeInt(if (isFlagged) 1 else 0)
            writeInt(width)
            writeInt(height)
            writeInt(rotation)
            writeInt(frames)
        }
    }

    class Creator: Parcelable.Creator<MediaFile>{
        override fun createFromParcel(parcel: Parcel): MediaFile {
            return with(parcel) {
                // Arguments are read by position in the exact write order, and each !! on a string
                // read throws if the parcel holds a null string there.
                MediaFile(
                    readString()!!,
                    readLong(),
                    readLong(),
                    readLong(),
                    readLong(),
                    readString()!!,
                    readInt(),
                    readLong(),
                    readLong(),
                    readByte(),
                    readLong(),
                    readString()!!,
                    readString()!!,
                    readInt() != 0,
                    readInt(),
                    readInt(),
                    readInt(),
                    readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<MediaFile?> {
            // The framework calls this to allocate a typed array when unparcelling lists, and
            // every entry starts as null.
            return arrayOfNulls(size)
        }
    }
}
