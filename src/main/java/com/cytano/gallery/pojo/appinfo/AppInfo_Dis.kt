/*
 * Holds one app version record (name, code, release and latest flags, download link and change
 * log) and flattens it to and from an Android Parcel. The Creator reads fields back in the exact
 * order writeToParcel writes them, so both must change together.
 */
package com.cytano.gallery.pojo.appinfo

import android.os.Parcel
import android.os.Parcelable

import app.json.JsonClass

@JsonClass(generateAdapter = true)
class AppInfo_Dis(
    var versionName: String,
    var versionCode: Int,
    var release: Boolean,
    var latest: Boolean,
    var downloadLink: String = "",
    var changeLog: String = ""
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(versionName)
        dest.writeInt(versionCode)
        // Booleans travel as ints 1 or 0, and reading treats any nonzero int as true.
        dest.writeInt(if (release) 1 else 0)
        dest.writeInt(if (latest) 1 else 0)
        dest.writeString(downloadLink)
        dest.writeString(changeLog)
    }

    class Creator : Parcelable.Creator<AppInfo_Dis> {
        override fun createFromParcel(source: Parcel) = AppInfo_Dis(
            source.readString()!!,
            source.readInt(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readString()!!,
            source.readString()!!
        )

        override fun newArray(size: Int): Array<AppInfo_Dis?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfo_Dis> = Creator()
    }
}
