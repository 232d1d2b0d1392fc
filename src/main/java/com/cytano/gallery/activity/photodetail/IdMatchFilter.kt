/*
 * Keeps a photo only when its album id equals the given id.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

class IdMatchFilter(
    private val id: Long,
) : Function1<Photo, Boolean> {

    override fun invoke(photo: Photo): Boolean {
        return photo.albumId == id
    }
}
