/*
 * Holds an album screen's grid span count, sort type and sort field, plus lists of excluded
 * albums, cover records and longs, and carries them across Android Parcels. writeToParcel writes
 * the three bytes first, then each list as an int count followed by its elements.
 * AlbumConfigCreator reads the values back in exactly that order, so the two must always change
 * together. equals and hashCode cover every field, including list contents.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable
import app.album3.AlbumCoverRecord
import com.blankj.utilcode.util.DeviceUtils

/**
 * spanCount defaults to 6 when DeviceUtils.isTablet() is true and to 3 otherwise.
 */
class AlbumConfig(
    var spanCount: Byte = if (DeviceUtils.isTablet()) 6 else 3,
    var albumSortType: Byte = 0,
    var albumSortField: Byte = 0,
    var excludAlbums: MutableList<AlbumEntry> = mutableListOf(),
    val ass: MutableList<AlbumCoverRecord> = mutableListOf(),
    val sort: MutableList<Long> = mutableListOf()
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order here is the parcel layout; createFromParcel relies on it field by field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(spanCount)
        dest.writeByte(albumSortType)
        dest.writeByte(albumSortField)
        // The count prefix tells the reader how many entries follow; an empty list writes only 0.
        dest.writeInt(excludAlbums.size)
        excludAlbums.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(ass.size)
        ass.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(sort.size)
        sort.forEach { dest.writeLong(it) }
    }

    /**
     * Rebuilds an AlbumConfig by reading in the same order writeToParcel wrote; reading one field
     * out of order shifts every later read.
     */
    class AlbumConfigCreator : Parcelable.Creator<AlbumConfig> {
        override fun createFromParcel(source: Parcel): AlbumConfig {
            val spanCount = source.readByte()
            val albumSortType = source.readByte()
            val albumSortField = source.readByte()

            val excludAlbumsSize = source.readInt()
            // Sized from the count just read, so no resizing happens while the loop fills it.
            val excludAlbums = ArrayList<AlbumEntry>(excludAlbumsSize)
            for (i in 0 until excludAlbumsSize) {
                excludAlbums.add(AlbumEntry.CREATOR.createFromParcel(source))
            }
            val assSize = source.readInt()
            val ass = ArrayList<AlbumCoverRecord>(assSize)
            for (i in 0 until assSize) {
                ass.add(AlbumCoverRecord.CREATOR.createFromParcel(source))
            }

            val sortSize = source.readInt()
            val sort = ArrayList<Long>(sortSize)
            for (i in 0 until sortSize) {
                sort.add(source.readLong())
            }

            return AlbumConfig(spanCount, albumSortType, albumSortField, excludAlbums, ass, sort)
        }

        override fun newArray(size: Int): Array<AlbumConfig?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumConfig> = AlbumConfigCreator()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumConfig) return false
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
        // The Byte is widened to Int here; for spanCount 3 and albumSortType 1, result is 31 * 3 +
        // 1 = 94.
        result = 31 * result + albumSortType
        result = 31 * result + albumSortField
        result = 31 * result + excludAlbums.hashCode()
        result = 31 * result + ass.hashCode()
        result = 31 * result + sort.hashCode()
        return result
    }

    override fun toString(): String {
        return "AlbumConfig(spanCount=$spanCount, albumSortType=$albumSortType, albumSortField=$albumSortField, excludAlbums=$excludAlbums, ass=$ass, sort=$sort)"
    }


}
