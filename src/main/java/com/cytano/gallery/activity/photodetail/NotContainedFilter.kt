/*
 * Keeps a photo only when its album id is not in the set, so an empty set keeps every photo.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

class NotContainedFilter(
    private val ids: Set<Long>,
) : Function1<Photo, Boolean> {

    override fun invoke(photo: Photo): Boolean {
        return !ids.contains(photo.albumId)
    }
}
