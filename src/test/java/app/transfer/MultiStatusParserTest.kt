/*
 * Feeds a WebDAV multistatus answer to MultiStatusParser and reads the entries it collects after
 * parse. Each <D:response> becomes one DavResource carrying an href, a length and a kind.
 * PositiveSizeFilter then keeps only entries that the backup would upload.
 */
package app.transfer

import org.junit.Assert.assertEquals
import org.junit.Test

/** The backup reads file sizes and kinds from a server's PROPFIND answer (this one from `rclone serve webdav`). */
class MultiStatusParserTest {
    /**
     * There are three responses. The folder gets its content type and length only inside a 404
     * propstat, and its values there are empty. Each of the two files has a single 200 propstat
     * with sizes 10 and 3.
     */
    private val answer = """<?xml version="1.0" encoding="UTF-8"?><D:multistatus xmlns:D="DAV:"><D:response><D:href>/%E6%85%A2%E5%9B%BE%E6%B5%8F%E8%A7%88/public/DCIM/</D:href><D:propstat><D:prop><D:getlastmodified>Tue, 15 Dec 2026 20:33:33 GMT</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat><D:propstat><D:prop><D:getcontenttype></D:getcontenttype><D:getcontentlength></D:getcontentlength></D:prop><D:status>HTTP/1.1 404 Not Found</D:status></D:propstat></D:response><D:response><D:href>/%E6%85%A2%E5%9B%BE%E6%B5%8F%E8%A7%88/public/DCIM/a.jpg</D:href><D:propstat><D:prop><D:getcontenttype>image/jpeg</D:getcontenttype><D:getcontentlength>10</D:getcontentlength><D:getlastmodified>Tue, 15 Dec 2026 20:33:33 GMT</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response><D:response><D:href>/%E6%85%A2%E5%9B%BE%E6%B5%8F%E8%A7%88/public/DCIM/b.mp4</D:href><D:propstat><D:prop><D:getcontenttype>video/mp4</D:getcontenttype><D:getcontentlength>3</D:getcontentlength><D:getlastmodified>Tue, 15 Dec 2026 20:33:33 GMT</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>"""

    @Test
    fun readsEachResponseWithSizeAndKindAndDropsFolders() {
        val parser = MultiStatusParser()
        parser.parse(answer.byteInputStream())
        val entries = parser.entries.map { it as DavResource }
        // The folder still yields an entry, with length 0, because its only length sits in the 404
        // block and is empty.
        assertEquals(listOf(0L, 10L, 3L), entries.map { it.length })
        // drop(1) skips the folder, so only the kinds read from image/jpeg (1) and video/mp4 (3)
        // are checked.
        assertEquals(listOf<Byte>(1, 3), entries.drop(1).map { it.kind })
        // The href is kept exactly as the server sent it, still percent-encoded.
        assertEquals("/%E6%85%A2%E5%9B%BE%E6%B5%8F%E8%A7%88/public/DCIM/a.jpg", entries[1].href)
        // The folder's zero length makes the filter reject it, leaving the two files with sizes 10
        // and 3.
        assertEquals(listOf("a.jpg", "b.mp4"), entries.filter { PositiveSizeFilter.INSTANCE.invoke(it) }.map { it.href.substringAfterLast('/') })
    }
}
