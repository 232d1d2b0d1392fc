/*
 * Maps a photo to its id written as decimal text, such as "7".
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

object PhotoIdStringMapper : (Photo) -> String {
    fun getIdString(photo: Photo): String = photo.id.toString()
    override fun invoke(photo: Photo): String = getIdString(photo)
}
