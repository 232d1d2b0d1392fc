/*
 * Converts a Photo into a MediaFile through the toPhotoInfo extension, so it can be passed
 * directly to map.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.album.api.Photo
import app.album.move.toPhotoInfo

internal object ItemMapper : (Photo) -> MediaFile {
    override fun invoke(p1: Photo): MediaFile = mapItem(p1)

    private fun mapItem(photo: Photo): MediaFile = photo.toPhotoInfo()
}
