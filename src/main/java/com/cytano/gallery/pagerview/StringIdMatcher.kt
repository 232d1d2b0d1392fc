/*
 * Matches photos by an id given as text; non-numeric text throws NumberFormatException on each
 * call.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class StringIdMatcher(private val id: String) : (Photo) -> Boolean {
    fun matchesId(photo: Photo): Boolean = photo.id == id.toLong()
    override fun invoke(photo: Photo): Boolean = matchesId(photo)
}
