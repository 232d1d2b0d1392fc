/*
 * Keeps a photo only when its id, turned into a string, is in the set.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

class RetainedIdFilter(
    private val ids: Set<String>,
) : Function1<Photo, Boolean> {

    override fun invoke(photo: Photo): Boolean {
        return ids.contains(photo.id.toString())
    }
}
