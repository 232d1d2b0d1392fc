/*
 * Shares the URIs of all the photos through the share helper. One MIME type, taken from the first
 * photo's name, is used for the whole batch, so mixed file types are sent under the first one's
 * type.
 */
package com.cytano.gallery.activity.photodetail

import app.file.FilePathUtils
import kotlinx.coroutines.CoroutineScope
import app.album.api.Photo
import share.ShareHelper

class ShareSelectedPhotosCoroutine(
    private val photos: List<Photo>,
    private val activity: PhotoListActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ShareHelper.share(photos.map { it.uri }, mimeOf(), activity)
    }

    private fun mimeOf(): String {
        // The list must not be empty, because indexing element 0 of an empty list throws.
        val first = photos[0]
        return FilePathUtils.getMimeType(first.name)
    }
}
