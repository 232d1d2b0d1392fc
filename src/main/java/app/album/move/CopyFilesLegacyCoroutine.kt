/*
 * Follows the same steps as CopyFilesCoroutine: copy each URI into DCIM/<albumName>, scan it,
 * count it and post progress to the UI thread, then dismiss both dialogs and call onDone. There is
 * no cancel check, so every URI is processed. The scan callback only offers the scanned URI's last
 * segment to MediaSyncManager.pendingQueue and posts no LiveEventPoster events.
 */
package app.album.move

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.MediaSyncManager
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

suspend fun CopyFilesLegacyCoroutine(
    albumName: Ref.ObjectRef<String>,
    uris: List<Uri>,
    activity: AppCompatActivity,
    copied: Ref.IntRef,
    size: Int,
    txtStatus: Ref.ObjectRef<TextView>,
    progressBar: Ref.ObjectRef<ProgressBar>,
    progressDialog: AlertDialog,
    materialDialog: MaterialDialog,
    onDone: () -> Unit
) {
    // The album path is built from albumName at call time, and a missing folder is created below
    // without checking the result.
    val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/" + albumName.element).absolutePath)

    if (!album.exists()) {
        album.mkdirs()
    }
    for (uri in uris) {
        val name = Ref.ObjectRef<String>().apply { element = FilePathUtils.getLastSegment(uri.toString()) }
        uri.getQueryParameter("displayName").let {
            if(!it.isNullOrEmpty())
                name.element = it
        }
        // A name such as ".." or one whose canonical path leaves the album yields null here, and
        // that item is neither copied nor counted.
        val target = resolveInAlbum(album, name.element) ?: continue
        try {
            activity.contentResolver.openInputStream(uri)?.use {
                copyFile(it, target)
            }
        } catch (e: IOException) {
            // An item that cannot be read or written is skipped; the rest are still copied.
        }

        // A failed copy still triggers a scan of the target path, and the callback ignores a null
        // uri.
        MediaScannerConnection.scanFile(
            activity,
            arrayOf(target.absolutePath),
            null
        ) { path, uri ->
            uri?.lastPathSegment?.let {
                MediaSyncManager.pendingQueue.offer(it)
            }
        }

        // Progress advances even when openInputStream returned null or an IOException was
        // swallowed.
        copied.element++
        activity.runOnUiThread {
            val count = copied.element
            // Example: count 5 of size 20 gives 5f/20*100 = 25. The count is read when the
            // Runnable runs, so it may already include later items.
            val progress = (count.toFloat() / size * 100).toInt()
            txtStatus.element?.text = "${count}/${size}"
            progressBar.element?.progress = progress
        }
    }
    // This Runnable is posted after the last progress update, so the dialogs close only once the
    // loop is done.
    activity.runOnUiThread {
        progressDialog.dismiss()
        materialDialog.dismiss()
        onDone()
    }
}

/**
 * File(name).name strips directories, so "x/y.png" becomes y.png, and the canonical parent check
 * rejects anything outside the album.
 */
private fun resolveInAlbum(album: File, name: String): File? {
    val target = File(album, File(name).name)
    return if (target.canonicalFile.parentFile == album.canonicalFile) target else null
}
