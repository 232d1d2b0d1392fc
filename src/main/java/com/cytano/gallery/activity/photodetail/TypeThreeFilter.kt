/*
 * Keeps a photo only when its media type, read as an Int, equals 3.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

internal object TypeThreeFilter : Function1<Photo, Boolean> {
    override fun invoke(photo: Photo): Boolean {
        return photo.mediaType.toInt() == 3
    }
}
