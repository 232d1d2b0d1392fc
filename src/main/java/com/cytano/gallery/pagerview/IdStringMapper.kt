/*
 * Maps a photo to its id as text, for example 42 to "42".
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

object IdStringMapper : (Photo) -> String {
    fun getIdString(photo: Photo): String = photo.id.toString()
    override fun invoke(photo: Photo): String = getIdString(photo)
}
