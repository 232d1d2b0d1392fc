/*
 * Keeps a photo when its name, lowercased in the default locale, contains the keyword. The keyword
 * itself is not lowercased, so it must be lowercase to match.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo
import java.util.Locale

class TitleContainsFilter(
    private val keyword: String,
) : Function1<Photo, Boolean> {

    override fun invoke(photo: Photo): Boolean {
        return photo.name.lowercase(Locale.getDefault()).contains(keyword)
    }
}
