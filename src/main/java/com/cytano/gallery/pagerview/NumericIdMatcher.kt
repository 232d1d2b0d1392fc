/*
 * Matches a Photo when its id equals the String id parsed to Long.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class NumericIdMatcher(
    private val id: String
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id.toLong()
    }
}
