/*
 * Predicate that keeps a photo when its albumId is among the selected album ids.
 */
package com.cytano.gallery

import app.album.api.Photo

internal class SelectionFilter(private val list: List<Long>) : (Photo) -> Boolean {
    override fun invoke(p1: Photo): Boolean = isInSelection(p1)

    private fun isInSelection(photo: Photo): Boolean = photo.albumId in list
}
