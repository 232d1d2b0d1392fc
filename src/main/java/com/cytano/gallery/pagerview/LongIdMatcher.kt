/*
 * Predicate that is true only for photos whose id equals the id given at construction.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class LongIdMatcher(private val id: Long) : (Photo) -> Boolean {
    fun matchesId(photo: Photo): Boolean = photo.id == id
    override fun invoke(photo: Photo): Boolean = matchesId(photo)
}
