/*
 * Accepts Photos whose id is in the list; an empty list accepts none.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class ItemListPredicate(
    private val ids: List<Long>
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return ids.contains(item.id)
    }
}
