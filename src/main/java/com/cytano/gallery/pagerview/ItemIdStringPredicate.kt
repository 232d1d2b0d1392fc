/*
 * Compares each Photo id to the String id converted with toLong on every call, throwing on bad
 * text.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class ItemIdStringPredicate(
    private val id: String
) : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.id == id.toLong()
    }
}
