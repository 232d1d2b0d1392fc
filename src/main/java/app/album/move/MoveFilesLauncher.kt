/*
 * Moves media files between album folders on an IO coroutine and shows progress on the UI thread.
 * moveFiles filters the shared file list, renames each file into the target album folder and
 * rescans it. When the media store gives it a new id, it deletes the old record and posts refresh
 * events. MoveFilesLauncher.resumeStage moves each photo from its album folder into the folder
 * that holds item.path and adds a PrivacyMediaStore record. Both loops check the shared cancelled
 * flag before each file. Both close their dialogs and run the completion callback once the loop
 * ends, also after a cancel.
 */
package app.album.move

import android.app.AlertDialog
import android.app.Dialog
import android.media.MediaScannerConnection
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.album.api.MediaFile
import app.event.LiveEventPoster
import log.Logger
import toast.ToastUtils2
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref
import android.content.Context
import app.album.api.Photo
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog

// 在后台移动文件, 在主线程更新进度
suspend fun moveFiles(
    gridItem: GridItem,
    fileList: Ref.ObjectRef<List<MediaFile>>,
    selectedItems: List<MediaFile>,
    activity: AppCompatActivity,
    cancelled: Ref.BooleanRef,
    dialog: Dialog,
    textView: Ref.ObjectRef<TextView?>,
    progressBar: Ref.ObjectRef<ProgressBar?>,
    dialogBuilder: AlertDialog,
    dialog2: Dialog,
    callBack: () -> Unit,
) {
    // All file work runs on Dispatchers.IO; views are only touched through activity.runOnUiThread.
    withContext(Dispatchers.IO) {
        val albumId = gridItem.albumId
        Environment.getExternalStoragePublicDirectory("/").absolutePath
        // The value is used as the destination folder path; an unknown album falls back to "" and
        // triggers the early exit below.
        val albumName = MyApplication.app.albumNames[albumId] ?: ""
        // With no known folder for the album, nothing moves, and the dialogs close with callBack.
        if (albumName == "") {
            ToastUtils2.show("相册路径不存在,这是一个bug 请联系开发者")
            activity.runOnUiThread {
                dismissAll(dialogBuilder, dialog2, callBack)
            }
            return@withContext
        }

        // Drops files whose addTime equals the target albumId and stores the result back in the
        // shared ref, so its size becomes the progress total.
        fileList.element = fileList.element.filter(NotTargetIdFilter(albumId))
        // Keyed by id, which the loop matches against photo.id. The value is the folder
        // found via addTime, or empty if none.
        val map = HashMap<Long, String>()
        selectedItems.forEach { media ->
            map[media.id] = MyApplication.app.albumNames[media.addTime]?:""
        }
        // count rises for each file that gets past the name lookup, whether or not renameTo
        // returned true.
        var count = 0
        for (media in fileList.element) {
            try {
                // The cancel flag is read before each file; breaking out still reaches the
                // dismissAll call after the loop.
                if (cancelled.element) break
                val id = media.id
                var name = ""
                // The name comes from the app's photo cache matched by id; files not in the cache
                // are skipped and not counted.
                val photo = MyApplication.app.photos.find { it.id == media.id }
                if(photo != null) name = photo.name
                if (name == "") continue

                val movePath = "${map[media.id]}/" + name
                // 移动
                val oldFile = File(movePath)
                // The result of renameTo is ignored, so the scan below runs either way.
                oldFile.renameTo(File("$albumName/$name"))
                // 重新添加扫描文件,解析出新的Uri
                MediaScannerConnection.scanFile(dialog.context, arrayOf("$albumName/" + name), null) { _, uri2 ->
                    if (uri2 != null) {
                        // 删除
                        val id2 = uri2.lastPathSegment?.toLong()
                        // This runs later in the scan callback, outside the try. If the scanned id
                        // differs from the old one or cannot be read, it removes the old media row
                        // and cache entry and posts 1 on both event channels.
                        if (id2 == null || id2 != id) {
                            AlbumHelper.deleteMediaById(dialog.context, id)
                            MyApplication.app.removePhotoById(id)
                            LiveEventPoster.postSecondChannel(1)
                            LiveEventPoster.postFirstChannel(1)
                        }

                        val lastPathSegment = uri2.lastPathSegment
                        if (lastPathSegment != null) {
                            // The new id segment is queued for MediaSyncManager whether or not the
                            // id changed.
                            MediaSyncManager.pendingQueue
                                .offer(lastPathSegment)
                        }
                    }
                }
                // Progress advances right after the scan is requested, without waiting for the
                // scan to finish.
                count += 1
                // Example: the third of eight files shows "3/8" with the bar at 37.
                activity.runOnUiThread {
                    updateProgress(count, fileList.element.size, textView, progressBar)
                }
            } catch (e: Exception) {
                // A failing file is logged with the count so far, and the loop goes on to the next
                // file.
                Logger.tag("moveFile").error(e, "移动文件失败, 当前 $count ")
            }
        }
        activity.runOnUiThread {
            dismissAll(dialogBuilder, dialog2, callBack)
        }
    }
}

private fun updateProgress(count: Int, size: Int, textView: Ref.ObjectRef<TextView?>, progressBar: Ref.ObjectRef<ProgressBar?>) {
    // Integer truncation: 1 of 3 gives 33, and the bar reaches 100 only when count equals size.
    val current: Int = (count / size.toFloat() * 100).toInt()
    println("当前count $count $size")
    textView.element?.setText("$count/$size")
    progressBar.element?.setProgress(current)
}

/**
 * Both dialogs close before callBack runs.
 */
private fun dismissAll(dialogBuilder: AlertDialog, dialog2: Dialog, callBack: () -> Unit) {
    dialogBuilder.dismiss()
    dialog2.dismiss()
    callBack()
}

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
    suspend fun resumeStage() {

        withContext(Dispatchers.IO) {
            // The entity name is appended straight onto this parent path when building the
            // destination.
            val targetPath = FilePathUtils.getParentPath(item.path)
            var completed = 0
            for (entity in list) {
                if (cancelled.element) break

                val srcFile = File("${targetPath}${entity.name}")
                val albumName = MyApplication.app.albumNames[entity.albumId]
                val fullPath = "$albumName/${entity.name}"
                val file = File(fullPath)
                // Moves the file out of its album folder into the target folder; on failure the
                // entity is skipped with no record and no progress step.
                if (!file.renameTo(srcFile)) continue

                val filePath = srcFile.absolutePath
                val parentPath = FilePathUtils.getParentPath(item.path)
                // The folder name of item.path's parent becomes the album name stored in the new
                // record.
                val parent = FilePathUtils.getFileName(parentPath)
                // Same privacy rule as AddItemToAlbum: a dateToken above zero marks the record
                // private.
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
                // The record is added only after the rename has succeeded.
                PrivacyMediaStore.addMedia(entity2)
                // completed counts successful moves only, so skipped files leave the bar below
                // 100.
                completed++
                (context as AppCompatActivity).runOnUiThread { updateProgress(completed, list, view, bar) }
            }
            (context as AppCompatActivity).runOnUiThread { finish(dialog, onDone, callback) }
        }
    }

    // ============ private helpers ============

    private fun updateProgress(current: Int, list: List<Photo>, progressText: TextView?, progressBar: ProgressBar) {
        // Example: 2 of 5 gives 40.
        val progress = (current.toFloat() / list.size * 100).toInt()
        progressText?.text = "$current/${list.size}"
        progressBar.progress = progress
    }

    /**
     * Order: the progress dialog closes, then onDone runs, then the MaterialDialog is dismissed.
     */
    private fun finish(dialog: AlertDialog, onDone: () -> Unit, dialogCallback: MaterialDialog) {
        dialog.dismiss()
        onDone()
        dialogCallback.dismiss()
    }
}
