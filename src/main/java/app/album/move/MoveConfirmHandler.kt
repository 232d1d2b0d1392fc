/*
 * Moves each file path in the list into a DCIM subfolder named by the entered text. The work runs
 * on the IO dispatcher inside the activity's lifecycle scope. When more than one path is given, a
 * progress dialog with a cancel button is shown first, and cancel sets a flag that the loop checks
 * before each file. Each moved file is removed from PrivacyMediaStore and scanned, and the scanned
 * uri's last segment is queued to MediaSyncManager. After the loop the dialogs are dismissed and
 * combine runs on the UI thread.
 */
package app.album.move

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.backup.PrivacyMediaStore
import app.file.FilePathUtils
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.preview.R
import kotlin.jvm.internal.Ref
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MoveConfirmHandler(
    private val list: MutableList<String>,
    private val context: AppCompatActivity,
    private val hostDialog: Dialog,
    private val dialog: Dialog,
    private val combine: () -> Unit
) :
    (Dialog, String, String) -> Unit {
    override fun invoke(inputDialog: Dialog, preName: String, nowText: String) {
        // The path is relative to the public storage root, so nowText "Trip" gives "DCIM/Trip".
        val p = Environment.DIRECTORY_DCIM + "/" + nowText
        val targetDir =
            File(Environment.getExternalStoragePublicDirectory(p).absolutePath)
        // mkdirs also creates any missing parent folders.
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        // These holders are shared by the cancel listener, the IO loop and the UI updates.
        val kill = Ref.BooleanRef()
        val dialogRef = Ref.ObjectRef<AlertDialog>()
        val progressRef = Ref.ObjectRef<ProgressBar>()
        val txtStatusRef = Ref.ObjectRef<TextView>()
        // A single-file move shows no progress dialog, so the three refs stay null and the ?.
        // updates below do nothing.
        if (list.size > 1) {
            val bd: AlertDialog.Builder = AlertDialog.Builder(context)
            bd.setTitle(R.string.move)
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.progress, null)
            progressRef.element = view.findViewById<View>(R.id.progress) as ProgressBar
            txtStatusRef.element = view.findViewById(R.id.txtStatus)
            bd.setView(view)
            bd.setNegativeButton(
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    kill.element = true
                })
            dialogRef.element = bd.show()
        }
        context.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var count = 0
                val total = list.size
                for (source in list) {
                    // Cancelling stops the loop, but files already moved stay moved and the
                    // closing steps still run.
                    if (kill.element) {
                        break
                    }
                    val file = File(source)
                    // The new path is targetDir plus FilePathUtils.getLastSegment(source).
                    val newFile =
                        File(
                            targetDir.absolutePath + "/" + FilePathUtils.getLastSegment(
                                source
                            )
                        )
                    // A source is skipped when a file with the target name already exists or the
                    // rename fails, but it still counts toward progress.
                    if (!newFile.exists() && file.renameTo(newFile)) {
                    // Runs for every source moved, before its scan callback fires.
                    PrivacyMediaStore.removeMedia(source)
                    // If the scan yields no uri, nothing is queued for this file.
                    MediaScannerConnection.scanFile(
                        hostDialog.context,
                        arrayOf(newFile.absolutePath),
                        null,
                        fun(path: String?, uri: Uri?) {
                            val lastPathSegment = uri?.lastPathSegment
                            if (lastPathSegment != null) {
                                MediaSyncManager.pendingQueue.offer(lastPathSegment)
                            }
                        })
                    }
                    // count grows for every source visited, whether or not it was moved.
                    count++
                    context.runOnUiThread {
                        // 获取百分比进度
                        val progress = ((count.toFloat() / total) * 100).toInt()
                        // For example, count 3 of total 4 shows "3/4" and sets the bar to 75.
                        txtStatusRef.element?.text = "$count/$total"
                        progressRef.element?.progress = progress
                    }
                }
                // The UI block dismisses the progress dialog (if shown) and the given dialog, then
                // calls combine.
                inputDialog.dismiss()
                context.runOnUiThread {
                    dialogRef.element?.dismiss()
                    dialog.dismiss()
                    combine()
                }
            }
        }
    }

}
