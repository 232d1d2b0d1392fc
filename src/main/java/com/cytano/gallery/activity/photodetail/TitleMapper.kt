/*
 * Maps a photo to its date string rather than its name.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo

internal object TitleMapper : Function1<Photo, String?> {
    override fun invoke(photo: Photo): String {
        return photo.dateStr
    }
}
