/*
 * Tests a Photo: true exactly when its id equals the stored photoId.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class PhotoIdPredicate(private val photoId: Long) : Function1<Photo, Boolean> {
    override fun invoke(photo: Photo): Boolean = photo.id == photoId
}
