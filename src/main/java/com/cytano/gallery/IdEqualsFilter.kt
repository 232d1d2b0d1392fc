/*
 * Predicate that is true when a photo's albumId equals the id given at construction.
 */
package com.cytano.gallery

import app.album.api.Photo

class IdEqualsFilter(private val id: Long) {
    fun matchesId(photo: Photo): Boolean = id == photo.albumId
}
