/*
 * Returns a media file's addTime as the Long key for that item.
 */
package app.album.move

import app.album.api.MediaFile

object ItemIdMapper : (MediaFile) -> Long {
    override fun invoke(item: MediaFile) = getItemId(item)

    private fun getItemId(item: MediaFile) = item.addTime
}
