/*
 * Matches a Photo whose id equals the fixed Long given at construction.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal class IdEqualsPredicate(
    private val id: Long
) : (Photo) -> Boolean {

    override fun invoke(photo: Photo): Boolean {
        return photo.id == id
    }
}
