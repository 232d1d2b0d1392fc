/*
 * Copies a list of media files into a subfolder of the public DCIM directory while a progress
 * dialog shows the count. The caller supplies shared Ref holders: showCopyDialog fills the
 * progress bar and status view refs and clears the cancel flag, and the Cancel button sets that
 * flag, which the background loop checks before each file. The copy runs on Dispatchers.IO inside
 * the activity's lifecycleScope, and each progress update and the final dismissal are posted back
 * to the UI thread. Every copied file goes to the media scanner, whose callback queues the new
 * item's id for MediaSyncManager.
 */
package app.album.move

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.album.api.MediaFile
import app.event.LiveEventPoster
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CopyToAlbumProgressAction(
    private val activity: AppCompatActivity,
    private val progressRef: Ref.ObjectRef<ProgressBar>,
    private val statusRef: Ref.ObjectRef<View?>,
    private val cancelled: Ref.BooleanRef,
    private val photosRef: Ref.ObjectRef<MutableList<MediaFile>>,
    private val folderRef: Ref.ObjectRef<String>,
    private val sheet: MaterialDialog,
    private val onDone: () -> Unit
) {
    /**
     * Both SDK branches run the same loop; on API 30 and above the scan callback also posts events
     * on both LiveEventPoster channels.
     */
    fun showCopyDialog(it: MaterialDialog) {
        val b =
            AlertDialog.Builder(activity)
        b.setTitle(R.string.copy_to_album)
        val v = LayoutInflater.from(activity).inflate(R.layout.progress, null)
        progressRef.element = v.findViewById<View>(R.id.progress) as ProgressBar
        statusRef.element = v.findViewById(R.id.txtStatus)
        // Reset so that a flag left set by an earlier cancelled copy does not skip every file in
        // this run.
        cancelled.element = false
        b.setView(v)
        b.setNegativeButton("取消") { d, i -> cancelCopy(cancelled, d, i) }
        val dialog = b.show()
        val finished = Ref.IntRef()
        val total = photosRef.element.size
        fun done() = dismissAndFinish(dialog, sheet, onDone)
        if (Build.VERSION.SDK_INT >= 30) {
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val dest =
                        File(
                            Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}/${folderRef.element}").absolutePath
                        )
                    // mkdirs also creates any missing parent folders along the path.
                    if (!dest.exists()) dest.mkdirs()
                    for (f in photosRef.element) {
                        // Cancelled files are skipped rather than breaking out, so the loop still
                        // reaches done() and closes both dialogs.
                        if (cancelled.element) continue
                        var name = ""
                        for (p in MyApplication.app.photos) {
                            // The target name comes from the app photo whose id this file
                            // carries.
                            if (p.id == f.id) {
                                name = p.name
                                break
                            }
                        }
                        val inputStream = activity.contentResolver.openInputStream(Uri.parse(f.uri))
                        // use closes the stream after copying; if the resolver returns null the
                        // copy is skipped, but the scan and count below still run.
                        inputStream.use { i -> i?.let { copyFile(it, File(dest.absolutePath + "/" + name)) } }
                        MediaScannerConnection.scanFile(
                            activity,
                            arrayOf(dest.absolutePath + "/" + name),
                            null
                        ) { path, uri ->
                            onMediaScanned(path, uri ?: Uri.EMPTY)
                        }
                        finished.element++
                        activity.runOnUiThread {
                            updateProgress(finished, total, statusRef, progressRef)
                        }
                    }
                    // Runs after the last file, or after cancellation skipped the rest, and closes
                    // both dialogs before calling onDone.
                    activity.runOnUiThread { done() }
                }
            }
        } else {
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val dest =
                        File(
                            Environment.getExternalStoragePublicDirectory("${Environment.DIRECTORY_DCIM}/${folderRef.element}").absolutePath
                        )
                    if (!dest.exists()) dest.mkdirs()
                    for (f in photosRef.element) {
                        if (cancelled.element) continue
                        var name = ""
                        for (p in MyApplication.app.photos) {
                            if (p.id == f.id) {
                                name = p.name
                                break
                            }
                        }
                        val inputStream = activity.contentResolver.openInputStream(Uri.parse(f.uri))
                        inputStream.use { i -> i?.let { copyFile(it, File(dest.absolutePath + "/" + name)) } }
                        MediaScannerConnection.scanFile(
                            activity,
                            arrayOf(dest.absolutePath + "/" + name),
                            null
                        ) { path, uri ->
                            onMediaScannedLegacy(path, uri ?: Uri.EMPTY)
                        }
                        finished.element++
                        activity.runOnUiThread {
                            updateProgress(finished, total, statusRef, progressRef)
                        }
                    }
                    activity.runOnUiThread { done() }
                }
            }
        }
    }

    /**
     * Only raises the flag; the AlertDialog closes itself when its negative button is pressed, and
     * copying stops at the next file.
     */
    private fun cancelCopy(cancelled: Ref.BooleanRef, d: DialogInterface, i: Int) {
        cancelled.element = true
    }

    private fun onMediaScanned(path: String, uri: Uri) {
        // The last path segment of the scanned uri is used as the item's id; Uri.EMPTY, used when
        // the scan gives no uri, has no segment, so nothing is queued.
        uri.lastPathSegment?.let { rid ->
            MediaSyncManager.pendingQueue.offer(rid)
        }
        // Both channels receive the value 2 once per scanned file, not once per copy.
        LiveEventPoster.postSecondChannel(2)
        LiveEventPoster.postFirstChannel(2)
    }

    private fun onMediaScannedLegacy(path: String, uri: Uri) {
        uri.lastPathSegment?.let { rid ->
            MediaSyncManager.pendingQueue.offer(rid)
        }
    }

    private fun updateProgress(
        finished: Ref.IntRef,
        total: Int,
        statusRef: Ref.ObjectRef<View?>,
        progressRef: Ref.ObjectRef<ProgressBar>
    ) {
        // For example, 3 of 8 done gives 3 / 8 * 100 = 37.5, truncated to 37; total is never zero
        // here, because this only runs after a file in the list.
        val pct = (finished.element.toFloat() / total * 100).toInt()
        (statusRef.element as TextView?)?.text = "${finished.element}/$total"
        (progressRef.element as ProgressBar?)?.progress = pct
    }

    /**
     * Closes the progress dialog and the sheet passed to the constructor before handing control to
     * onDone.
     */
    private fun dismissAndFinish(dialog: AlertDialog, sheet: MaterialDialog, onDone: () -> Unit) {
        dialog.dismiss()
        sheet.dismiss()
        onDone()
    }
}
