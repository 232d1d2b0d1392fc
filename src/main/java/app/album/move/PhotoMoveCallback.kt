/*
 * Handles a pick in a dialog listing target albums for one private photo. Row 0 opens album
 * creation for the photo. Any later row moves the photo's file into that album's folder and
 * replaces its PrivacyMediaStore entry to match.
 */
package app.album.move

import android.content.Context
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File

class PhotoMoveCallback(
    private val dialog: MaterialDialog,
    private val context: Context,
    private val photo: PrivacyPhoto,
    private val onDone: () -> Unit) : Function3<MaterialDialog, Int, GridItem, Unit> {

    override fun invoke(
        materialDialog: MaterialDialog, which: Int, item: GridItem) {
        // Turns off auto-dismiss, so the dialog closes only through the explicit `dismiss` calls
        // below or through the action passed to album creation.
        dialog.noAutoDismiss()
        if (which == 0) {
            AlbumHelper.showCreateAlbumForPhoto(
                context, photo, RemoveAndDismissAction(photo, dialog, onDone)
            )
        }
        if (which > 0) {
            // The new path is the target folder's path followed directly by the photo's name.
            val targetPath = FilePathUtils.getParentPath(item.path) + photo.name
            val fromFile = File(photo.path)
            val targetFile = File(targetPath)
            // An existing target or a failed rename closes the dialog and leaves both the file and
            // the store unchanged.
            if (targetFile.exists() || !fromFile.renameTo(targetFile)) {
                dialog.dismiss()
                return
            }
            // The old entry is removed before the new one is added, so the photo ends up listed
            // only under its new path.
            PrivacyMediaStore.removeMedia(photo.path)
            PrivacyMediaStore.addMedia(
                PrivacyPhoto(
                    photo.name,
                    photo.mediaType,
                    System.currentTimeMillis(),
                    photo.size,
                    photo.dateToken,
                    photo.duration,
                    photo.bitrate,
                    photo.width,
                    photo.height,
                    photo.orientation,
                    targetFile.absolutePath, FilePathUtils.getFileName(FilePathUtils.getParentPath(item.path)), photo.dateToken > 0))
            // `onDone` runs before the dialog closes.
            onDone()
            dialog.dismiss()
        }
    }
}
