package com.cytano.gallery

import app.album.api.Photo

object ShareUtils {
    /** Sends the photos to the system share sheet (ShareSelectedCoroutine: mime of the first name). */
    fun sharePhotos(photos: List<Photo>, activity: MainActivity) = ShareSelectedCoroutine(photos, activity).share()
}
