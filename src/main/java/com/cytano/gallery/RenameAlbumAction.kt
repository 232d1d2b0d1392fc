package com.cytano.gallery

import app.album.api.MediaFile
import app.album.move.AlbumHelper

class RenameAlbumAction(
    private val activity: MainActivity,
    private val photos: List<MediaFile>
) : () -> Unit {
    override fun invoke() {
        // Opens the album rename dialog; no refresh runs once it completes.
        AlbumHelper.showMoveToAlbumDialog(
            activity,
            photos,
            EmptyRenameCallback
        )
    }
}
