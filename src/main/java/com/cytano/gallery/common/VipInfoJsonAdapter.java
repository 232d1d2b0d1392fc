/*
 * Converts VipInfo to and from a JSON object with the keys foreverSub and expireTimeStamp, handing
 * each value to the boolean and long adapters that the constructor obtains from Moshi. fromJson
 * matches keys by their index in options, rejects explicit nulls, and records in a bit mask which
 * keys appeared. When both keys appeared it calls the two-argument constructor. Otherwise it
 * reflects once on the constructor that takes the mask, and caches it. toJson writes both fields
 * in a fixed order.
 */
package com.cytano.gallery.common;

import java.io.IOException;
import java.lang.reflect.Constructor;

import kb.SetsKt;

import app.json.JsonAdapter;
import app.json.JsonDataException;
import app.json.JsonReader;
import app.json.JsonWriter;
import app.json.Moshi;

import wa.Util;

/**
 * @see VipInfo
 */
public final class VipInfoJsonAdapter extends JsonAdapter<VipInfo> {
    /**
     * The key order here fixes the indices that selectName returns: 0 for foreverSub, 1 for
     * expireTimeStamp.
     */
    private final JsonReader.Options options;

    private final JsonAdapter<Boolean> booleanAdapter;

    private final JsonAdapter<Long> longAdapter;

    /**
     * Filled lazily on the first object that lacks a key; volatile so that one thread's lookup is
     * visible to others, and at worst the lookup is repeated.
     */
    private volatile Constructor<VipInfo> constructorCache;

    public VipInfoJsonAdapter(Moshi moshi) {
        JsonReader.Options options = JsonReader.Options.of("foreverSub", "expireTimeStamp");
        this.options = options;
        JsonAdapter<Boolean> booleanAdapter = moshi.adapter(boolean.class, SetsKt.emptySet(), "foreverSub");
        this.booleanAdapter = booleanAdapter;
        JsonAdapter<Long> longAdapter = moshi.adapter(long.class, SetsKt.emptySet(), "expireTimeStamp");
        this.longAdapter = longAdapter;
    }

    @Override
    public String toString() {
        // The 29 only sizes the builder; the result is "GeneratedJsonAdapter(VipInfo)".
        return new StringBuilder(29).append("GeneratedJsonAdapter(").append("VipInfo").append(')').toString();
    }

    public void writeVipInfo(JsonWriter writer, VipInfo value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("foreverSub");
            this.booleanAdapter.toJson(writer, value_.getForeverSub());
            writer.name("expireTimeStamp");
            this.longAdapter.toJson(writer, value_.getExpireTimeStamp());
            writer.endObject();
        }
    }

    @Override
    public VipInfo fromJson(JsonReader reader) {
        try {
            Boolean foreverSub = false;
            Long expireTimeStamp = 0L;
            // Bit mask of fields not yet read: it starts with all bits set, bit 0 is cleared when
            // foreverSub is read and bit 1 when expireTimeStamp is read.
            int mask0 = -1;

            reader.beginObject();

            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are tolerated.
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        Boolean readForeverSub = this.booleanAdapter.fromJson(reader);
                        if (readForeverSub == null) {
                            JsonDataException nullForeverSub = Util.unexpectedNull("foreverSub", "foreverSub", reader);
                            throw nullForeverSub;
                        }

                        foreverSub = readForeverSub;
                        // -2 is all ones except bit 0, so this clears only the foreverSub bit.
                        mask0 &= -2;
                        break;
                    case 1:
                        Long readExpireTimeStamp = this.longAdapter.fromJson(reader);
                        if (readExpireTimeStamp == null) {
                            JsonDataException nullExpireTimeStamp = Util.unexpectedNull("expireTimeStamp", "expireTimeStamp", reader);
                            throw nullExpireTimeStamp;
                        }

                        expireTimeStamp = readExpireTimeStamp;
                        mask0 &= -3;
                        break;
                    default:
                        break;
                }
            }

            reader.endObject();
            // Reading both keys leaves -1 & -2 & -3 = -4, so only then did every value come from
            // the input. Example: when only foreverSub is present the mask is -2, and it is handed
            // to the synthetic Kotlin constructor, which uses the set bits to choose defaults for
            // the absent parameters.
            if (mask0 != -4) {
                Constructor<VipInfo> constructor = this.constructorCache;
                if (constructor == null) {
                    constructor = VipInfo.class.getDeclaredConstructor(Boolean.TYPE, Long.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                    this.constructorCache = constructor;
                }

                Object newInstance = constructor.newInstance(foreverSub, expireTimeStamp, mask0, null);
                return (VipInfo) newInstance;
            } else {
                return new VipInfo(foreverSub, expireTimeStamp);
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked IOException and reflection
            // exceptions, without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, VipInfo value) throws IOException {
        writeVipInfo(writer, value);
    }

    // 重新抛出异常，受检异常不需要声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
