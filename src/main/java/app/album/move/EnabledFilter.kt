/*
 * Accepts a photo only when its mediaType, read as an Int, equals 1.
 */
package app.album.move

import app.album.api.Photo

private object EnabledFilter : (Photo) -> Boolean {
    override fun invoke(photo: Photo): Boolean {
        return photo.mediaType.toInt() == 1;
    }
}
