/*
 * A CollationKey whose order comes from precomputed bytes built by CollationUtils rather than from
 * a Collator, and which can travel through an Android Parcel. The source string and key bytes are
 * written and read back in the same order by the nested creator.
 */
package app.core;

import java.text.CollationKey;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

final class SortKey extends CollationKey implements android.os.Parcelable {

    /**
     * 用于序列化的构造器
     */
    public static final android.os.Parcelable.Creator<SortKey> CREATOR = new SortKeyCreator();

    private final String source;
    private final byte[] bytes;

    public SortKey(String source, byte[] bytes) {
        super(source);
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.source = source;
        this.bytes = bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] toByteArray() {
        // Returns a copy so callers cannot change the stored key.
        byte[] data = this.bytes;
        byte[] copy = Arrays.copyOf(data, data.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(source);
        parcel.writeByteArray(bytes);
    }

    @Override
    public int compareTo(CollationKey collationKey) {
        Intrinsics.checkNotNullParameter(collationKey, "other");
        // The other key must also be a SortKey; any other CollationKey type fails the cast.
        return CollationUtils.compareKeys(bytes, ((SortKey) collationKey).bytes);
    }

    /**
     * 用于序列化
     */
    public static final class SortKeyCreator implements android.os.Parcelable.Creator {
        @Override
        public final SortKey createFromParcel(android.os.Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");
            // Reads the string, then the bytes, matching the order writeToParcel wrote them in.
            return new SortKey(in.readString(), in.createByteArray());
        }

        @Override
        public final SortKey[] newArray(int size) {
            return new SortKey[size];
        }
    }
}
