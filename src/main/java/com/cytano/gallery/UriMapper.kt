/*
 * Maps a photo to its uri, which ShareSelectedCoroutine uses to build the share list.
 */
package com.cytano.gallery

import android.net.Uri
import app.album.api.Photo

internal object UriMapper : (Photo) -> Uri {
    override fun invoke(p1: Photo): Uri = getUri(p1)

    private fun getUri(photo: Photo): Uri = photo.uri
}
