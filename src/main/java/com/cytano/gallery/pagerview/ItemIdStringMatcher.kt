/*
 * Matches Photo ids against the String id parsed on each call; non-numeric text throws.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class ItemIdStringMatcher(
    private val id: String
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id.toLong()
    }
}
