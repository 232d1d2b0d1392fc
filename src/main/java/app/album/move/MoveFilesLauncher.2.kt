package app.album.move

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.album.api.Photo
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在 IO 线程移动文件、写库、更新进度并结束 */
internal class MoveFilesLauncher(
    private val item: GridItem,
    private val list: List<Photo>,
    private val cancelled: Ref.BooleanRef,
    private val context: Context,
    private val view: TextView?,
    private val bar: ProgressBar,
    private val dialog: AlertDialog,
    private val onDone: () -> Unit,
    private val callback: MaterialDialog
) {
    /**
     * Runs on Dispatchers.IO. Progress and finish are posted via an AppCompatActivity cast, so any
     * other context makes the cast throw.
     */
    suspend fun resumeStage() {

        withContext(Dispatchers.IO) {
            // The destination is the parent of item.path. Line 202 joins it to entity.name with no
            // separator added between them.
            val targetPath = FilePathUtils.getParentPath(item.path)
            var completed = 0
            for (entity in list) {
                // Checked only between files. Earlier moves and their added records are kept.
                if (cancelled.element) break

                val srcFile = File("${targetPath}${entity.name}")
                val albumName = MyApplication.requireInstance().albumNames[entity.albumId]
                val fullPath = "$albumName/${entity.name}"
                val file = File(fullPath)
                file.renameTo(srcFile)

                val filePath = srcFile.absolutePath
                val parentPath = FilePathUtils.getParentPath(item.path)
                val parent = FilePathUtils.getFileName(parentPath)
                // A positive dateToken marks the record private. Zero or a negative value does
                // not.
                val isPrivate = entity.dateToken > 0
                val entity2 = PrivacyPhoto(
                    entity.name,
                    entity.mediaType,
                    System.currentTimeMillis(),
                    entity.size,
                    entity.dateToken,
                    entity.duration,
                    entity.bitrate,
                    entity.width,
                    entity.height,
                    entity.orientation,
                    filePath,
                    parent,
                    isPrivate
                )
                PrivacyMediaStore.addMedia(entity2)
                completed++
                (context as AppCompatActivity).runOnUiThread { updateProgress(completed, list, view, bar) }
            }
            (context as AppCompatActivity).runOnUiThread { finish(dialog, onDone, callback) }
        }
    }

    // ============ private helpers ============

    private fun updateProgress(current: Int, list: List<Photo>, progressText: TextView?, progressBar: ProgressBar) {
        // Example: 2 of 5 gives 40. This is called only from inside the loop, so list is never
        // empty here.
        val progress = (current.toFloat() / list.size * 100).toInt()
        progressText?.text = "$current/${list.size}"
        progressBar.progress = progress
    }

    /**
     * Here onDone runs before callback.dismiss(), the reverse of the order in
     * ImportDialogCoroutine.
     */
    private fun finish(dialog: AlertDialog, onDone: () -> Unit, dialogCallback: MaterialDialog) {
        dialog.dismiss()
        onDone()
        dialogCallback.dismiss()
    }
}
