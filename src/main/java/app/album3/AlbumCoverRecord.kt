/*
 * A Parcelable record written as albumId, imageId, then mediaType; CREATOR reads them back in that
 * same order into the constructor, so the write and read sides must change together.
 */
package app.album3

import android.os.Parcel
import android.os.Parcelable

/** The cover chosen for an album: the media item [imageId] of type [mediaType]. */
class AlbumCoverRecord(val albumId: Long, var imageId: Long, var mediaType: Byte) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(albumId)
        dest.writeLong(imageId)
        dest.writeByte(mediaType)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AlbumCoverRecord> {
            override fun createFromParcel(p: Parcel) = AlbumCoverRecord(p.readLong(), p.readLong(), p.readByte())
            override fun newArray(size: Int) = arrayOfNulls<AlbumCoverRecord>(size)
        }
    }
}
