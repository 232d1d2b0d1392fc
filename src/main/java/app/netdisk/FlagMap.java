/*
 * Parcels a map from Long ids to boolean flags. The entry count is written first, then each entry
 * as a long key followed by its flag as an int, 1 for true and 0 for false. FlagMapCreator reads
 * the same sequence back into a LinkedHashMap, which keeps the entries in parcel order.
 */
package app.netdisk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class FlagMap implements Parcelable {
    public static final Parcelable.Creator<FlagMap> CREATOR = new FlagMapCreator();
    private Map<Long, Boolean> values;

    /**
     * Both getters return the same live map; this one is untyped, while getFlags is typed.
     */
    public final Map getValues() {
        return this.values;
    }

    public final Map<Long, Boolean> getFlags() {
        return this.values;
    }

    public FlagMap(Map maps) {
        Intrinsics.checkNotNullParameter(maps, "maps");
        this.values = maps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        Map source = this.values;
        out.writeInt(source.size());
        Iterator iterator = source.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            out.writeLong(((Number)entry.getKey()).longValue());
            out.writeInt(((Boolean)entry.getValue()).booleanValue() ? 1 : 0);
        }

    }

    public static final class FlagMapCreator implements Parcelable.Creator {
        @Override
        public FlagMap createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int count = parcel.readInt();
            int remaining = count;
            Map map = (Map)(new LinkedHashMap(count));

            while(remaining != 0) {
                // Any nonzero int decodes as true, so a stored 1 gives true and 0 gives false; the
                // long key is boxed to a Long.
                map.put(((Number) parcel.readLong()), parcel.readInt() != 0);
                --remaining;
            }

            FlagMap result = new FlagMap(map);
            return result;
        }

        @Override
        public FlagMap[] newArray(int size) {
            return new FlagMap[size];
        }
    }
}
