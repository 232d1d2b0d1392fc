package app.album.move

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.album.api.Album
import app.album.api.Photo
import app.config.AlbumConfig
import app.file.FilePathUtils
import java.io.File
import java.math.BigInteger
import java.util.Locale

/** The album/media hub: groups photos into albums and runs the media-store edits of the dialogs. */
object AlbumHelper {
    /** One Album per folder: photo and video counts, total size, and the newest item (by dateAdd) as cover. */
    @JvmStatic
    fun buildAlbums(photos: List<Photo>, config: AlbumConfig): Collection<Album> {
        val albums = photos.groupBy { it.albumId }.map { (albumId, items) ->
            val cover = items.maxBy { it.dateAdd }
            val videos = items.count { it.mediaType.toInt() == 3 }
            val total = items.fold(BigInteger.ZERO) { sum, p -> sum.add(BigInteger.valueOf(p.size)) }
            Album(
                albumId, cover.albumName, FilePathUtils.getMimeType(cover.name), items.size - videos, videos,
                cover.uri, cover.orientation, cover.dateModified, cover.dateAdd, false,
                File(cover.currentPath).parent ?: "", total, 0, cover.size
            )
        }
        return sortAlbums(albums, config)
    }

    /**
     * Adds the folder albums of photos: the camera and screenshot folders go to finalItems (camera
     * first), every other album to albumItems, in the order config asks for.
     */
    @JvmStatic
    fun collectAlbums(
        photos: List<Photo>, cameraPath: String, screenshotPath: String,
        finalItems: MutableList<Album>, albumItems: MutableList<Album>, config: AlbumConfig
    ) {
        val albums = buildAlbums(photos, config)
        albums.firstOrNull { it.path == cameraPath }?.let { finalItems.add(it) }
        albums.firstOrNull { it.path == screenshotPath && it.path != cameraPath }?.let { finalItems.add(it) }
        albums.filterTo(albumItems) { it.path != cameraPath && it.path != screenshotPath }
    }

    /** Field 0 newest item, 1 name, 2 modified time, 3 total size; type 1 ascending, else descending. */
    private fun sortAlbums(albums: List<Album>, config: AlbumConfig): List<Album> {
        val comparator: Comparator<Album> = when (config.albumSortField.toInt()) {
            1 -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.albumsName }
            2 -> compareBy { it.dateModified }
            3 -> compareBy { it.totalSize }
            else -> compareBy { it.addTime }
        }
        return albums.sortedWith(if (config.albumSortType.toInt() == 1) comparator else comparator.reversed())
    }

    /** Seconds as m:ss, or h:mm:ss from one hour on. */
    @JvmStatic
    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** Seconds as mm:ss (minutes keep counting past an hour), for the recording timer. */
    @JvmStatic
    fun formatDurationSimple(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    @JvmStatic
    fun fileNameOf(path: String): String = path.substringAfterLast('/')

    @JvmStatic
    fun fileNameWithoutExtension(name: String): String = fileNameOf(name).substringBeforeLast('.')

    @JvmStatic
    fun performHapticTick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    /** Removes the MediaStore row of a media id (the file itself has moved on already). */
    @JvmStatic
    fun deleteMediaById(ctx: Context, id: Long) {
        ctx.contentResolver.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id), null, null)
    }

    /**
     * Deletes the media, or moves it to the system trash when useTrash. From Android 11 on the
     * system asks the user first, and onDone runs once the user agreed.
     */
    @JvmStatic
    fun deletePhotosFromStorage(ctx: Context, useTrash: Boolean, uris: List<Uri>, onDone: () -> Unit) {
        if (uris.isEmpty()) return onDone()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ctx is ComponentActivity) {
            val request = if (useTrash) MediaStore.createTrashRequest(ctx.contentResolver, uris, true)
            else MediaStore.createDeleteRequest(ctx.contentResolver, uris)
            lateinit var launcher: ActivityResultLauncher<IntentSenderRequest>
            launcher = ctx.activityResultRegistry.register("delete_media", ActivityResultContracts.StartIntentSenderForResult()) {
                launcher.unregister()
                if (it.resultCode == Activity.RESULT_OK) onDone()
            }
            launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
        } else {
            uris.forEach { ctx.contentResolver.delete(it, null, null) }
            onDone()
        }
    }

    /** Renames the media file behind uri to newName in its folder and updates its MediaStore row. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun renameMedia(newName: String, ctx: Context, uri: Uri, id: Long) {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
        ctx.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val file = File(c.getString(0) ?: return@use)
                val dest = File(file.parentFile, newName)
                if (file.renameTo(dest)) values.put(MediaStore.MediaColumns.DATA, dest.absolutePath)
            }
        }
        ctx.contentResolver.update(uri, values, null, null)
    }
}
