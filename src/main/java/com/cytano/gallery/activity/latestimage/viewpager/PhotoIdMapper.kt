/*
 * Maps a pager item to its library photo id for videoUris' distinct id list.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import base.PhotoItem

/**
 * 获取文件id
 *
 */
object PhotoIdMapper : (PhotoItem) -> Long {
    override fun invoke(history: PhotoItem): Long {
        return history.photoId()
    }
}
