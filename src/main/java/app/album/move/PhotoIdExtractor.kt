/*
 * Function that maps a Photo to its `id`.
 */
package app.album.move

import app.album.api.Photo

object PhotoIdExtractor : Function1<Photo, Long> {
    override fun invoke(photo: Photo): Long {
        return photo.id
    }
}
