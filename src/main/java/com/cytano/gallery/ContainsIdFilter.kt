/*
 * Predicate that accepts a photo when its albumId is one of the given ids.
 */
package com.cytano.gallery

import app.album.api.Photo

internal class ContainsIdFilter(private val list: List<Long>) : (Photo) -> Boolean {
    override fun invoke(p1: Photo): Boolean = isInList(p1)

    private fun isInList(photo: Photo): Boolean = photo.albumId in list
}
