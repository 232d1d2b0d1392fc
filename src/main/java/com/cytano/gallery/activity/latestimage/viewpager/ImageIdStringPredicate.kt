/*
 * Matches photos whose id equals imageId parsed as a Long; non-numeric imageId throws.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import app.album.api.Photo

class ImageIdStringPredicate(private val imageId: String) : (Photo) -> Boolean {
    override fun invoke(item: Photo): Boolean {
        return item.id == imageId.toLong()
    }
}
