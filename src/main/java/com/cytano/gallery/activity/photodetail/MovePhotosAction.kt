/*
 * Wraps each photo in a media file and opens the copy-photos dialog for them. The callback handed
 * to the dialog ends the loading state, selects any pending photo, then re-enables refresh, in
 * that order.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import app.album.move.AlbumHelper.showCopyPhotosDialog
import app.album.api.Photo

class MovePhotosAction(
    private val activity: PhotoListActivity,
    private val photos: List<Photo>,
) : Function0<Unit> {

    override fun invoke() {
        showCopyPhotosDialog(activity, photos.map(::MediaFile)) {
            activity.setLoading(false)
            pendingSelection(activity)?.let { pendingId ->
                activity.selectPhoto(activity.photoById(pendingId))
            }
            activity.setRefreshEnabled(true)
        }
    }
}
