/*
 * Predicate that accepts a photo whose albumId equals the single id given at construction.
 */
package com.cytano.gallery

import app.album.api.Photo

internal class IdMatcher(private val id: Long) : (Photo) -> Boolean {
    override fun invoke(p1: Photo): Boolean = matchesId(p1)

    private fun matchesId(photo: Photo): Boolean = id == photo.albumId
}
