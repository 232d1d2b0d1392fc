/*
 * Keeps a photo only when the string form of its id is in the set.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

class ContainedIdFilter(
    private val ids: Set<String>,
) : Function1<Photo, Boolean> {

    override fun invoke(photo: Photo): Boolean {
        // The ids are compared as text, so the set must hold each id in its toString form.
        return ids.contains(photo.id.toString())
    }
}
