/*
 * Maps an album entry to its size as a Long.
 */
package com.cytano.gallery.activity.photodetail

import app.config.AlbumEntry

internal object SizeMapper : Function1<AlbumEntry, Long> {
    override fun invoke(albumEntry: AlbumEntry): Long {
        return albumEntry.size
    }
}
