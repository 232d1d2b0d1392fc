/*
 * Parcelable record for one media entry: its uri string, size, timestamps, bucket id, MIME type,
 * type code, sort key, duration, flags, original and current paths, edited and favorite marks,
 * orientation and a date label. The Creator feeds its reads straight into the constructor, so
 * writeToParcel, Creator and the constructor's parameter list must all use the same field order.
 * Adding a field means changing all three together. Only orientation, dateStr and edited can
 * change after construction.
 */
package app.album.api;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MediaItem implements Parcelable {

    public static final Parcelable.Creator<MediaItem> CREATOR = new Creator();
    private String uri;
    private long size;
    private long dateTaken;
    private long dateModified;
    private long bucketId;
    private String mimeType;
    private int type;
    private long sortKey;
    private long duration;
    private byte flags;
    private long dateAdded;
    private String originPath;
    private String currentPath;
    private boolean edited;
    private int orientation;
    private String dateStr;
    private boolean favorite;

    /**
     * uri, mimeType, originPath, currentPath and dateStr must not be null. This also holds when
     * reading from a parcel, so a null string there makes construction fail.
     */
    public MediaItem(String uri, long size, long dateTaken, long dateModified, long bucketId, String mimeType, int type, long sortKey, long duration, byte flags, long dateAdded, String originPath, String currentPath, boolean edited, int orientation, String dateStr, boolean favorite) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(mimeType, "mime");
        Intrinsics.checkNotNullParameter(originPath, "originPath");
        Intrinsics.checkNotNullParameter(currentPath, "currentPath");
        Intrinsics.checkNotNullParameter(dateStr, "dateStr");
        this.uri = uri;
        this.size = size;
        this.dateTaken = dateTaken;
        this.dateModified = dateModified;
        this.bucketId = bucketId;
        this.mimeType = mimeType;
        this.type = type;
        this.sortKey = sortKey;
        this.duration = duration;
        this.flags = flags;
        this.dateAdded = dateAdded;
        this.originPath = originPath;
        this.currentPath = currentPath;
        this.edited = edited;
        this.orientation = orientation;
        this.dateStr = dateStr;
        this.favorite = favorite;
    }

    public final int getOrientation() {
        return this.orientation;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getCurrentPath() {
        return this.currentPath;
    }

    public final long getDateModified() {
        return this.dateModified;
    }

    public final long getBucketId() {
        return this.bucketId;
    }

    public final String getDateStr() {
        return this.dateStr;
    }

    public final long getDateTaken() {
        return this.dateTaken;
    }

    public final long getDateAdded() {
        return this.dateAdded;
    }

    public final boolean isFavorite() {
        return this.favorite;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final int getType() {
        return this.type;
    }

    public final String getOriginPath() {
        return this.originPath;
    }

    public final boolean isEdited() {
        return this.edited;
    }

    public final long getSortKey() {
        return this.sortKey;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Rejects null, as the constructor does.
     */
    public final void setDateStr(String dateStr) {
        Intrinsics.checkNotNullParameter(dateStr, "<set-?>");
        this.dateStr = dateStr;
    }

    public final void setEdited(boolean edited) {
        this.edited = edited;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Creator's reads one for one; any mismatch shifts every later
     * value.
     */
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.uri);
        out.writeLong(this.size);
        out.writeLong(this.dateTaken);
        out.writeLong(this.dateModified);
        out.writeLong(this.bucketId);
        out.writeString(this.mimeType);
        out.writeInt(this.type);
        out.writeLong(this.sortKey);
        out.writeLong(this.duration);
        // flags is written as a single byte, matching readByte in the Creator.
        out.writeByte(this.flags);
        out.writeLong(this.dateAdded);
        out.writeString(this.originPath);
        out.writeString(this.currentPath);
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        out.writeInt(this.edited ? 1 : 0);
        out.writeInt(this.orientation);
        out.writeString(this.dateStr);
        out.writeInt(this.favorite ? 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final MediaItem createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            MediaItem item;
            // Java evaluates arguments left to right, so the reads happen in parameter order,
            // which matches writeToParcel.
            item = new MediaItem(parcel.readString(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readByte(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt(), parcel.readString(), parcel.readInt() != 0);
            return item;
        }

        @Override
        public final MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    }
}
