/*
 * Copies each picked URI into a DCIM subfolder named by albumName, has the media scanner index the
 * new file, and updates a shared counter and the progress views. When called from
 * CopyDispatchCoroutine the loop runs on Dispatchers.IO, so view and dialog changes are posted
 * with runOnUiThread. The cancel flag is checked once per item. After the loop, both dialogs are
 * dismissed and onDone runs on the UI thread.
 */
package app.album.move

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.event.LiveEventPoster
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.MediaSyncManager
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.BooleanRef

suspend fun CopyFilesCoroutine(
    albumName: Ref.ObjectRef<String>,
    uris: List<Uri>,
    activity: AppCompatActivity,
    cancelled: BooleanRef,
    copied: Ref.IntRef,
    size: Int,
    txtStatus: Ref.ObjectRef<TextView>,
    progressBar: Ref.ObjectRef<ProgressBar>,
    progressDialog: AlertDialog,
    materialDialog: MaterialDialog,
    onDone: () -> Unit
) {
    // The folder is DCIM/<albumName> in shared storage. mkdirs creates it and any missing parents,
    // and its result is not checked.
    val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/" + albumName.element).absolutePath)

    if (!album.exists()) {
        album.mkdirs()
    }
    for (uri in uris) {
        // After a cancel, the remaining items are skipped without being counted, but the loop
        // still finishes and reaches the dismiss block.
        if (cancelled.element) continue

        val name = Ref.ObjectRef<String>().apply { element = FilePathUtils.getLastSegment(uri.toString()) }
        uri.getQueryParameter("displayName").let {
            if(!it.isNullOrEmpty())
                // A non-empty displayName query parameter overrides the name taken from the URI
                // string.
                name.element = it
        }
        // Names that do not resolve to a direct child of the album are skipped uncounted, so
        // copied can end below size.
        val target = resolveInAlbum(album, name.element) ?: continue
        try {
            activity.contentResolver.openInputStream(uri)?.use {
                copyFile(it, target)
            }
        } catch (e: IOException) {
            // An item that cannot be read or written is skipped; the rest are still copied.
        }

        // The scan runs even if the copy threw. Its callback fires asynchronously, with a null uri
        // when the file was not indexed.
        MediaScannerConnection.scanFile(
            activity,
            arrayOf(target.absolutePath),
            null
        ) { path, uri ->
            uri?.lastPathSegment?.let {
                MediaSyncManager.pendingQueue.offer(it)
            }
            LiveEventPoster.postSecondChannel(2)
            LiveEventPoster.postFirstChannel(2)
        }

        // This counts attempts, not successful copies: an IOException or a null input stream still
        // advances progress.
        copied.element++
        activity.runOnUiThread {
            val count = copied.element
            // Example: count 3 of size 8 gives 3f/8*100 = 37.5, truncated to 37. An empty list
            // never enters the loop, so size is not 0 here.
            val progress = (count.toFloat() / size * 100).toInt()
            txtStatus.element?.text = "${count}/${size}"
            progressBar.element?.progress = progress
        }
    }
    activity.runOnUiThread {
        progressDialog.dismiss()
        materialDialog.dismiss()
        onDone()
    }
}

/**
 * Keeps only the last path component of name and accepts it only if its canonical parent is the
 * album. For example, "a/b.jpg" becomes album/b.jpg, while ".." resolves above the album and
 * returns null.
 */
private fun resolveInAlbum(album: File, name: String): File? {
    val target = File(album, File(name).name)
    return if (target.canonicalFile.parentFile == album.canonicalFile) target else null
}
