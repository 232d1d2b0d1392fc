/*
 * Shares the given photos as a batch of URIs through ShareHelper, with one MIME type for all of
 * them.
 */
package com.cytano.gallery

import app.file.FilePathUtils
import app.album.api.Photo
import share.ShareHelper

internal class ShareSelectedCoroutine(private val photos: List<Photo>, private val activity: MainActivity) {
    fun share() {
        // The list must not be empty, and the first photo's type stands for every photo.
        val mimeType = FilePathUtils.getMimeType(photos[0].name)
        val uris = photos.map(UriMapper)
        ShareHelper.share(uris, mimeType, activity)
    }
}
