/*
 * Immutable holder of three strings for one history entry, passed between components as a
 * Parcelable.
 */
package history;

import android.os.Parcel;
import android.os.Parcelable;

/** One viewed image in the history: the library image id, the record's uuid and the file path. */
public final class HistoryRecord implements Parcelable {
    private final String imageId;
    private final String uuid;
    private final String path;

    public HistoryRecord(String imageId, String uuid, String path) {
        this.imageId = imageId;
        this.uuid = uuid;
        this.path = path;
    }

    public String imageId() { return imageId; }

    public String uuid() { return uuid; }

    public String path() { return path; }

    @Override public int describeContents() { return 0; }

    /**
     * The write order imageId, uuid, path must match the read order in CREATOR, so both places
     * change together.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(uuid);
        dest.writeString(path);
    }

    public static final Creator<HistoryRecord> CREATOR = new Creator<HistoryRecord>() {
        // Java evaluates arguments left to right, so the three readString calls fill imageId, uuid
        // and path in the order they were written.
        @Override public HistoryRecord createFromParcel(Parcel in) { return new HistoryRecord(in.readString(), in.readString(), in.readString()); }
        @Override public HistoryRecord[] newArray(int size) { return new HistoryRecord[size]; }
    };
}
