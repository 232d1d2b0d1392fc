/*
 * Returns the album's albumId as a Long, for use as a selector over albums.
 */
package com.cytano.gallery

import app.album.api.Album

internal object TimeExtractor : (Album) -> Long {
    override fun invoke(p1: Album): Long = getTakenTime(p1)

    private fun getTakenTime(album: Album): Long = album.albumId
}
