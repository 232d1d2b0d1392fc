/*
 * Wraps the account list so it can be parcelled as a single typed list and rebuilt with
 * UploadItem.CREATOR.
 */
package cloud

import android.os.Parcel
import android.os.Parcelable

/** The list of network-disk accounts, kept as one Parcelable in MMKV. */
class UploadPlan(val items: MutableList<UploadItem>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeTypedList(items)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UploadPlan> {
            // The rebuilt list is a new mutable ArrayList in the stored order.
            override fun createFromParcel(p: Parcel): UploadPlan = UploadPlan(p.createTypedArrayList(UploadItem.CREATOR)!!)

            override fun newArray(size: Int): Array<UploadPlan?> = arrayOfNulls(size)
        }
    }
}
