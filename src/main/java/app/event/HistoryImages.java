/*
 * Wraps a list of HistoryRecord so the whole image history can be parcelled in one piece, written
 * and read as a typed list.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import history.HistoryRecord;

/** The image history kept by HistoryImagesStore: a mutable list of records. */
public final class HistoryImages implements Parcelable {
    private final List<HistoryRecord> records;

    public HistoryImages() { this(new ArrayList<>()); }

    /**
     * Keeps the caller's list reference rather than a copy, so changes made through records() show
     * in this instance and in later parcels.
     */
    public HistoryImages(List<HistoryRecord> records) { this.records = records; }

    public List<HistoryRecord> records() { return records; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeTypedList(records); }

    public static final Creator<HistoryImages> CREATOR = new Creator<HistoryImages>() {
        // Rebuilds the records in their written order with HistoryRecord.CREATOR.
        @Override public HistoryImages createFromParcel(Parcel in) { return new HistoryImages(in.createTypedArrayList(HistoryRecord.CREATOR)); }
        @Override public HistoryImages[] newArray(int size) { return new HistoryImages[size]; }
    };
}
