/*
 * Predicate keeping media files whose addTime differs from the given id.
 */
package app.album.move

import app.album.api.MediaFile

class NotSameIdFilter(private val id: Long) : (MediaFile) -> Boolean {
    override fun invoke(f: MediaFile) = isDifferentId(f)

    fun isDifferentId(f: MediaFile): Boolean = f.addTime != id
}
