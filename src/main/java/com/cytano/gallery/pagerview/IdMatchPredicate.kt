/*
 * Tests each Photo against one Long id and returns true only on exact equality.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class IdMatchPredicate(
    private val id: Long
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id
    }
}
