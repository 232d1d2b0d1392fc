/*
 * Predicate that is true when a photo's id, turned into a string, is in the given set.
 */
package com.cytano.gallery

import app.album.api.Photo

class IsIdSelectedFilter(private val set: Set<String>) {
    fun isIdSelected(photo: Photo): Boolean = set.contains(photo.id.toString())
}
