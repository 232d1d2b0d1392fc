package com.cytano.gallery.pagerview

import app.album.api.MediaFile

internal object ItemIdMapper : (MediaFile) -> Long {

    /**
     * The key is dateAdded, so files added at the same instant get equal keys.
     */
    override fun invoke(item: MediaFile): Long {
        return item.dateAdded
    }
}
