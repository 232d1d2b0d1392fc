/*
 * Predicate that is true only for photos whose id equals the given Long id.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class PhotoIdMatcher2(private val id: Long) : (Photo) -> Boolean {
    fun matchesId(photo: Photo): Boolean = photo.id == id
    override fun invoke(photo: Photo): Boolean = matchesId(photo)
}
