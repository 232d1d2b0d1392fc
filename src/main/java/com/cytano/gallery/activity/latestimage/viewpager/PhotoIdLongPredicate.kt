/*
 * Matches a photo by exact numeric id; deleteCurrent selects photos to share with it.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import app.album.api.Photo

class PhotoIdLongPredicate(private val id: Long) : (Photo) -> Boolean {
    override fun invoke(item: Photo): Boolean {
        return item.id == id
    }
}
