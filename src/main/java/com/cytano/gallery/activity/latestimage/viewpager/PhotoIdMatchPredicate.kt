/*
 * Matches the library photo behind a pager item by id; movePhoto refreshes target with it.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import app.album.api.Photo
import base.PhotoItem

class PhotoIdMatchPredicate(private val photo: PhotoItem) : (Photo) -> Boolean {
    override fun invoke(item: Photo): Boolean {
        return item.id == photo.photoId()
    }
}
