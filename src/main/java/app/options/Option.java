/*
 * A named option whose identity is its non-empty key alone, so equality and hashing ignore the
 * default value and the updater. The value serves as the default when an Options map holds no
 * entry for it. update feeds the key bytes and a supplied value into a MessageDigest through the
 * KeyUpdater, which does nothing for options made by ofKey or ofValue.
 */
package app.options;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

public final class Option {
    private final String key;
    private final Object value;
    private final KeyUpdater updater;

    /**
     * Lazily cached encoding of key in Key.CHARSET. It is volatile so other threads see the
     * assigned array, and a race only repeats the same encoding.
     */
    private volatile byte[] keyBytes;

    public static Option of(String key, Object value, KeyUpdater updater) {
        return new Option(key, value, updater);
    }

    public static Option ofKey(String key) {
        return new Option(key, null, emptyUpdater());
    }

    public static Option ofValue(String key, Object value) {
        return new Option(key, value, emptyUpdater());
    }

    private Option(String key, Object value, KeyUpdater updater) {
        // Construction fails at once on a null or empty key or a null updater.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (KeyUpdater) Preconditions.checkNotNull(updater);
    }


    public Object getValue() {
        return value;
    }

    private static final KeyUpdater EMPTY_UPDATER = (bytes, o, messageDigest) -> {
    };

    private static KeyUpdater emptyUpdater() {
        return EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    public void update(Object value, MessageDigest md) {
        updater.update(getKeyBytes(), value, md);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option other = (Option) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + key + '\'' +
                '}';
    }

    public interface KeyUpdater {
        void update(byte[] keyBytes, Object value, MessageDigest md);
    }
}
