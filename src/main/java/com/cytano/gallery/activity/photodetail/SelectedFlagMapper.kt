/*
 * Maps a media file to its isFlagged value.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile

internal object SelectedFlagMapper : Function1<MediaFile, Boolean> {
    override fun invoke(mediaFile: MediaFile): Boolean {
        return mediaFile.isFlagged
    }
}
