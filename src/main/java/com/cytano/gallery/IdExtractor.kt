/*
 * Maps an album to its albumId, so it can be passed straight to map.
 */
package com.cytano.gallery

import app.album.api.Album

internal object IdExtractor : (Album) -> Long {
    override fun invoke(p1: Album): Long = getItemId(p1)

    private fun getItemId(album: Album): Long = album.albumId
}
