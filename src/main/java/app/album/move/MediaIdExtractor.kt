/*
 * Maps a Photo to its albumId, for use as a key selector.
 */
package app.album.move

import app.album.api.Photo

internal object MediaIdExtractor : Function1<Photo, Long> {
    override fun invoke(p: Photo): Long {
        return p.albumId
    }
}
