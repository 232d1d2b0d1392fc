/*
 * Matches Photos that share the captured Photo's id, even when they are different objects.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class SameItemPredicate(
    private val item: Photo
) : (Photo) -> Boolean {

    override fun invoke(it: Photo): Boolean {
        return it.id == item.id
    }
}
