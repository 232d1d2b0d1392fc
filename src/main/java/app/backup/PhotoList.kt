/*
 * Wraps a list of PrivacyPhoto so it can be sent through a Parcel. writeToParcel writes the photo
 * count and then each photo in list order, and PhotoListCreator reads the count back and rebuilds
 * that many photos through PrivacyPhoto.CREATOR.
 */
package app.backup

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class PhotoList(val photos: List<PrivacyPhoto> = arrayListOf()) : Parcelable  {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoList> = PhotoListCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(photos.size)
        photos.forEach {
            it.writeToParcel(out, flags)
        }
    }

    class PhotoListCreator: Parcelable.Creator<PhotoList> {
        override fun createFromParcel(parcel: Parcel): PhotoList {
            // The read order must mirror writeToParcel: for two photos, an int 2 comes first, then
            // two photo records back to back.
            val size = parcel.readInt()
            val photos = ArrayList<PrivacyPhoto>(size)
            for (i in 0 until size) {
                photos.add(PrivacyPhoto.CREATOR.createFromParcel(parcel))
            }
            return PhotoList(photos)
        }

        override fun newArray(size: Int): Array<PhotoList?> = arrayOfNulls(size)
    }
}
