package app.album.move

import android.app.Activity
import android.content.Context
import app.album.api.MediaFile
import app.album.api.Photo

/** The album menu's "Move to": the album's media go through the move dialog. */
fun showPhotosDialog(context: Context, photos: List<MediaFile>, onDone: () -> Unit) =
    AlbumHelper.showMovePhotosDialog(context as Activity, photos, onDone)

/** The album menu's "Clean up": the album's media go through the delete dialog (recycle bin or delete). */
fun showMediaFilesDialog(context: Context, photos: List<Photo>, onDone: () -> Unit) =
    AlbumHelper.showDeleteDialog(context as Activity, photos.map { it.uri }, onDone)
