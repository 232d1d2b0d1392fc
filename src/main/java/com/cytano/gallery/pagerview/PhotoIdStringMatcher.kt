/*
 * Matches a Photo whose id equals idString parsed as a Long.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

class PhotoIdStringMatcher(private val idString: String) : Function1<Photo, Boolean> {
    override fun invoke(photo: Photo): Boolean {
        // The string is parsed again on each call, and non-numeric text throws
        // NumberFormatException.
        return photo.id == idString.toLong()
    }
}
