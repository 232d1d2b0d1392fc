/*
 * Predicate that is true when a photo's albumId is in the given list, which is scanned on each
 * call.
 */
package com.cytano.gallery

import app.album.api.Photo

class InListFilter(private val list: List<Long>) {
    fun isInList(photo: Photo): Boolean = list.contains(photo.albumId)
}
