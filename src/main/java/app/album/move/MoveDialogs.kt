/*
 * Moves every media of a private album into a public folder while a progress dialog shows the
 * count. MoveConfirmAction is the entry point: it creates DCIM/<entered name>, shows a cancellable
 * progress dialog and runs the move loop on Dispatchers.IO inside the activity's lifecycleScope.
 * Each moved file is removed from PrivacyMediaStore and handed to the media scanner, whose
 * callback goes through onFileScanned into MediaSyncManager.pendingQueue. Progress updates and the
 * closing finishMove call are posted back with runOnUiThread. A shared BooleanRef carries the
 * cancel request from the dialog button to the loop.
 */
package app.album.move

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import app.album.api.Photo
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import com.afollestad.materialdialogs.MaterialDialog

import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R

import java.io.File

import kotlin.jvm.internal.Ref.BooleanRef

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoveDialogs {

    /**
     * Runs from the scanner's completion callback and queues the last segment of the scanned
     * file's URI; when uri is null, nothing is queued.
     */
    private fun onFileScanned(path: String?, uri: Uri?) {
        uri?.lastPathSegment?.let { MediaSyncManager.pendingQueue.offer(it) }
    }

    /**
     * pct is truncated, so 1 of 3 gives 33 and 3 of 3 gives 100. Both callers call this only
     * inside their loop, after at least one photo exists, so total is never zero here.
     */
    private fun updateProgress(done: Int, total: Int, txtStatus: TextView?, progress: ProgressBar) {
        val pct = (done.toFloat() / total * 100).toInt()
        txtStatus?.text = "$done/$total"
        progress.progress = pct
    }

    /**
     * Both dialogs are dismissed before onMoveAll runs, so the callback never sees a move dialog
     * still on screen. Both callers post this with runOnUiThread, so onMoveAll runs on the main
     * thread.
     */
    private fun finishMove(copyDialog: AlertDialog, fromDialog: MaterialDialog, onMoveAll: () -> Unit) {
        copyDialog.dismiss()
        fromDialog.dismiss()
        onMoveAll()
    }

    // Moves every media of the album into the folder registered for the grid item's album id.
    private suspend fun copyFiles(
        grid: GridItem,
        name: String,
        cancelled: BooleanRef,
        newDialog: MaterialDialog,
        activity: AppCompatActivity,
        txtStatus: TextView?,
        progress: ProgressBar,
        copyDialog: AlertDialog,
        fromDialog: MaterialDialog,
        onMoveAll: () -> Unit
    ) {
            withContext(Dispatchers.IO) {
                val targetPath = MyApplication.app.albumNames.get(grid.albumId) ?: ""
                val photos = PrivacyMediaStore.getAlbumMedias(name)
                var index = 0
                val total = photos.size
                for (photo in photos) {
                    // Cancellation is checked before each photo, so a rename already under way
                    // completes and the loop exits at the next photo.
                    if (cancelled.element) break

                    val newFile = File("$targetPath/${photo.name}")
                    val p: PrivacyPhoto = photo

                    val oldFile = File(p.path)
                    oldFile.renameTo(newFile)

                    PrivacyMediaStore.removeMedia(p.path)

                    MediaScannerConnection.scanFile(
                        newDialog.context,
                        arrayOf(newFile.absolutePath),
                        null
                    ) { path, uri -> onFileScanned(path, uri) }

                    // Here index counts every photo visited, whatever renameTo returned.
                    index++
                    activity.runOnUiThread { updateProgress(index, total, txtStatus, progress) }
                }

                // Runs both after a full pass and after a cancel, closing the dialogs either way.
                activity.runOnUiThread { finishMove(copyDialog, fromDialog, onMoveAll) }
            }
        }

    inner class MoveConfirmAction(
        private val activity: AppCompatActivity,
        private val name: String,
        private val fromDialog: MaterialDialog,
        private val copyDialog: MaterialDialog,
        private val onMoveAll: () -> Unit
    ) : (MaterialDialog, String, String) -> Unit {
        /**
         * nowText is the folder name taken from inputDialog; preName is not read.
         */
        override fun invoke(inputDialog: MaterialDialog, preName: String, nowText: String) {
            // For example, nowText "Trip" gives "DCIM/Trip", which is resolved under the public
            // external storage directory.
            val targetDir = android.os.Environment.DIRECTORY_DCIM + "/" + nowText
            val targetPath = File(android.os.Environment.getExternalStoragePublicDirectory(targetDir).getAbsolutePath())
            if (!targetPath.exists()) {
                targetPath.mkdirs()
            }

            val progressDialogBuilder = AlertDialog.Builder(activity)
            progressDialogBuilder.setTitle(R.string.move)
            val progressView: View = LayoutInflater.from(activity).inflate(R.layout.progress, null)
            val progress: ProgressBar = progressView.findViewById<View>(R.id.progress) as ProgressBar
            val txtStatus: TextView? = progressView.findViewById(R.id.txtStatus)

            // BooleanRef is a mutable holder, so the button lambda on the UI thread and the IO
            // loop share one flag.
            val cancelled = BooleanRef()
            progressDialogBuilder.setView(progressView)
            // The button only sets the flag and the AlertDialog closes itself; the loop then stops
            // before its next photo.
            progressDialogBuilder.setNegativeButton(R.string.cancel) { dialog, which ->
                cancelled.element = true
            }
            // show() returns the AlertDialog that is later passed to finishMove.
            val progressDialog = progressDialogBuilder.show()
            activity.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val photos = PrivacyMediaStore.getAlbumMedias(name)
                    var index = 0
                    val total = photos.size
                    for (photo in photos) {
                        if (cancelled.element) break

                        // Keeps the file name, so a file with the same name in the target folder
                        // leaves this media where it is.
                        val newFile = File("${targetPath.absolutePath}/${photo.name}")
                        val oldFile = File(photo.path)
                        // Because || short-circuits, renameTo is tried only when the target name
                        // is free, and a false result skips removal, scanning and counting for
                        // that photo.
                        if (newFile.exists() || !oldFile.renameTo(newFile)) continue
                        PrivacyMediaStore.removeMedia(photo.path)

                        MediaScannerConnection.scanFile(
                            fromDialog.context,
                            arrayOf(newFile.absolutePath),
                            null
                        ) { path, uri -> onFileScanned(path, uri) }

                        // Only moved files are counted, so with 10 photos of which 2 are skipped,
                        // the bar ends at 8/10, which is 80%, before the dialogs close.
                        index++
                        activity.runOnUiThread { updateProgress(index, total, txtStatus, progress) }
                    }

                    inputDialog.dismiss()
                    // progressDialog fills finishMove's copyDialog parameter and this class's
                    // copyDialog fills its fromDialog parameter, so both dialogs are dismissed.
                    activity.runOnUiThread { finishMove(progressDialog, copyDialog, onMoveAll) }
                }
            }
        }
    }

    /**
     * Used as DateAddAccessor[photo], the get operator reads photo.dateAdd; DateAddReference reads
     * the same field.
     */
    object DateAddAccessor {
        operator fun get(photo: Photo): Long {
            return photo.dateAdd
        }
    }

    object DateAddReference {
        operator fun get(photo: Photo): Long {
            return photo.dateAdd
        }
    }

    /**
     * Used as DataModifiedAccessor[photo], this reads photo.dateModified, as DataModifiedReference
     * also does.
     */
    object DataModifiedAccessor {
        operator fun get(photo: Photo): Long {
            return photo.dateModified
        }
    }

    object DataModifiedReference {
        operator fun get(photo: Photo): Long {
            return photo.dateModified
        }
    }

    /**
     * Both invoke and onDialogDismissed ignore the dialog and run onDismiss.
     */
    class DialogDismissAction(private val onDismiss: () -> Unit) : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {
            onDismiss()
        }

        fun onDialogDismissed(dialog: MaterialDialog) {
            onDismiss()
        }
    }

    /**
     * This object and the three after it have empty bodies in both methods, so passing any of them
     * as a MaterialDialog callback does nothing.
     */
    object DialogClosedAction : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {}

        fun onDialogClosed(dialog: MaterialDialog) {
        }
    }

    object DialogOpenedAction : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {}

        fun onDialogOpened(dialog: MaterialDialog) {
        }
    }

    object IgnoreDialogAction : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {}

        fun onDialogShown(dialog: MaterialDialog) {
        }
    }

    object DismissDialogAction : (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {}

        fun onDialogConfirmed(dialog: MaterialDialog) {
        }
    }
}
