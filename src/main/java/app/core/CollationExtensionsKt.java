/*
 * Static helpers producing ByteString values: toSegment encodes a string as UTF-8, which
 * CollationUtils uses for digit runs, and toSegmentRange wraps part of a byte array between start
 * and end.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class CollationExtensionsKt {
    /**
     * Converts this string to a {@code ByteString}.
     */
    public static final ByteString toSegment(String $this$toSegment) {
        Intrinsics.checkNotNullParameter($this$toSegment, "<this>");
        return ByteString.Companion.encodeUtf8($this$toSegment);
    }

    public static final ByteString toSegmentRange(byte[] $this$toSegmentRange, int start, int end) {
        Intrinsics.checkNotNullParameter($this$toSegmentRange, "<this>");
        return ByteString.Companion.ofRange($this$toSegmentRange, start, end);
    }
}
