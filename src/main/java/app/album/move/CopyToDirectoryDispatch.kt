/*
 * Copies each content URI into a named subfolder of the private album root on the IO dispatcher
 * and records every copied file in PrivacyMediaStore. Progress updates and the final call that
 * dismisses both dialogs and runs onDone are posted to the UI thread. The shared cancel flag is
 * read only after a file is written, so the loop stops before that file is added to the store.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

import android.app.AlertDialog
import android.net.Uri
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import app.file.FileUtils
import app.media.MediaInfoReader
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyToDirectory(
    folder: Ref.ObjectRef<String?>,
    uris: List<Uri>,
    activity: AppCompatActivity,
    cancelled: Ref.BooleanRef,
    progressText: TextView?,
    progressBar: ProgressBar,
    dialog: AlertDialog,
    parentDialog: MaterialDialog,
    onDone: () -> Unit
) = withContext(Dispatchers.IO) {
    val progress = Ref.IntRef()
    // The !! throws if the store returns no album root, which ends the coroutine before anything
    // is copied.
    val root: File = PrivacyMediaStore.getAlbumRoot()!!
    val dir = File("${root.absolutePath}/${folder.element}")
    if (!dir.exists()) dir.mkdirs()
    for (uri in uris) {
        var name = FilePathUtils.getLastSegment(uri.toString())
        val displayName = uri.getQueryParameter("displayName")
        if (!displayName.isNullOrEmpty()) {
            name = displayName
        }
        // A purely numeric name is looked up through the content resolver instead
        try {
            // toLong throws for any name that is not purely numeric, and the empty catch swallows
            // it, so only numeric names such as "12345" reach the resolver; the catch also absorbs
            // a failing lookup.
            name.toLong()
            val resolved = FileNameResolver.instance.getDisplayName(activity.contentResolver, uri)
            if (!resolved.isNullOrEmpty()) {
                name = resolved
            }
        } catch (ignored: Exception) {
        }
        // Keeps only the last path component, so a name like "x/y.jpg" is written as "y.jpg"
        // inside dir.
        name = fileNameOf(name)
        var dest = File(dir, name)
        if (dest.exists()) {
            // On a clash the current millis are prepended with no separator, e.g. "a.jpg" becomes
            // "<millis>a.jpg"; name is then updated so the stored record matches the file.
            dest = File(dir, "${System.currentTimeMillis()}$name")
            dest.createNewFile()
            name = dest.name
        }
        FileUtils.writeUriToFile(activity, uri, dest)
        if (cancelled.element) break
        val isVideo = FilePathUtils.isVideo(name)
        val result = MediaInfoReader.read(dest, isVideo)
        val type = (if (isVideo) 3 else 1).toByte()
        PrivacyMediaStore.addMedia(
            PrivacyPhoto(
                name,
                type,
                System.currentTimeMillis(),
                result.size,
                result.dateToken,
                result.duration,
                result.bitrate,
                result.width,
                result.height,
                result.orientation,
                dest.absolutePath,
                folder.element ?: "",
                result.dateToken > 0
            )
        )
        // Counts only items that were written and recorded.
        progress.element++
        activity.runOnUiThread {
            updateCopyProgress(progress, uris, progressText, progressBar)
        }
    }
    activity.runOnUiThread {
        finishCopy(dialog, parentDialog, onDone)
    }
}

private fun fileNameOf(name: String): String = File(name).name

private fun updateCopyProgress(
    progress: Ref.IntRef, uris: List<Uri>,
    progressText: TextView?, progressBar: ProgressBar
) {
    val p = progress.element
    // Truncates toward zero, e.g. 3 of 8 gives 37.5 and then 37.
    val percent = (p.toFloat() / uris.size * 100).toInt()
    progressText?.text = "$p/${uris.size}"
    progressBar.progress = percent
}

private fun finishCopy(dialog: AlertDialog, parentDialog: MaterialDialog, onDone: () -> Unit) {
    dialog.dismiss()
    parentDialog.dismiss()
    onDone()
}
