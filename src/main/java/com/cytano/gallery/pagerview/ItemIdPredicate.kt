/*
 * Returns true for a Photo whose id equals the Long passed in.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class ItemIdPredicate(
    private val id: Long
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id
    }
}
