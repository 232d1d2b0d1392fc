/*
 * Maps a photo to its uri; deleteCurrent collects these for sharing.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.net.Uri
import app.album.api.Photo

object PhotoUriMapper : (Photo) -> Uri {
    override fun invoke(item: Photo): Uri {
        return item.uri
    }
}
