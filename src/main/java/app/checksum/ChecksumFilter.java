/*
 * Checks a filter list's text against its own "! checksum:" header. It reads the value from the
 * first header line, and it computes a value of its own: the MD5 of the text with CRs removed,
 * runs of LFs collapsed and that header line dropped, encoded as unpadded Base64. Each of the two
 * values is worked out through a Lazy field on first access and then cached; this holds because
 * filter is final. matchesOwnChecksum compares the two values, and a text with no header counts as
 * a match.
 */
package app.checksum;

import android.util.Base64;

import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import kotlin.Lazy;

import kotlin.LazyKt;

import kotlin.collections.SetsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ChecksumFilter {
    private final String filter;

    // a "! checksum: ..." line; group 1 holds the checksum value
    private final Regex checksumPattern = new Regex("^\\s*!\\s*checksum[\\s\\-:]+([\\w+/=]+).*\\r?\\n",
                    SetsKt.setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE));

    /**
     * Runs parseChecksum once on the whole filter text and yields null when no header line
     * matches.
     */
    private final Lazy<String> parsedChecksum = LazyKt.lazy(new ParseChecksumLazy());

    /**
     * Runs md5Base64 once on the whole filter text.
     */
    private final Lazy<String> base64Checksum = LazyKt.lazy(new EncodeChecksumLazy());

    public ChecksumFilter(String filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        this.filter = filter;
    }

    public final String getFilter() {
        return this.filter;
    }

    // MD5 of the normalized text, Base64 encoded without padding and line wraps
    private String md5Base64(final String checksumLine) {
        // The header is removed before hashing, so it never feeds into its own checksum; for
        // example "! checksum: abc\n\nfoo\n" hashes as "foo\n".
        final String normalizedText = normalizeLines(checksumLine);
        final byte[] msg = normalizedText.getBytes(Charsets.UTF_8);

        final byte[] digest = HashUtils.md5(msg);
        // MD5 gives 16 bytes, which would be 24 Base64 characters ending in "=="; NO_PADDING makes
        // it 22 and NO_WRAP keeps it on one line.
        return Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private String parseChecksum(final String text) {
        // MULTILINE lets ^ match at the start of any line, so the header can sit anywhere; only
        // the first match counts, and the pattern needs a trailing newline, so a header on the
        // last line without one is not found.
        var matchResult = this.checksumPattern.find(text, 0);
        if (matchResult == null)
            return null;
        var result = matchResult.getGroupValues();
        if (result == null)
            return null;
        // Group 1 is the run of word, '+', '/' and '=' characters after the "checksum" keyword and
        // its separators.
        return result.get(1);
    }

    private String normalizeLines(final String text1) {
        // remove CR chars
        var text2 = StringsKt.replace(text1, "\r", "", false);
        // reduce multiple LF chars to just one
        var text3 = new Regex("\n+").replace(text2, "\n");
        // remove the first checksum line from the content
        var text4 = this.checksumPattern.replaceFirst(text3, "");
        return text4;
    }

    private boolean matches(final String metaChecksum, final String contentChecksum) {
        // A null header value counts as a match, so text without a checksum always passes.
        return metaChecksum == null || Intrinsics.areEqual(metaChecksum, contentChecksum);
    }

    public final String getParsedChecksum() {
        return this.parsedChecksum.getValue();
    }

    public final String getEncodedChecksum() {
        return this.base64Checksum.getValue();
    }

    /**
     * Returns {@code true} if and only if the filter doesn't have a
     * checksum or the parsed checksum is matching to the encoded one.
     */
    public boolean matchesOwnChecksum() {
        return this.matches((String) this.getParsedChecksum(), (String) this.getEncodedChecksum());
    }

    public boolean matchesChecksumOf(String yourFiltersContent) {
        // The argument is compared as-is against this filter's computed checksum, so it has to be
        // a checksum string and not filter text; a null argument returns true.
        return this.matches((String)yourFiltersContent, (String) this.getEncodedChecksum());
    }
    
    /**
     * Supplies the Lazy value for parsedChecksum; Lazy calls invoke at most once per instance.
     */
    private final class ParseChecksumLazy extends Lambda implements Function0 {
        ParseChecksumLazy() {
            super(0);
        }

        @Override
        public final String invoke() {
            return ChecksumFilter.parseChecksumOf(ChecksumFilter.this, ChecksumFilter.this.getFilter());
        }
    }

    private final class EncodeChecksumLazy extends Lambda implements Function0 {
        EncodeChecksumLazy() {
            super(0);
        }

        @Override
        public final String invoke() {
            return ChecksumFilter.encodeChecksum(ChecksumFilter.this, ChecksumFilter.this.getFilter());
        }
    }

    /**
     * Static bridge that lets the inner lazy classes reach the private md5Base64.
     */
    public static String encodeChecksum(ChecksumFilter checksumFilter, String checkSumLine) {
        return checksumFilter.md5Base64(checkSumLine);
    }

    public static String parseChecksumOf(ChecksumFilter checksumFilter, String checksumLine) {
        return checksumFilter.parseChecksum(checksumLine);
    }
}
