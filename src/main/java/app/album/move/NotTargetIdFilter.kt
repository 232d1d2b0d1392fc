/*
 * Keeps media whose addTime differs from targetId; moveFiles uses it to drop target-album entries.
 */
package app.album.move

import app.album.api.MediaFile

class NotTargetIdFilter(private val targetId: Long) : (MediaFile) -> Boolean {
    override fun invoke(item: MediaFile) = isOtherItem(item)

    private fun isOtherItem(item: MediaFile) = item.addTime != targetId
}
