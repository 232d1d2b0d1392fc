/*
 * Checks that ChecksumFilter finds a list's "! checksum:" line and accepts the list only when the
 * rest of the text hashes to that value. A list with no checksum line is also expected to pass.
 */
package app.checksum

import java.security.MessageDigest
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The browser's filter lists carry their own "! checksum:" line, checked before a list is used. */
class ChecksumFilterTest {
    private val body = "[Adblock Plus 2.0]\n||ads.example^\n"
    /**
     * The expected checksum is the MD5 of the body with trailing newlines cut to a single "\n",
     * encoded as Base64 with no "=" padding.
     */
    private val sum = Base64.getEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("MD5").digest(body.trimEnd('\n').plus("\n").toByteArray()))

    @Test
    fun ownChecksumSurvivesLineEndingsAndCatchesTampering() {
        // CRLF endings, the checksum line and a blank line are added here, yet the sum of the
        // plain LF body must still match.
        val list = "[Adblock Plus 2.0]\r\n! checksum: $sum\r\n\r\n||ads.example^\r\n"
        val filter = ChecksumFilter(list)
        assertEquals(sum, filter.parsedChecksum)
        assertTrue(filter.matchesOwnChecksum())
        // Changing one host changes the digest, so the stored sum no longer fits.
        assertFalse(ChecksumFilter(list.replace("ads.example", "ads.example2")).matchesOwnChecksum())
    }

    @Test
    fun listWithoutChecksumLineIsAccepted() {
        // With no checksum line, both its own check and a check against null pass.
        assertTrue(ChecksumFilter(body).matchesOwnChecksum())
        assertTrue(ChecksumFilter(body).matchesChecksumOf(null))
    }
}
