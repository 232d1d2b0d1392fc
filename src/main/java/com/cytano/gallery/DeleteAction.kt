/*
 * Callback that opens the move-to-privacy-album dialog for a mutable copy of the given photos,
 * passing DeleteRefreshAction as the dialog's callback.
 */
package com.cytano.gallery

import app.album.api.Photo
import app.album.move.AlbumHelper

internal class DeleteAction(private val activity: MainActivity, private val photos: List<Photo>) : () -> Unit {
    override fun invoke() {
        AlbumHelper.showMoveToPrivacyAlbumDialog(activity, photos.toMutableList(), DeleteRefreshAction(activity))
    }
}
