/*
 * Predicate that is true when a photo's albumId matches the id given at construction.
 */
package com.cytano.gallery

import app.album.api.Photo

class IdMatchFilter(private val id: Long) {
    fun matchesId(photo: Photo): Boolean = id == photo.albumId
}
