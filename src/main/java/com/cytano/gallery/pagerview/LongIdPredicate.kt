/*
 * Checks a Photo's id for equality with one fixed Long id.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class LongIdPredicate(
    private val id: Long
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id
    }
}
