/*
 * Reads the size, date, duration, bitrate, dimensions and orientation of one media file, using
 * EXIF for images and MediaMetadataRetriever for videos. A field the source lacks, or one that
 * fails to parse, stays 0. An exception from either reader is printed and swallowed, so a failed
 * read still yields a MediaInfo carrying the file length.
 */
package app.media

import android.media.MediaMetadataRetriever
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The metadata a PrivacyPhoto record holds, read as PrivacyMediaStore.scanMedia reads it (0 where unknown). */
class MediaInfo(val size: Long, val dateToken: Long, val duration: Long, val bitrate: Long, val width: Int, val height: Int, val orientation: Int)

object MediaInfoReader {
    /** Images: EXIF date, size and orientation. Videos: bitrate, size, duration and the UTC recording date. */
    @JvmStatic
    fun read(file: File, isVideo: Boolean): MediaInfo {
        // Zero stands for unknown. Videos leave orientation at 0, and images leave duration and
        // bitrate at 0.
        var dateToken = 0L; var duration = 0L; var bitrate = 0L; var width = 0; var height = 0; var orientation = 0
        if (!isVideo) try {
            val exif = ExifInterface(file)
            val dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME) ?: ""
            // EXIF dates carry no zone, so the device's default zone applies. An unparseable value
            // leaves dateToken at 0.
            if (dateTime.isNotEmpty()) dateToken = runCatching { SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime)?.time ?: 0L }.getOrDefault(0L)
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        } catch (e: Exception) {
            println(e)
        } else try {
            val r = MediaMetadataRetriever()
            // The inner finally releases the retriever even when setDataSource or an extract call
            // throws.
            try {
                r.setDataSource(file.absolutePath)
                bitrate = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLong() ?: 0L
                width = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
                height = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
                duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                // The container date is parsed as UTC in the compact yyyyMMdd'T'HHmmss.SSS'Z'
                // shape. A missing or differently shaped value leaves dateToken at 0.
                r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)?.let {
                    val utc = SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.getDefault())
                    utc.timeZone = TimeZone.getTimeZone("UTC")
                    dateToken = runCatching { utc.parse(it)?.time ?: 0L }.getOrDefault(0L)
                }
            } finally {
                r.release()
            }
        } catch (e: Exception) {
            println(e)
        }
        // The size comes from the file itself, even when metadata reading failed.
        return MediaInfo(file.length(), dateToken, duration, bitrate, width, height, orientation)
    }
}
