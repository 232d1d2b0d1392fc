/*
 * Parcelable header for a group of items, carrying a title, the group's item count and its offset.
 * writeToParcel writes title, count and offset in that order, and Creator reads them back into the
 * constructor's (name, count, pos) parameters, so both sides must change together.
 */
package app.album.api;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderItem implements Parcelable {

    public static final Parcelable.Creator<HeaderItem> CREATOR = new Creator();
    private String title;
    private int offset;
    private int count;

    /**
     * pos is stored as offset.
     */
    public HeaderItem(String headeName, int count, int pos) {
        Intrinsics.checkNotNullParameter(headeName, "headeName");
        this.title = headeName;
        this.count = count;
        this.offset = pos;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getOffset() {
        return this.offset;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.title);
        out.writeInt(this.count);
        out.writeInt(this.offset);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final HeaderItem createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new HeaderItem(parcel.readString(), parcel.readInt(), parcel.readInt());
        }

        @Override
        public final HeaderItem[] newArray(int size) {
            return new HeaderItem[size];
        }
    }
}
