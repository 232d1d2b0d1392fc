/*
 * Copies each given content uri into the folder that holds `item.path` and registers it in
 * PrivacyMediaStore. After each file it updates the progress text and bar on the UI thread.
 * `context` must be an AppCompatActivity. The loop stops early once `cancelled` is set. Either
 * way, the progress dialog, `onDone` and the outer dialog are then handled on the UI thread.
 */
package app.album.move

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FileUtils
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref
import app.media.MediaInfoReader
import timber.log.Timber

fun moveUris(
    item: GridItem,
    uris: List<Uri>,
    context: Context,
    cancelled: Ref.BooleanRef,
    countView: TextView?,
    bar: ProgressBar,
    dialog: AlertDialog,
    onDone: () -> Unit,
    outer: MaterialDialog) {
    val targetPath = FilePathUtils.getParentPath(item.path)
    val count = Ref.IntRef()
    for (uri in uris) {
        val name1 = FilePathUtils.getLastSegment(uri.toString())
        // The `displayName` query parameter wins. Otherwise the name falls back to the uri's last
        // path segment.
        var name: String = uri.getQueryParameter("displayName") ?: ""
        if (name.isNullOrEmpty()) {
            name = name1
        }
        // A purely numeric name is a MediaStore id, so the real display name is looked up
        try {
            // `toLong` throws for any non-numeric name. That exception skips the lookup and is
            // only logged, so ordinary file names stay as they are.
            name.toLong()
            val resolvedName = FileNameResolver.instance.getDisplayName(
                (context as AppCompatActivity).contentResolver, uri)
            if (!resolvedName.isNullOrEmpty()) {
                name = resolvedName
            }
        } catch (e: java.lang.Exception) {
            Timber.tag("moveUriPrivacyAlbum").d("moveUriPrivacyAlbum: %s", Log.getStackTraceString(e))
        }
        // Keeps only the last path component, so a name such as "a/b.jpg" becomes "b.jpg" inside
        // `targetPath`.
        name = fileNameOnly(name)
        var targetFile = File(targetPath, name)
        if (targetFile.exists()) {
            // On a clash the current time in milliseconds is prefixed. For example, "x.jpg"
            // becomes "1700000000000x.jpg". The file is created at once to reserve the name.
            name = System.currentTimeMillis().toString() + name
            targetFile = File(targetPath, name)
            targetFile.createNewFile()
            name = targetFile.name
        }
        FileUtils.writeUriToFile(context, uri, targetFile)
        // Cancellation is checked after the copy. A file already written in this pass is then left
        // in place without a store entry.
        if (cancelled.element) break

        val displayName = name
        val isVideo = FilePathUtils.isVideo(name)
        val state = MediaInfoReader.read(targetFile, isVideo)
        // Videos get media type 3 and every other file gets 1.
        val type: Byte = if (isVideo) 3 else 1
        PrivacyMediaStore.addMedia(
            PrivacyPhoto(
                displayName,
                type,
                System.currentTimeMillis(),
                state.size,
                state.dateToken,
                state.duration,
                state.bitrate,
                state.width,
                state.height,
                state.orientation,
                targetFile.absolutePath,
                FilePathUtils.getFileName(FilePathUtils.getParentPath(item.path)),
                state.dateToken > 0))

        count.element++
        (context as AppCompatActivity).runOnUiThread {
            // For example, 3 of 4 done gives 75.
            val progress = (count.element.toFloat() / uris.size * 100).toInt()
            countView?.text = "${count.element}/${uris.size}"
            bar.progress = progress
        }
    }
    (context as AppCompatActivity).runOnUiThread {
        dialog.dismiss()
        onDone()
        outer.dismiss()
    }
}

/**
 * Falls back to a timestamp name when the base name is empty or is "." or "..".
 */
private fun fileNameOnly(name: String): String {
    val base = File(name).name
    return if (base.isEmpty() || base == "." || base == "..") System.currentTimeMillis().toString() else base
}
