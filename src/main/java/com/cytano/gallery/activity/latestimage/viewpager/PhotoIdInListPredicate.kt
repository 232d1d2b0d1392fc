/*
 * Matches a photo whose id appears in ids; each test scans the list linearly.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import app.album.api.Photo

class PhotoIdInListPredicate(
    private val ids: List<Long>
) : (Photo) -> Boolean {
    override fun invoke(photo: Photo): Boolean {
        return ids.contains(photo.id)
    }
}
