/*
 * Holds the privacy album screen's grid size, album sort settings, an excluded-album list, a list
 * of AlbumCoverRecord entries and a list of numbers named sort, and carries them through a Parcel.
 * Each list is written as an Int count followed by its elements. AlbumEntry and AlbumCoverRecord
 * write and read their own fields, so createFromParcel must read in exactly the write order.
 * equals and hashCode cover all six fields.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable
import app.album3.AlbumCoverRecord
import com.blankj.utilcode.util.DeviceUtils

/**
 * spanCount defaults to 6 when DeviceUtils.isTablet() is true and to 3 otherwise; it is the only
 * public property.
 */
class PrivacyAlbumConfig(
    val spanCount: Byte = if (DeviceUtils.isTablet()) 6 else 3,
    private val albumSortType: Byte = 0,
    private val albumSortField: Byte = 0,
    private val excludAlbums: MutableList<AlbumEntry> = mutableListOf(),
    private val ass: MutableList<AlbumCoverRecord> = mutableListOf(),
    private val sort: MutableList<Number> = mutableListOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivacyAlbumConfig) return false

        if (spanCount != other.spanCount) return false
        if (albumSortType != other.albumSortType) return false
        if (albumSortField != other.albumSortField) return false
        if (excludAlbums != other.excludAlbums) return false
        if (ass != other.ass) return false
        if (sort != other.sort) return false

        return true
    }

    override fun hashCode(): Int {
        var result = spanCount.hashCode()
        result = 31 * result + albumSortType.hashCode()
        result = 31 * result + albumSortField.hashCode()
        result = 31 * result + excludAlbums.hashCode()
        result = 31 * result + ass.hashCode()
        result = 31 * result + sort.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrivacyAlbumConfig(spanCount=$spanCount, albumSortType=$albumSortType, albumSortField=$albumSortField, excludAlbums=$excludAlbums, ass=$ass, sort=$sort)"
    }


    /**
     * Nested entries are written through their own writeToParcel with the same flags. The CREATOR
     * readers below must consume exactly the bytes those entries wrote, or every later field is
     * read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(spanCount)
        dest.writeByte(albumSortType)
        dest.writeByte(albumSortField)
        dest.writeInt(excludAlbums.size)
        excludAlbums.forEach { album ->
            album.writeToParcel(dest, flags)
        }
        dest.writeInt(ass.size)
        ass.forEach { album ->
            album.writeToParcel(dest, flags)
        }
        dest.writeInt(sort.size)
        // Each sort entry is widened to Long, so Int and Long values keep their value but
        // fractions are dropped: 3.7 is written as 3.
        sort.forEach { s ->
            dest.writeLong(s.toLong())
        }
    }

    companion object CREATOR : Parcelable.Creator<PrivacyAlbumConfig> {
        override fun createFromParcel(parcel: Parcel): PrivacyAlbumConfig {
            val spanCount = parcel.readByte()
            val albumSortType = parcel.readByte()
            val albumSortField = parcel.readByte()
            val excludAlbumsSize = parcel.readInt()
            val excludAlbums = ArrayList<AlbumEntry>(excludAlbumsSize)
            for (i in 0 until excludAlbumsSize) {
                excludAlbums.add(AlbumEntry.CREATOR.createFromParcel(parcel))
            }
            val assSize = parcel.readInt()
            val ass = ArrayList<AlbumCoverRecord>(assSize)
            for (i in 0 until assSize) {
                ass.add(AlbumCoverRecord.CREATOR.createFromParcel(parcel))
            }
            val sortSize = parcel.readInt()
            val sort = ArrayList<Number>(sortSize)
            for (i in 0 until sortSize) {
                // Entries come back as Long, so a config built with Int sort values does not equal
                // its parcelled copy; boxed 5 and 5L are different objects under equals.
                sort.add(parcel.readLong())
            }
            return PrivacyAlbumConfig(
                spanCount, albumSortType, albumSortField, excludAlbums, ass, sort
            )
        }

        override fun newArray(size: Int): Array<PrivacyAlbumConfig?> {
            return arrayOfNulls(size)
        }
    }


}
