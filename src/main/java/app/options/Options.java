/*
 * A map from Option to value that also serves as a Glide cache Key. updateDiskCacheKey lets every
 * stored option add to the digest in map order, and equality and hashing come from the map
 * contents. A lookup falls back to the Option's own value when that option was never put.
 */
package app.options;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    private final CachedHashCodeArrayMap<Option, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // An option whose updater does nothing adds no bytes, so it leaves the disk cache key
        // unchanged.
        for (int i = 0; i < values.size(); i++) {
            Option key = values.keyAt(i);
            Object value = values.valueAt(i);
            Options.update(key, value, md);
        }
    }

    private static void update(Option option, Object value, MessageDigest md) {
        option.update(value, md);
    }

    public Object get(Option option) {
        // containsKey is needed so that an option explicitly put with null returns null instead of
        // its default.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }
    public Options put(Option key, Object value) {
        values.put(key, value);
        return this;
    }

    public void putAll(Options other) {
        values.putAll((SimpleArrayMap<Option, Object>) other.values);
    }

    public Options remove(Option key) {
        values.remove(key);
        return this;
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options)o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values + '}';
    }
}
