/*
 * Predicate on Photo that is true only when photo.id equals photoId.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class PhotoIdFilter(private val photoId: Long) : Function1<Photo, Boolean> {
    override fun invoke(photo: Photo): Boolean {
        return photo.id == photoId
    }
}
