/*
 * Passes a media file only when its id is above zero; zero and negatives fail.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile

internal object PositiveDurationCheck : Function1<MediaFile, Boolean> {
    override fun invoke(mediaFile: MediaFile): Boolean {
        return mediaFile.id > 0
    }
}
