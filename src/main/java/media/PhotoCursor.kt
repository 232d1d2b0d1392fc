/*
 * Turns MediaStore cursor rows into Photo objects or bare ids. Both readers close the cursor when
 * done and return an empty list for a null cursor. readPhotos also fills the caller's album map as
 * it goes, so when a bucket id appears in several rows, the last row's folder wins.
 */
package media

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import app.album.api.Photo
import java.io.File

/** MediaStore columns a [Photo] is read from. */
val photoProjection = arrayListOf(
    "_id", "_display_name", "media_type", "date_added", "_size", "datetaken", "duration", "date_modified",
    "bucket_id", "bucket_display_name", "bitrate", "width", "height", "orientation", "_data"
)

/** Reads every row into a Photo (times in ms) and records each row's folder in [albumNames] (bucket id -> path). */
fun readPhotos(cursor: Cursor?, albumNames: MutableMap<Long, String>): List<Photo> {
    val photos = ArrayList<Photo>()
    cursor?.use { c ->
        fun long(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) 0L else c.getLong(it) }
        // A missing column or an SQL NULL reads as an empty string.
        fun str(col: String) = c.getColumnIndex(col).let { if (it < 0) null else c.getString(it) } ?: ""
        while (c.moveToNext()) {
            val id = long("_id")
            // Media type 3 picks the video content Uri; every other type uses the images Uri.
            val type = long("media_type").toByte()
            val path = str("_data")
            val albumId = long("bucket_id")
            // MediaStore stores seconds and Photo keeps milliseconds, so 5 becomes 5000.
            val modified = long("date_modified") * 1000
            val uri = ContentUris.withAppendedId(
                if (type == 3.toByte()) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            // A path with no parent, such as an empty one, records nothing.
            File(path).parent?.let { albumNames[albumId] = it }
            // A datetaken of 0 or a missing one falls back to the modified time.
            photos.add(Photo(id, str("_display_name"), type, long("date_added") * 1000, long("_size"),
                long("datetaken").takeIf { it > 0 } ?: modified, long("duration"), modified, albumId, str("bucket_display_name"),
                long("bitrate"), long("width").toInt(), long("height").toInt(), uri, "", long("orientation").toInt(), path))
        }
    }
    return photos
}

/** The `_id` column of every row. */
fun readIds(cursor: Cursor?): List<Long> {
    val ids = ArrayList<Long>()
    // Throws if the cursor has no _id column, which is why queryPhotoIds adds that column to its
    // projection.
    cursor?.use { c -> while (c.moveToNext()) ids.add(c.getLong(c.getColumnIndexOrThrow("_id"))) }
    return ids
}
