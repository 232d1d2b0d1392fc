/*
 * Holds the grid, sort, filter and grouping settings for photos inside a privacy album and carries
 * them through a Parcel. equals, hashCode and toString all cover the same five fields in
 * declaration order.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable
import app.core.AppConstants
import com.blankj.utilcode.util.DeviceUtils

/**
 * Uses the same leading layout as PhotoTimeLineConfig: three bytes, an Int-counted Int list, then
 * the group byte. It has no showCloudFiles or layoutType, so its parcels end earlier. spanCount
 * defaults to 6 or 3, depending on DeviceUtils.isTablet().
 */
class PrivacyAlbumPhotoConfig(

    var spanCount: Byte = if (DeviceUtils.isTablet()) 6 else 3,
    var sortField: Byte = 0,
    var descOrAsc: Byte = AppConstants.stateNone,
    var filterTypes: List<Number> = mutableListOf(),
    var group: Byte = AppConstants.typeNone,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equal only when every field matches, with filterTypes compared element by element, including
     * each element's boxed type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivacyAlbumPhotoConfig) return false

        if (spanCount != other.spanCount) return false
        if (sortField != other.sortField) return false
        if (descOrAsc != other.descOrAsc) return false
        if (filterTypes != other.filterTypes) return false
        if (group != other.group) return false

        return true
    }

    override fun hashCode(): Int {
        var result = spanCount.hashCode()
        result = 31 * result + sortField.hashCode()
        result = 31 * result + descOrAsc.hashCode()
        result = 31 * result + filterTypes.hashCode()
        result = 31 * result + group.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrivacyAlbumPhotoConfig(spanCount=$spanCount, sortField=$sortField, descOrAsc=$descOrAsc, filterTypes=$filterTypes, group=$group)"
    }


    /**
     * Filter entries are narrowed with toInt(), so a Long or Double such as 4.5 is written as 4
     * and comes back as an Int. group is written last, so any field added after it needs a
     * matching read after group in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(spanCount)
        dest.writeByte(sortField)
        dest.writeByte(descOrAsc)
        dest.writeInt(filterTypes.size)
        filterTypes.forEach { type ->
            dest.writeInt(type.toInt())
        }

        dest.writeByte(group)
    }


    companion object CREATOR : Parcelable.Creator<PrivacyAlbumPhotoConfig> {

        override fun createFromParcel(parcel: Parcel): PrivacyAlbumPhotoConfig {
            val spanCount = parcel.readByte()
            val sortField = parcel.readByte()
            val descOrAsc = parcel.readByte()
            // An empty list is written as count 0, which skips the loop, so group is read next.
            val filterTypesSize = parcel.readInt()
            val filterTypes = ArrayList<Number>(filterTypesSize)
            for (i in 0 until filterTypesSize) {
                filterTypes.add(parcel.readInt())
            }
            val group = parcel.readByte()
            return PrivacyAlbumPhotoConfig(spanCount, sortField, descOrAsc, filterTypes, group)
        }

        /**
         * Called through the Parcelable.Creator contract to build typed arrays; every slot starts
         * null.
         */
        override fun newArray(size: Int): Array<PrivacyAlbumPhotoConfig?> {
            return arrayOfNulls(size)
        }
    }


}
