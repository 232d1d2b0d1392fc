/*
 * Keeps photos whose id, written as text, is in the set; id 42 matches "42" but not "042".
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class IdSetFilter(private val ids: Set<String>) : (Photo) -> Boolean {
    fun containsId(photo: Photo): Boolean = ids.contains(photo.id.toString())
    override fun invoke(photo: Photo): Boolean = containsId(photo)
}
