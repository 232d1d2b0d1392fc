/*
 * Extension that asks AlbumHelper to delete a copy of the given list, with SaveAndRefreshAction as
 * the callback.
 */
package com.cytano.gallery

import app.album.api.MediaFile
import app.album.move.AlbumHelper

fun MainActivity.loadPhotosCoroutine(photos: ArrayList<MediaFile>, activity: MainActivity) {
    AlbumHelper.deletePhotos(
        this,
        photos.toList(),
        SaveAndRefreshAction(activity, photos)
    )
}
