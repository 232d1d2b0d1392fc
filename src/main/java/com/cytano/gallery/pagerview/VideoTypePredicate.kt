/*
 * True for Photos with mediaType 3, which OpenMediaAction opens as video.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo

internal object VideoTypePredicate : (Photo) -> Boolean {

    override fun invoke(item: Photo): Boolean {
        return item.mediaType.toInt() == 3
    }
}
