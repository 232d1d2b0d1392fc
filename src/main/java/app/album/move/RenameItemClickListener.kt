/*
 * Handles a pick from a list dialog for one photo. Choice 0 moves the file from its current album
 * folder into gridItem.path and rescans it. Choice 1 hands copying to AlbumHelper. Both dialogs
 * then close, and also for any other index. A failed rename closes them early and returns. When
 * the scan reports back, onScanCompleted either updates the cached photo's albumId or replaces the
 * old media row, depending on whether the id changed.
 */
package app.album.move

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import app.album.api.Photo
import com.cytano.gallery.MyApplication
import java.io.File

class RenameItemClickListener(private val gridItem: GridItem, private val photo: Photo, private val dialog: Dialog, private val context: Context, private val inputDialog: Dialog, private val updateItem: (Long, Long, String) -> Unit, private val onDone: () -> Unit) : (Dialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog2: Dialog, which: Int, text: CharSequence) {
        onItemClick(dialog2, which, text)
    }

    fun onItemClick(dialog2: Dialog, which: Int, text: CharSequence) {
        when (which) {
            0 -> {
                val albumId = gridItem.albumId
                val dataFullpath = gridItem.path

                val albums = MyApplication.app.albumNames
                // The source folder comes from the photo's current albumId.
                val originDir = albums[photo.albumId]

                val oldFile = File("$originDir/${photo.name}")
                // The destination is gridItem.path itself, not its parent as in MoveFilesLauncher.
                val newFile = File("$dataFullpath/" + photo.name)
                // A failed rename closes both dialogs and no rescan runs.
                val success = oldFile.renameTo(newFile)
                if (!success) {
                    dialog.dismiss()
                    inputDialog.dismiss()
                    return
                }
                // 重新添加扫描文件,解析出新的Uri
                MediaScannerConnection.scanFile(dialog.context, arrayOf(dataFullpath+"/" + photo.name), null) { path2, uri ->
                    onScanCompleted(photo, dialog, updateItem, dataFullpath, onDone, albumId, path2, uri)
                }

            }
            1 -> {
                AlbumHelper.copyPhotoToAlbumStatic(
                    dialog,
                    gridItem,
                    photo.id,
                    photo.uri.toString(),
                    context as Activity
                )
            }
        }
        // Runs for every which value once the branch has finished or started its scan.
        dialog.dismiss()
        inputDialog.dismiss()
    }

    private fun onScanCompleted(photo: Photo, dialog: Dialog, updateItem: (Long, Long, String) -> Unit, dataFullpath: String, callBack: () -> Unit, albumId: Long, path: String?, uri2: Uri?) {
        // 解析出了不同的id 则删除老的id
        if (uri2 != null) {
            // A null uri does nothing and skips callBack. A missing segment gives 0, which goes to
            // the else branch unless photo.id is 0.
            val id2 = uri2.lastPathSegment?.toLong() ?: 0L
            // Same id: only the cached photo's albumId changes, and callBack runs only if the
            // photo is in the cache.
            if (id2 == photo.id) {
                val item = MyApplication.app.photos.find { it.id == photo.id }
                if (item != null) {
                    item.albumId = albumId
                    callBack()
                }
            } else {
                // 删除
                dialog.context.contentResolver.delete(
                    MediaStore.Files.getContentUri("external"), MediaStore.Images.Media._ID + "  = (" + photo.id + ")", null)
                // updateItem gets the old id, new id and new path before callBack runs and before
                // the cached photo is removed.
                updateItem(photo.id, id2, "$dataFullpath/" + photo.name)
                callBack()
                MyApplication.app.removePhotoById(photo.id)
            }
        }
    }


}
