/*
 * Hash helpers built on MessageDigest: md5 returns the raw digest bytes, and sha1 returns the
 * lowercase hex of the UTF-8 text's digest. Both go through digest2, which rethrows any failure,
 * such as an unknown algorithm, as an unchecked throw via sneakyThrow.
 */
package app.checksum;

import java.math.BigInteger;
import java.security.MessageDigest;

import kotlin.text.Charsets;

import kotlin.jvm.internal.Intrinsics;

public abstract class HashUtils {
    public static final String sha1(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return HashUtils.hexDigest("SHA-1", bytes);
    }

    private static byte[] digest2(String str, byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance(str).digest(data);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return digest;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final byte[] md5(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return HashUtils.digest2("MD5", bytes);
    }

    private static String hexDigest(String digestName, byte[] data) {
        byte[] digest = HashUtils.digest2(digestName, data);
        // BigInteger(1, ...) reads the bytes as a positive number, and the width of twice the byte
        // count zero-pads the result, so SHA-1's 20 bytes always give 40 hex digits, leading zeros
        // included.
        return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
