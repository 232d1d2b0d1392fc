/*
 * Moves the files behind a list of media items into a DCIM folder named by targetAlbumName, on the
 * IO dispatcher. Each item's source folder comes from albumNames keyed by addTime, and its file
 * name comes from app.photos matched by id. Every renamed path is scanned. When the scanner
 * reports an id different from the item's, the old media entry and photo are removed and both
 * event channels are posted. Progress is shown on the UI thread, and at the end the two dialogs
 * are dismissed and combine runs.
 */
package app.album.move

import android.app.AlertDialog
import android.app.Dialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.album.api.MediaFile
import app.event.LiveEventPoster
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import kotlin.jvm.internal.Ref
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 迁移相册时异步迁移相片
 */
internal suspend fun MovePhotosLauncher(
    list: List<MediaFile>,
    targetAlbumName: Ref.ObjectRef<String>,
    context: AppCompatActivity,
    kill: Ref.BooleanRef,
    hostDialog: Dialog,
    txtStatus: TextView,
    progress: ProgressBar,
    dialog: AlertDialog,
    editAlbumNameDialog: Dialog,
    combine: () -> Unit,
) {
    withContext(Dispatchers.IO) {
        // Maps each item's id to the source folder found by addTime. An unknown addTime
        // gives "", so the path below starts at "/". A repeated id keeps the last folder.
        val fileMap = hashMapOf<Long, String>()
        for (item in list) {
            fileMap[item.id] = MyApplication.app.albumNames[item.addTime] ?: ""
        }
        // For example, targetAlbumName "Trip" gives "DCIM/Trip".
        val path = Environment.DIRECTORY_DCIM + "/" + targetAlbumName.element
        val targetDir =
            File(Environment.getExternalStoragePublicDirectory(path).absolutePath)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        var count = 0
        val total = list.size
        for (item in list) {
            // Cancelling skips each remaining item rather than breaking out, so the closing UI
            // steps still run.
            if (kill.element) {
                continue
            }
            // Stays empty when no photo has an id equal to the item's id.
            var filename = ""
            // This is a linear search of all photos for each item, stopping at the first id match.
            for (photo in MyApplication.app.photos) {
                if (photo.id == item.id) {
                    filename = photo.name
                    break
                }
            }
            // Unmatched items are not counted, so progress can finish short: with 5 items and 1
            // unmatched, it ends at "4/5" and 80.
            if (filename == "") continue
            val file = File(fileMap[item.id] + "/" + filename)
            val newFile = File(targetDir.absolutePath + "/" + filename)
            // The scan below runs whether or not the rename succeeded.
            file.renameTo(newFile)
            MediaScannerConnection.scanFile(
                hostDialog.context,
                arrayOf(targetDir.absolutePath + "/" + filename),
                null,
                fun(path: String?, uri: Uri?) {
                    // A null uri makes !! throw, and a non-numeric segment makes toLong throw;
                    // either way the empty catch skips the cleanup.
                    try {
                        // the scanner assigned a new id: drop the old media entry
                        if (uri?.lastPathSegment!!.toLong() != item.id) {
                            AlbumHelper.deleteMediaById(context, item.id)
                            MyApplication.app.removePhotoById(item.id)
                            LiveEventPoster.postSecondChannel(1)
                            LiveEventPoster.postFirstChannel(1)
                        }
                    } catch (e: Exception) {
                    }
                    // This is a separate try, so the id is still queued when the block above
                    // throws.
                    try {
                        val lastPathSegment = uri?.lastPathSegment
                        if (lastPathSegment != null) {
                            MediaSyncManager.pendingQueue.offer(lastPathSegment)
                        }
                    } catch (e: Exception) {
                    }
                })
            // count is the number of items processed so far and drives both the text and the
            // percentage.
            count++
            context.runOnUiThread {
                // 获取百分比进度
                val p = ((count.toFloat() / total) * 100).toInt()
                // For example, count 2 of total 8 shows "2/8" and sets the bar to 25.
                txtStatus.text = "$count/$total"
                progress.progress = p
            }
        }
        // Runs after the loop has finished, including after a cancel.
        context.runOnUiThread {
            dialog.dismiss()
            editAlbumNameDialog.dismiss()
            combine()
        }
    }
}
