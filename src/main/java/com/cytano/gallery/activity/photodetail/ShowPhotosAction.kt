/*
 * Wraps each photo in a media file and opens the move-photos dialog for them. Its callback ends
 * loading, selects any pending photo, and then re-enables refresh.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import app.album.move.AlbumHelper.showMovePhotosDialog
import app.album.api.Photo

class ShowPhotosAction(
    private val activity: PhotoListActivity,
    private val photos: List<Photo>,
) : Function0<Unit> {

    override fun invoke() {
        showMovePhotosDialog(activity, photos.map(::MediaFile)) {
            activity.setLoading(false)
            pendingSelection(activity)?.let { pendingId ->
                activity.selectPhoto(activity.photoById(pendingId))
            }
            activity.setRefreshEnabled(true)
        }
    }
}
