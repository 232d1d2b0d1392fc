/*
 * Maps an album to its albumId, shaped for use as a function reference.
 */
package com.cytano.gallery

import app.album.api.Album

object ToLongIdMapper {
    fun toLongId(album: Album): Long = album.albumId
}
