/*
 * Copies each content URI into the folder path stored for the grid item's album and asks the media
 * scanner to index each result, all on the IO dispatcher. Progress and the final dismissal of both
 * dialogs are posted to the UI thread. The views are held in Refs, so a null view is simply
 * skipped. The cancel flag is checked before each item, so no new copy starts once it is set.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.file.FilePathUtils
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyUris(
    item: GridItem,
    uris: List<Uri>,
    activity: AppCompatActivity,
    cancelled: Ref.BooleanRef,
    progress: Ref.IntRef,
    progressText: Ref.ObjectRef<TextView?>,
    progressBar: Ref.ObjectRef<ProgressBar?>,
    dialog: AlertDialog,
    progressDialog: MaterialDialog,
    onDone: () -> Unit
) = withContext(Dispatchers.IO) {
    val albumPath = MyApplication.app.albumNames[item.albumId]
    val total = uris.size
    for (uri in uris) {
        if (cancelled.element) break
        var name = FilePathUtils.getLastSegment(uri.toString())
        val displayName = uri.getQueryParameter("displayName")
        if (!displayName.isNullOrEmpty()) {
            name = displayName
        }
        name = fileNameOf(name)
        // Stays File("") when openInputStream returns null or throws, and that path is still
        // handed to the scanner.
        var dest = File("")
        try {
            activity.contentResolver.openInputStream(uri)?.use { input ->
                dest = File("$albumPath/$name")
                if (dest.exists()) {
                    // On a clash the current millis and an underscore are prepended, e.g. "a.jpg"
                    // becomes "<millis>_a.jpg".
                    dest = File("$albumPath/${System.currentTimeMillis()}_$name")
                }
                copyFile(input, dest)
            }
        } catch (e: IOException) {
            // An item that cannot be read or written is skipped; the rest are still copied.
        }
        // The scanner reports back asynchronously, so offerScannedUri may run after this loop has
        // moved on.
        MediaScannerConnection.scanFile(
            activity,
            arrayOf(dest.absolutePath),
            null
        ) { path, scannedUri -> offerScannedUri(path, scannedUri) }
        // Counted for every URI reached, including ones whose stream could not be opened or copied.
        progress.element++
        activity.runOnUiThread {
            updateProgress(progress, total, progressText, progressBar)
        }
    }
    activity.runOnUiThread {
        finishCopy(dialog, progressDialog, onDone)
    }
}

private fun fileNameOf(name: String): String = File(name).name

private fun offerScannedUri(s: String?, uri: Uri?) {
    // Only below Android 11 is the scanned URI's last path segment queued for MediaSyncManager; a
    // null URI is skipped.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        uri?.lastPathSegment?.let { MediaSyncManager.pendingQueue.offer(it) }
    }
}

private fun updateProgress(
    progress: Ref.IntRef, total: Int,
    progressText: Ref.ObjectRef<TextView?>,
    progressBar: Ref.ObjectRef<ProgressBar?>
) {
    val p = progress.element
    // Truncates toward zero, e.g. 1 of 3 gives 33; with no URIs the loop never reaches this.
    val percent = (p.toFloat() / total * 100).toInt()
    progressText.element?.text = "$p/$total"
    progressBar.element?.progress = percent
}

private fun finishCopy(dialog: AlertDialog, progressDialog: MaterialDialog, onDone: () -> Unit) {
    dialog.dismiss()
    progressDialog.dismiss()
    onDone()
}
