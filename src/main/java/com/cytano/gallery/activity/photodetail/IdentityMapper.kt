/*
 * Returns the given photo unchanged, as a one-argument function.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

internal object IdentityMapper : Function1<Photo, Photo> {
    override fun invoke(photo: Photo): Photo = photo
}
