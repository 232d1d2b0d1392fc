/*
 * Offers two ways to add one album photo to a folder under the public DCIM directory, named by the
 * value `dirName` holds when an option is picked. Invoking the class as a dialog callback opens a
 * second list dialog. Picking option 0 moves the photo's file into that folder and has the media
 * scanner index it. Picking option 1 hands the export to `AlbumHelper`. Either choice closes both
 * dialogs, and only option 0 calls `onAdded`.
 */
package app.album.move

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import app.album.api.Photo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import kotlin.jvm.internal.Ref
import java.io.File

class AddPhotosDialog(
    private val context: Context,
    private val dirName: Ref.ObjectRef<String?>,
    private val photo: Photo,
    private val outer: MaterialDialog,
    private val onAdded: () -> Unit,
    private val onClosed: () -> Unit) : Function1<MaterialDialog, Unit> {

    /**
     * The `it` argument is ignored, and the new dialog is built from `context`.
     */
    override fun invoke(it: MaterialDialog) {
        val dialog = MaterialDialog(context)
        dialog.title(R.string.adding_photos)
        // `which` is the position of the tapped row in the string array. Rows other than 0 and 1
        // only close the dialogs and call `onClosed`.
        dialog.listItems(R.array.how_to_add_photos_array) { _, which, _ ->
            when (which) {
                0 -> {
                    val pictureDir =
                        Environment.DIRECTORY_DCIM + "/" + dirName.element
                    val localDir = Environment.getExternalStoragePublicDirectory(pictureDir)
                    val dirFile =
                        File(localDir.absolutePath)
                    // `mkdirs` also creates any missing parent folders of DCIM/<dirName>.
                    if (!dirFile.exists()) dirFile.mkdirs()
                    // Looks up the album's local folder in the application-wide map by
                    // `photo.albumId`. The photo file is expected to sit directly in that folder.
                    val localPath: String? = MyApplication.app.albumNames.get(photo.albumId)
                    val photoFile = File("$localPath/${photo.name}")
                    // This moves the file rather than copying it, so the photo leaves its album
                    // folder.
                    photoFile.renameTo(File("${dirFile.absolutePath}/${photo.name}"))
                    // Scanning the new path makes MediaStore index the moved file. The listener
                    // below receives the resulting content uri.
                    MediaScannerConnection.scanFile(
                        dialog.context, arrayOf("${dirFile.absolutePath}/${photo.name}"),
                        null, onScanCompleted(photo, dialog))
                }

                1 ->
                    AlbumHelper.exportToDcimStatic(
                        dialog, dirName.element, photo.id, photo.uri.toString(), context)
            }
            dialog.dismiss()
            outer.dismiss()
            // Runs after both dismissals, so `onAdded` and then `onClosed` see the dialogs already
            // closed.
            if (which == 0) onAdded()
            onClosed()
        }
        // Binds the dialog to the host's lifecycle. This throws ClassCastException unless
        // `context` is a LifecycleOwner.
        dialog.lifecycleOwner(context as androidx.lifecycle.LifecycleOwner)
        // Cancelling closes both dialogs without calling `onAdded` or `onClosed`.
        dialog.negativeButton(
            click = {
                dialog.dismiss()
                outer.dismiss()
            })
        dialog.show()
    }

    /**
     * Runs when the scan of the moved file finishes.
     */
    private fun onScanCompleted(photo: Photo, dialog: MaterialDialog): MediaScannerConnection.OnScanCompletedListener =
        MediaScannerConnection.OnScanCompletedListener { _, uri ->
            val id = uri?.lastPathSegment?.toLong()
            // A null uri, or one with no last segment, skips both the row deletion and the
            // queueing.
            if (id != null) {
                val newId = uri.lastPathSegment?.toLong()
                // The scanner assigned a new id, so the old MediaStore row is removed
                if (newId == null || newId != photo.id) {
                    // Deletes the MediaStore Files row whose `_id` equals the photo's previous id.
                    dialog.context.contentResolver.delete(
                        android.provider.MediaStore.Files.getContentUri("external"),
                        "_id  = (" + photo.id + ")", null
                    )
                }
                uri.lastPathSegment?.let {
                    // Queues the new id as text in `MediaSyncManager.pendingQueue`.
                    MediaSyncManager.pendingQueue.offer(it)
                }
            }
        }
}
