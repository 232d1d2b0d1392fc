/*
 * Builds byte sort keys for strings in natural order: plain text becomes collator keys, each run
 * of ASCII digits is rewritten so larger numbers sort after smaller ones, and dots get their own
 * marker. buildSortKey returns a SortKey whose bytes are ordered by compareKeys, an unsigned
 * byte-by-byte comparison in which a shorter prefix sorts first.
 */
package app.core;

import java.text.CollationKey;
import java.text.Collator;

import kotlin.jvm.internal.Intrinsics;

public abstract class CollationUtils {
    /**
     * Prefix written before each dot marker (1) or number marker (2).
     */
    private static final byte[] separatorBytes = {1, 1, 1};

    /**
     * 字节数组比较大小
     */
    public static final int compareKeys(byte[] b1, byte[] b2) {
        return compareBytes(b1, b2);
    }

    /**
     * Calculate sort keys using the given collator.
     */
    public static final CollationKey buildSortKey(Collator collator, String str) {
        Intrinsics.checkNotNullParameter(collator, "<this>");
        Intrinsics.checkNotNullParameter(str, "source");
        // keyBuffer holds the main key; zeroBuffer collects leading-zero counts, appended only at
        // the very end so leading zeros break ties only, e.g. "a1" sorts before "a01".
        ByteStringBuffer keyBuffer = new ByteStringBuffer();
        ByteStringBuffer zeroBuffer = new ByteStringBuffer();
        int length = str.length();
        int start = 0;
        int idx;
        for (idx = 0; idx < length; idx++) {
            if (str.charAt(idx) == '.') {
                if (start != idx) {
                    String segment = str.substring(start, idx);
                    Intrinsics.checkNotNullExpressionValue(segment, "substring(...)");
                    byte[] byteArray = collator.getCollationKey(segment).toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                    keyBuffer.writeBytes(byteArray, 0, byteArray.length);
                }
                keyBuffer.writeBytes(separatorBytes, 0, separatorBytes.length).writeByte((byte) 1);
                start = idx + 1;
            } else if (isDigit(str.charAt(idx))) {
                if (start != idx) {
                    String segment = str.substring(start, idx);
                    Intrinsics.checkNotNullExpressionValue(segment, "substring(...)");
                    byte[] byteArray = collator.getCollationKey(segment).toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                    keyBuffer.writeBytes(byteArray, 0, byteArray.length);
                }
                keyBuffer.writeBytes(separatorBytes, 0, separatorBytes.length).writeByte((byte) 2);
                // Count leading zeros and significant digits of the number
                int digitCount;
                int zeroCount;
                if (str.charAt(idx) == '0') {
                    digitCount = 0;
                    zeroCount = 1;
                } else {
                    zeroCount = 0;
                    digitCount = 1;
                }
                int end = idx;
                while (true) {
                    start = end + 1;
                    if (start >= length) {
                        break;
                    }
                    if (str.charAt(start) == '0' && digitCount == 0) {
                        zeroCount++;
                    } else {
                        // At the first non-digit after a run of only zeros, one zero is kept back
                        // as the number itself: "x00y" ends with zeroCount 1 and digits "0".
                        if (!isDigit(str.charAt(start))) {
                            if (digitCount == 0) {
                                digitCount++;
                                zeroCount--;
                            }
                            break;
                        }
                        digitCount++;
                    }
                    end = start;
                }
                // Prefix digitCount minus one bytes of 58, one above '9', so numbers with more
                // digits sort later: "9" stays "9" while "10" becomes ':' '1' '0' and is larger at
                // the first byte.
                for (; digitCount > 1; digitCount--) {
                    keyBuffer.writeByte((byte) 58);
                }
                // Skip past the leading zeros so only significant digits enter the main key.
                if (zeroCount > 0) {
                    zeroBuffer.writeByte((byte) zeroCount);
                    idx += zeroCount;
                }
                String digits = str.substring(idx, start);
                Intrinsics.checkNotNullExpressionValue(digits, "substring(...)");
                keyBuffer.writeByteString(CollationExtensionsKt.toSegment(digits));
                // Point at the run's last digit; the loop's increment then lands on the first
                // character after the run.
                idx = end;
            }
        }
        // Flush any text left after the last dot or number.
        if (start != idx) {
            String segment = str.substring(start, idx);
            Intrinsics.checkNotNullExpressionValue(segment, "substring(...)");
            byte[] byteArray = collator.getCollationKey(segment).toByteArray();
            Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
            keyBuffer.writeBytes(byteArray, 0, byteArray.length);
        }
        keyBuffer.writeByteString(zeroBuffer.toByteString());
        return new SortKey(str, keyBuffer.toByteString().getData());
    }

    /**
     * ':' follows '9', so only ASCII 0 to 9 count; other digit characters reach the collator as
     * text.
     */
    private static final boolean isDigit(char c) {
        return '0' <= c && c < ':';
    }

    private static final int compareBytes(byte[] source, byte[] target) {
        int sourceLength = source.length;
        int targetLength = target.length;
        int minSize = Math.min(sourceLength, targetLength);

        for(int i = 0; i < minSize; ++i) {
            int res = source[i] & 255;
            int tar = target[i] & 255;
            if (res < tar) {
                return -1;
            }

            if (res > tar) {
                return 1;
            }
        }

        // Equal prefixes are ordered by length; only the sign of this difference is meaningful.
        return sourceLength - targetLength;
    }
}
