/*
 * Maps each photo to its uri property, unchanged.
 */
package com.cytano.gallery.pagerview

import android.net.Uri
import app.album.api.Photo

object UriMapper : (Photo) -> Uri {
    fun getUri(photo: Photo): Uri = photo.uri
    override fun invoke(photo: Photo): Uri = getUri(photo)
}
