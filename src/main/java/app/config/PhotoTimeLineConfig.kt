/*
 * Holds the photo timeline's grid, sort, filter and grouping choices and carries them through a
 * Parcel. equals and hashCode cover all seven fields, so two configs match only when every setting
 * and every filter entry match.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable
import app.core.AppConstants
import com.blankj.utilcode.util.DeviceUtils

/**
 * Display settings for the photo timeline. They are parcelled field by field, so writeToParcel and
 * createFromParcel must keep the same order and the same types. spanCount defaults to 6 or 3,
 * depending on DeviceUtils.isTablet().
 */
class PhotoTimeLineConfig(
    var spanCount: Byte = if (DeviceUtils.isTablet()) 6 else 3,
    var sortField: Byte = 0,
    var descOrAsc: Byte = AppConstants.stateNone,
    var filterTypes: List<Number> = ArrayList(),
    var group: Byte = AppConstants.typeNone,
    private var showCloudFiles: Boolean = true,
    private var layoutType: Byte = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * filterTypes uses list equality, so the element types count: a list holding 1L is not equal
     * to one holding 1, and lists read back from a parcel always hold Int.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoTimeLineConfig) return false

        if (spanCount != other.spanCount) return false
        if (sortField != other.sortField) return false
        if (descOrAsc != other.descOrAsc) return false
        if (filterTypes != other.filterTypes) return false
        if (group != other.group) return false
        if (showCloudFiles != other.showCloudFiles) return false
        if (layoutType != other.layoutType) return false

        return true
    }

    /**
     * Folds the fields in declaration order with the usual 31 multiplier, the boolean as 1 or 0,
     * which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = spanCount.hashCode()
        result = 31 * result + sortField.hashCode()
        result = 31 * result + descOrAsc.hashCode()
        result = 31 * result + filterTypes.hashCode()
        result = 31 * result + group.hashCode()
        result = 31 * result + (if (showCloudFiles) 1 else 0)
        result = 31 * result + layoutType.hashCode()
        return result
    }

    override fun toString(): String {
        return "PhotoTimeLineConfig(spanCount=$spanCount, sortField=$sortField, descOrAsc=$descOrAsc, filterTypes=$filterTypes, group=$group, showCloudFiles=$showCloudFiles, layoutType=$layoutType)"
    }


    /**
     * Writes three bytes, an Int count followed by that many Ints, the group byte, showCloudFiles
     * as an Int 1 or 0, then layoutType. Each filter entry is narrowed with toInt(), so 2.9 is
     * written as 2.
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
        dest.writeInt(if (showCloudFiles) 1 else 0)
        dest.writeByte(layoutType)
    }

    companion object CREATOR : Parcelable.Creator<PhotoTimeLineConfig> {
        override fun createFromParcel(parcel: Parcel): PhotoTimeLineConfig {
            val spanCount = parcel.readByte()
            val sortField = parcel.readByte()
            val descOrAsc = parcel.readByte()

            // The count tells the loop how many Ints belong to the list; a count of 0 gives an
            // empty list, and reading moves straight on to group.
            val filterTypesCount = parcel.readInt()
            val filterTypes = ArrayList<Number>(filterTypesCount)
            for (i in 0 until filterTypesCount) {
                filterTypes.add(parcel.readInt())
            }
            val group = parcel.readByte()
            // Any nonzero Int reads as true, which matches the 1 or 0 written above.
            val showCloudFiles = parcel.readInt() != 0
            val layoutType = parcel.readByte()
            return PhotoTimeLineConfig(
                spanCount, sortField, descOrAsc, filterTypes, group, showCloudFiles, layoutType
            )
        }

        override fun newArray(size: Int): Array<PhotoTimeLineConfig?> {
            return arrayOfNulls(size)
        }
    }


}
