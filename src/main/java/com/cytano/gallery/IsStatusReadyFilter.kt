/*
 * Predicate that is true only when a photo's mediaType byte equals 3.
 */
package com.cytano.gallery

import app.album.api.Photo

object IsStatusReadyFilter {
    fun isStatusReady(photo: Photo): Boolean =
        photo.mediaType == 3.toByte()
}
