/*
 * Keeps MediaStore video entries; videoUris filters the pager's photos with it before building
 * uris.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.provider.MediaStore
import app.album.api.Photo

/**
 * 是否为视频类型
 */

object VideoTypePredicate : (Photo) -> Boolean {
    override fun invoke(photo: Photo): Boolean {
        return photo.mediaType.toInt() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    }
}
