/*
 * Holds one network-disk account's connection details and flags, parcels them field by field, and
 * supplies a DiffUtil callback for account lists. Two booleans share one int in the parcel.
 * isConnected is left out of the parcel, so a restored item starts as not connected.
 */
package cloud

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

/** One network-disk account (type 2 = WebDAV), stored in NetDiskConfigStore's UploadPlan. isConnected is the live check result and is not stored. */
class UploadItem(
    var uuid: String,
    var username: String,
    var password: String,
    var serverUrl: String,
    var status: Int = 0,
    var name: String = "",
    var type: Int = 2,
    var path: String = "",
    var depthInfinity: Boolean = false,
    var isDefault: Boolean = false,
) : Parcelable {
    var isConnected: Boolean = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeString(username)
        out.writeString(password)
        out.writeString(serverUrl)
        out.writeInt(status)
        out.writeString(name)
        out.writeInt(type)
        out.writeString(path)
        // Bit value 1 is depthInfinity and bit value 2 is isDefault. For example, both set writes
        // 3, and only isDefault set writes 2.
        out.writeInt((if (depthInfinity) 1 else 0) or (if (isDefault) 2 else 0))
    }

    companion object {
        fun diffCallback() = object : DiffUtil.ItemCallback<UploadItem>() {
            // Items are identified by uuid. Contents compare only the server, user, default and
            // connection state, so a change to the password, name or path alone is not treated as
            // a change.
            override fun areItemsTheSame(a: UploadItem, b: UploadItem) = a.uuid == b.uuid
            override fun areContentsTheSame(a: UploadItem, b: UploadItem) =
                a.serverUrl == b.serverUrl && a.username == b.username && a.isDefault == b.isDefault && a.isConnected == b.isConnected
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UploadItem> {
            override fun createFromParcel(p: Parcel): UploadItem {
                // The read order must match writeToParcel. The non-null asserts throw if a string
                // was written as null.
                val item = UploadItem(p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(), p.readString()!!, p.readInt(), p.readString()!!)
                val bits = p.readInt()
                item.depthInfinity = bits and 1 != 0
                item.isDefault = bits and 2 != 0
                return item
            }

            override fun newArray(size: Int): Array<UploadItem?> = arrayOfNulls(size)
        }
    }
}
