package app.album.move

import app.album.api.MediaFile

class NotSameIdFilter(private val id: Long) {
    /**
     * True for files whose id differs from the given one.
     */
    fun isDifferentId(f: MediaFile): Boolean = f.id != id
}
