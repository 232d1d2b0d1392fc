/*
 * Holds app-wide settings and lets them cross process or component boundaries as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel form a pair that must agree field by field. Both use
 * the same fixed order: mode, lastfragment, defaultCloudSource, showUploadCloudSign, userId,
 * timelineHideAlbum.
 */
package app.config

import android.os.Parcel
import android.os.Parcelable

/**
 * mode (the theme mode) defaults to 2. Any field added here must also be written and read in the same position
 * in the parcel methods.
 */
data class CommonConfig(
    var mode: Int = 2,
    var lastfragment: Int = 0,
    val defaultCloudSource: String = "",
    var showUploadCloudSign: Boolean = true,
    val userId: String = "",
    val timelineHideAlbum: Boolean = true
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(mode)
        out.writeInt(lastfragment)
        out.writeString(defaultCloudSource)
        // Booleans travel as ints, 1 or 0. The reader treats any nonzero value as true.
        out.writeInt(if (showUploadCloudSign) 1 else 0)
        out.writeString(userId)
        out.writeInt(if (timelineHideAlbum) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonConfig> {
            override fun createFromParcel(parcel: Parcel) = CommonConfig(
                mode = parcel.readInt(),
                lastfragment = parcel.readInt(),
                defaultCloudSource = parcel.readString()!!,
                showUploadCloudSign = parcel.readInt() != 0,
                userId = parcel.readString()!!,
                timelineHideAlbum = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<CommonConfig>(size)
        }
    }
}
