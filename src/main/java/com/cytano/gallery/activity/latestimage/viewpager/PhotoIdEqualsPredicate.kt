/*
 * Matches the library photo whose id equals the item's photoId; showDetail filters with it.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import app.album.api.Photo
import base.PhotoItem

class PhotoIdEqualsPredicate(
    private val photo: PhotoItem
) : (Photo) -> Boolean {

    override fun invoke(photoRecord: Photo): Boolean {
        return photoRecord.id == photo.photoId()
    }
}
