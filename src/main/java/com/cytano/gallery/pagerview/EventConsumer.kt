/*
 * A shared callback that accepts a media item and does nothing with it.
 */
package com.cytano.gallery.pagerview

import media.MediaItem

object EventConsumer : (MediaItem) -> Unit {
    // Intentionally ignores the item.
    fun consume(item: MediaItem) {}
    override fun invoke(item: MediaItem) = consume(item)
}
