/*
 * Opens AlbumHelper's move-photos dialog for the given photos, with ApplyFlagsOnlyAction as the
 * callback, which posts 1 on both channels.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.album.move.AlbumHelper

class ShowDeleteDialogAction(private val activity: MainActivity, private val photos: List<MediaFile>) :
    () -> Unit {
    override fun invoke() {
        AlbumHelper.showMovePhotosDialog(
            activity,
            photos,
            ApplyFlagsOnlyAction
        )
    }
}
