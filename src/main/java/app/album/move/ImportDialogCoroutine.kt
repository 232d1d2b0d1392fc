/*
 * Copies the selected media files into the target album folder on the IO dispatcher, posts
 * progress to the UI thread and closes both dialogs at the end. The caller shares the file list,
 * cancel flag, completed counter and progress views through Ref holders, which this class reads
 * and updates in place.
 */
package app.album.move

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.album.api.MediaFile
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.util.stream.Collectors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在 IO 线程复制文件，并更新进度/结束后关闭对话框 */
internal class ImportDialogCoroutine(
    private val item: GridItem,
    private val list: Ref.ObjectRef<List<MediaFile>>,
    private val activity: AppCompatActivity,
    private val cancelled: Ref.BooleanRef,
    private val completed: Ref.IntRef,
    private val progressText: Ref.ObjectRef<TextView?>,
    private val progressBar: Ref.ObjectRef<ProgressBar?>,
    private val dialog: AlertDialog,
    private val dialogCallback: MaterialDialog,
    private val onDone: () -> Unit
) {
    suspend fun resumeStage() {
        withContext(Dispatchers.IO) {
            val targetPath = MyApplication.app.albumNames[item.albumId]

            val notSameIdFilter = NotSameIdFilter(item.albumId)
            // The narrowed list is written back into the shared ref, so the caller's reference
            // afterwards holds only the entries NotSameIdFilter kept.
            list.element = list.element.stream().filter { notSameIdFilter(it) }.collect(Collectors.toList())

            // Total is taken after filtering; with an empty list the loop never runs, so
            // updateProgress never divides by zero.
            val total = list.element.size
            for (entity in list.element) {
                // The flag is checked only between files, so a cancel lets the current copy
                // finish, and the dialogs are still dismissed after the loop.
                if (cancelled.element) break

                // The photo is matched by comparing its id with entity.id. When nothing
                // matches, the name is empty.
                val photo = MyApplication.app.photos.firstOrNull { it.id == entity.id }
                val photoName = photo?.name ?: ""
                var destFile = File("")
                activity.contentResolver.openInputStream(Uri.parse(entity.uri))?.use { inputStream ->
                    destFile = File("$targetPath/$photoName")
                    // On a name clash a millisecond timestamp is prefixed, e.g. a.jpg becomes
                    // 123_a.jpg when the clock reads 123, so the existing file is not overwritten.
                    if (destFile.exists()) {
                        destFile = File("$targetPath/${System.currentTimeMillis()}_$photoName")
                    }
                    copyFile(inputStream, destFile)
                }

                MediaScannerConnection.scanFile(activity, arrayOf(destFile.absolutePath), null
                ) { _, uri -> onMediaScanned(uri) }

                completed.element++
                activity.runOnUiThread {
                    // The counter is read when the posted block runs, so it may already be ahead
                    // of this iteration.
                    updateProgress(completed.element, total, progressText.element, progressBar.element)
                }
            }
            activity.runOnUiThread { dismissAll(dialog, dialogCallback, onDone) }
        }
    }

    // ============ private helpers ============

    private fun onMediaScanned(uri: Uri?) {
        // Below API 30 the scanned Uri's last path segment is queued for MediaSyncManager; a null
        // Uri or segment queues nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val lastPath = uri?.lastPathSegment
            if (lastPath != null) {
                MediaSyncManager.instance.pendingQueue.offer(lastPath)
            }
        }
    }

    private fun updateProgress(current: Int, target: Int, progressText: TextView?, progressBar: ProgressBar?) {
        // The percentage is truncated: 3 of 8 gives 37.5, shown as 37.
        val progress = (current.toFloat() / target * 100).toInt()
        progressText?.text = "$current/$target"
        progressBar?.progress = progress
    }

    private fun dismissAll(dialog: AlertDialog, dialogCallback: MaterialDialog, onDone: () -> Unit) {
        dialog.dismiss()
        dialogCallback.dismiss()
        onDone()
    }
}
