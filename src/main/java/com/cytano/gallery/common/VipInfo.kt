/*
 * Holds the subscription state as a JSON-adaptable, parcelable value. writeToParcel writes the
 * flag as an int and then the timestamp, and CREATOR reads them back in that same order, so the
 * two must change together.
 */
package com.cytano.gallery.common

import android.os.Parcel
import android.os.Parcelable
import app.json.JsonClass

@JsonClass(generateAdapter = true)
data class VipInfo(
    var foreverSub: Boolean = false,
    var expireTimeStamp: Long = 0L
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (foreverSub) 1 else 0);
        out.writeLong(expireTimeStamp);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipInfo> = object : Parcelable.Creator<VipInfo> {
            override fun createFromParcel(parcel: Parcel): VipInfo {
                // Any nonzero int reads back as true.
                return VipInfo(parcel.readInt() != 0, parcel.readLong())
            }

            override fun newArray(size: Int): Array<VipInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
