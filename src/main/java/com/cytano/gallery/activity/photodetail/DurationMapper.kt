package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile

/**
 * Maps a media file to its id.
 */
internal object DurationMapper : Function1<MediaFile, Long> {
    override fun invoke(mediaFile: MediaFile): Long {
        return mediaFile.id
    }
}
