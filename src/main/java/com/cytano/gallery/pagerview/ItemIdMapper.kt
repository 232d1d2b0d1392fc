package com.cytano.gallery.pagerview

import app.album.api.MediaFile

internal object ItemIdMapper : (MediaFile) -> Long {

    /**
     * The key is id, so files with the same id get equal keys.
     */
    override fun invoke(item: MediaFile): Long {
        return item.id
    }
}
