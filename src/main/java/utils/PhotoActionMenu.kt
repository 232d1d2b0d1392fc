package utils

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import app.album.api.Photo
import app.album.move.AlbumHelper
import app.album.move.ExternalAppLauncher
import app.config.AppConfig
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import java.io.FileNotFoundException

/** The history pager's photo actions: confirm prompts, deleting from storage, opening in another app. */
object PhotoActionMenu {
    fun fileName(path: String): String = FilePathUtils.getLastSegment(path)

    fun storagePermissions(): Array<String> = AppConfig.mediaPermissions

    fun deletePhotos(activity: Activity, message: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }.show()
    }

    /** Moves the photos to the system recycle bin, drops them from the library, then runs after. */
    fun delete(activity: Activity, photos: List<Photo>, after: () -> Unit) {
        AlbumHelper.deletePhotosFromStorage(activity, true, photos.map { it.uri }) {
            photos.forEach { MyApplication.app.removePhoto(it) }
            after()
        }
    }

    /** The file path behind a media Uri; a Uri with no file row throws. */
    @Throws(FileNotFoundException::class)
    fun realPath(activity: Activity, uri: Uri): String {
        activity.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        throw FileNotFoundException(uri.toString())
    }

    /** Hands the photo to an outside app (an editor for images); the type comes from the file path, else the name. */
    fun openPhoto(activity: Activity, photo: Photo, path: String = "") {
        ExternalAppLauncher.openFile(activity, photo.uri, FilePathUtils.getMimeType(path.ifEmpty { photo.name })) {}
    }
}

/** The detail button's prompt: confirming deletes the photo for good (the confirm action does it). */
object PhotoDetailDialog {
    fun show(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity).setTitle(R.string.delete_photo)
            .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null).show()
    }
}
