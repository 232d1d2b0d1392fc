/*
 * Parcels a map from Long ids to strings. The entry count comes first, and then each entry is
 * written as a long key followed by its string value. StringMapCreator reads the count and then
 * that many key/value pairs into a new HashMap presized to the count.
 */
package app.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class StringMapParcel implements Parcelable {
    public static final Parcelable.Creator<StringMapParcel> CREATOR = new StringMapCreator();
    private HashMap<Long, String> map;

    public final HashMap<Long, String> getMap() {
        return this.map;
    }

    public StringMapParcel(HashMap hashMap) {
        Intrinsics.checkNotNullParameter(hashMap, "hashMap");
        this.map = hashMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        HashMap source = this.map;
                // Entries are written in HashMap iteration order, which is unspecified; the reader
                // rebuilds a map, so the order does not matter.
                out.writeInt(source.size());
        Iterator iterator = source.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            out.writeLong(((Number) entry.getKey()).longValue());
            out.writeString((String) entry.getValue());
        }
    }

    public static final class StringMapCreator implements Parcelable.Creator {
        @Override
        public StringMapParcel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int count = parcel.readInt();
            HashMap map = new HashMap(count);

            // Counting down to zero reads exactly as many pairs as were written; for a count of 2
            // it reads long, string, long, string.
            while(count != 0) {
                map.put(parcel.readLong(), parcel.readString());
                --count;
            }
            StringMapParcel res = new StringMapParcel(map);

            return res;
        }

        @Override
        public StringMapParcel[] newArray(int size) {
            return new StringMapParcel[size];
        }
    }
}
