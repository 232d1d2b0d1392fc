/*
 * Turns a selected Photo into a MediaFile through toPhotoInfo, so it can be passed to map.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.album.api.Photo
import app.album.move.toPhotoInfo

internal object SelectedItemConverter : (Photo) -> MediaFile {
    override fun invoke(p1: Photo): MediaFile = toSelectedItem(p1)

    private fun toSelectedItem(photo: Photo): MediaFile = photo.toPhotoInfo()
}
