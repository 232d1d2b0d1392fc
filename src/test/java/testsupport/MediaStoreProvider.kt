/*
 * Backs the `media` authority in tests with one in-memory SQLite table. install registers the
 * provider, and scan inserts a row for each image or video file. fill derives each row's name,
 * folder, type, size, dates and dimensions from the file at `_data`. Every query, update and
 * delete goes through scope, which turns the uri's volume, media kind and trailing id into where
 * clauses and ANDs the caller's selection onto them. Update and delete also move or remove the
 * files on disk, and each change notifies observers. Consent requests made through call wait in
 * requests until approve applies the most recent one.
 */
package testsupport

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.util.Locale
import org.robolectric.Robolectric

/**
 * Stands for Android's media provider (authority `media`), which Robolectric lacks: image and video files
 * are indexed into an in-memory SQLite table with MediaStore's column names, and queries, inserts,
 * updates and deletes on content://media/<volume>/{file,images/media,video/media}[/<id>] run there.
 */
class MediaStoreProvider : ContentProvider() {
    /**
     * An in-memory database, so every row is lost when a new provider instance is created.
     */
    private lateinit var db: SQLiteDatabase
    /**
     * The table's column names; known drops any value whose key is not among them, so inserts and
     * updates never name a missing column.
     */
    private var columns = emptySet<String>()

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // One table holds every kind of media, told apart by media_type: 1 for image, 3 for video,
        // 2 for audio, and 0 for anything else.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT DEFAULT 'external'," +
            " _data TEXT, _display_name TEXT, title TEXT, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT," +
            " mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, datetaken INTEGER, date_added INTEGER," +
            " date_modified INTEGER, width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, duration INTEGER," +
            " bitrate INTEGER, is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, date_expires INTEGER)")
        // LIMIT 0 fetches no rows, only the column names.
        columns = db.rawQuery("SELECT * FROM files LIMIT 0", null).use { it.columnNames.toSet() }
        return true
    }

    /** Indexes every image and video file under [dir] (recursively); returns the new ids. */
    fun scan(dir: File): List<Long> = dir.walkTopDown().filter { it.isFile && mimeOf(it.name) != null }
        .sortedBy { it.path }.map { ContentUris.parseId(insert(filesUri, ContentValues().apply { put("_data", it.path) })!!) }.toList()

    /** Scope of the uri (volume, media type, id) as a where clause with its arguments. */
    private fun scope(uri: Uri, selection: String?, args: Array<String>?): Pair<String, Array<String>> {
        val seg = uri.pathSegments
        val where = mutableListOf("volume_name = ?")
        // Any volume other than internal counts as external.
        val a = mutableListOf(if (seg.getOrNull(0) == "internal") "internal" else "external")
        // A `file` uri adds no type filter, so it matches every row on the volume.
        when (seg.getOrNull(1)) { "images" -> { where += "media_type = ?"; a += "1" }; "video" -> { where += "media_type = ?"; a += "3" } }
        seg.lastOrNull()?.toLongOrNull()?.let { where += "_id = ?"; a += it.toString() }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // AND, and its arguments go after the scope's own arguments to match the order of the ?
        // marks. For example, images/media/5 with selection "_size > ?" and args ["0"] gives
        // "volume_name = ? AND media_type = ? AND _id = ? AND (_size > ?)" with args
        // ["external","1","5","0"].
        if (!selection.isNullOrBlank()) { where += "($selection)"; a += args.orEmpty() }
        return where.joinToString(" AND ") to a.toTypedArray()
    }

    /**
     * Routes the older signature through the Bundle form, so the trash filter applies to it as
     * well.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    /** Trashed rows stay out unless QUERY_ARG_MATCH_TRASHED asks for them, as on Android 11+. */
    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        // No thumbnails are kept: a thumbnails query finds none, so a reader falls back to the file.
        if (uri.pathSegments.getOrNull(2) == "thumbnails") return android.database.MatrixCursor(projection ?: arrayOf("_data"))
        val q = queryArgs ?: Bundle()
        // A missing match key reads as 0 and falls to the else branch, so by default only rows
        // with is_trashed = 0 are returned.
        val sel = listOfNotNull(when (q.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED)) {
            MediaStore.MATCH_ONLY -> "is_trashed = 1"; MediaStore.MATCH_INCLUDE -> null; else -> "is_trashed = 0"
        }, q.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)?.takeIf { it.isNotBlank() }?.let { "($it)" }).joinToString(" AND ")
        val (where, args) = scope(uri, sel, q.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
        // An empty projection becomes null, which selects every column.
        return db.query("files", projection?.takeIf { it.isNotEmpty() }, where, args, null, null, q.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER))
    }

    /**
     * Answers only for uris that end in an id, and takes the type from the stored path's extension
     * rather than from the mime_type column.
     */
    override fun getType(uri: Uri): String? = uri.lastPathSegment?.toLongOrNull()?.let { path(it) }?.let { mimeOf(it) }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Copies the values, so the caller's ContentValues stay unchanged.
        val v = ContentValues(values ?: ContentValues())
        val kind = uri.pathSegments.getOrNull(1)
        if (!v.containsKey("_data")) {
            val dir = v.getAsString("relative_path") ?: if (kind == "video") "Movies/" else "Pictures/"
            val name = v.getAsString("_display_name") ?: v.getAsString("title") ?: "${System.currentTimeMillis()}"
            // An extension is looked up from the mime type only when the name has no known
            // extension, and because the map keeps its order the first match wins. For example,
            // display name "shot" with image/jpeg becomes Pictures/shot.jpg under the storage
            // root.
            val ext = types.entries.firstOrNull { it.value == v.getAsString("mime_type") }?.key?.takeIf { mimeOf(name) == null }
            v.put("_data", File(Environment.getExternalStorageDirectory(), dir + name + (ext?.let { ".$it" } ?: "")).path)
        }
        // For a new row the derived columns overwrite whatever the caller passed, including title.
        fill(v, true)
        if (uri.pathSegments.getOrNull(0) == "internal") v.put("volume_name", "internal")
        val id = db.insert("files", null, known(v))
        // The returned uri follows the row's media type rather than the uri inserted into, so a
        // png inserted through filesUri comes back as an images uri; scan reads only its id.
        return ContentUris.withAppendedId(contentUri(v.getAsInteger("media_type") ?: 0), id).also { notify(it) }
    }

    /** A new `_data`, name or folder moves the file, as the real provider does; each row is read again from its file. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = scope(uri, selection, selectionArgs)
        // A null set of values changes nothing and reports 0 rows.
        val v = values ?: return 0
        // The ids are collected before any file is moved, so a move cannot change which rows are
        // matched.
        val ids = ids(where, args)
        for (id in ids) {
            val old = File(path(id) ?: continue)
            // relative_path is resolved against the storage root; without it the file stays in its
            // old folder.
            val dir = v.getAsString("relative_path")?.let { File(Environment.getExternalStorageDirectory(), it) } ?: old.parentFile
            // An explicit `_data` takes precedence over both the folder and the display name.
            val file = v.getAsString("_data")?.let { File(it) } ?: File(dir, v.getAsString("_display_name") ?: old.name)
            // The file is renamed only when the source exists and the target does not; the row
            // still gets the new `_data` either way.
            if (file != old && old.exists() && !file.exists()) { file.parentFile?.mkdirs(); old.renameTo(file) }
            val row = ContentValues(v).apply { put("_data", file.path) }
            // With isNew false, title is derived only when the caller did not pass one, and
            // date_added is left untouched.
            fill(row, false)
            db.update("files", known(row), "_id = ?", arrayOf(id.toString()))
        }
        if (ids.isNotEmpty()) notify(uri)
        return ids.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = scope(uri, selection, selectionArgs)
        // Files are deleted before their rows; a row whose file is already gone is still removed.
        ids(where, args).forEach { id -> path(id)?.let { File(it).delete() } }
        return db.delete("files", where, args).also { if (it > 0) notify(uri) }
    }

    /** The system's trash/delete/favourite consent requests: each is kept in [requests] and returned as a PendingIntent; [approve] applies it. */
    val requests = mutableListOf<Pair<String, List<Uri>>>()
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Any other method gives null.
        if (method != "create_trash_request" && method != "create_delete_request" && method != "create_favorite_request") return null
        val clip = extras?.getParcelable<android.content.ClipData>("clip_data") ?: return null
        requests += method to (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        // Both the action and the request code carry the request count, so each PendingIntent is
        // distinct rather than matching an earlier one.
        val intent = android.content.Intent("media.consent.${requests.size}").setPackage(context!!.packageName)
        return Bundle().apply { putParcelable("result", android.app.PendingIntent.getActivity(context, requests.size, intent, android.app.PendingIntent.FLAG_IMMUTABLE)) }
    }

    /** The user allowed the last request: restores (is_trashed = 0) or deletes its rows. */
    fun approve() {
        // Requests are handled newest first; this needs at least one pending request, because
        // removeAt on an empty list throws.
        val (method, uris) = requests.removeAt(requests.size - 1)
        // A delete request removes the rows and their files; trash and favourite requests both set
        // is_trashed back to 0.
        for (u in uris) if (method == "create_delete_request") delete(u, null, null) else update(u, ContentValues().apply { put("is_trashed", 0) }, null, null)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An id with no row gives FileNotFoundException.
        val file = File(path(ContentUris.parseId(uri)) ?: throw java.io.FileNotFoundException(uri.toString()))
        // Opening in a write mode creates any missing parent folders first.
        if (mode.contains('w')) file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun ids(where: String, args: Array<String>) =
        db.query("files", arrayOf("_id"), where, args, null, null, null).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    private fun path(id: Long): String? =
        db.query("files", arrayOf("_data"), "_id = ?", arrayOf(id.toString()), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    private fun known(v: ContentValues) = ContentValues(v).apply { keySet().toList().filter { it !in columns }.forEach { remove(it) } }

    /**
     * With no context attached, nothing is notified.
     */
    private fun notify(uri: Uri) = context?.contentResolver?.notifyChange(uri, null)

    /** Columns the provider derives from the file at `_data` (name, folder, type, size, dates, dimensions). */
    private fun fill(v: ContentValues, isNew: Boolean) {
        // `_data` must already be set: insert fills it in when it is missing, and update always
        // puts it.
        val file = File(v.getAsString("_data"))
        val dir = file.parentFile
        val root = Environment.getExternalStorageDirectory().path + "/"
        v.put("_display_name", file.name)
        if (isNew || !v.containsKey("title")) v.put("title", file.nameWithoutExtension)
        // The bucket id is derived from the lowercased folder path, so folder paths that differ
        // only in case share a bucket.
        v.put("bucket_id", dir?.path?.lowercase(Locale.ROOT)?.hashCode() ?: 0)
        v.put("bucket_display_name", dir?.name)
        // Only folders under the storage root get a relative path, with a trailing slash:
        // <root>/DCIM/Camera gives "DCIM/Camera/", and any other folder gives null.
        v.put("relative_path", dir?.path?.let { "$it/" }?.takeIf { it.startsWith(root) }?.removePrefix(root))
        // A mime type passed by the caller takes precedence over the file extension.
        val mime = v.getAsString("mime_type") ?: mimeOf(file.name)
        v.put("mime_type", mime)
        v.put("media_type", when { mime == null -> 0; mime.startsWith("image/") -> 1; mime.startsWith("video/") -> 3; mime.startsWith("audio/") -> 2; else -> 0 })
        // Dates are stored in seconds, except datetaken, which is stored in milliseconds.
        val now = System.currentTimeMillis() / 1000
        if (isNew && !v.containsKey("date_added")) v.put("date_added", now)
        // When no file exists, size and dimensions are left as they are, and date_modified
        // defaults to the current time.
        if (!file.exists()) { if (!v.containsKey("date_modified")) v.put("date_modified", now); return }
        v.put("_size", file.length())
        v.put("date_modified", file.lastModified() / 1000)
        if (mime?.startsWith("image/") != true) return
        val exif = runCatching { ExifInterface(file.path) }.getOrNull()
        // Takes the EXIF date when it is positive, otherwise the file time, and only when the
        // caller gave no datetaken.
        if (!v.containsKey("datetaken")) v.put("datetaken", exif?.dateTime?.takeIf { it > 0 } ?: file.lastModified())
        v.put("orientation", exif?.rotationDegrees ?: 0)
        // A bounds-only decode reads the width and height without allocating any pixels.
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, o)
        if (o.outWidth > 0) { v.put("width", o.outWidth); v.put("height", o.outHeight) }
    }

    companion object {
        val filesUri: Uri = MediaStore.Files.getContentUri("external")

        fun contentUri(mediaType: Int): Uri = when (mediaType) {
            1 -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 3 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI; else -> filesUri
        }

        /**
         * The order matters: insert's reverse lookup from mime type to extension takes the first
         * entry, such as jpg for image/jpeg.
         */
        private val types = linkedMapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "bmp" to "image/bmp", "heic" to "image/heic", "mp4" to "video/mp4", "m4v" to "video/mp4",
            "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska", "mov" to "video/quicktime")

        /**
         * Matching ignores case, so "A.PNG" gives image/png; a name with no dot has an empty
         * extension and gives null.
         */
        fun mimeOf(name: String): String? = types[name.substringAfterLast('.', "").lowercase(Locale.ROOT)]

        /** Registers the provider for authority `media` and indexes the image and video files under [dirs]. */
        fun install(vararg dirs: File): MediaStoreProvider =
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY).also { p -> dirs.forEach { p.scan(it) } }
    }
}
