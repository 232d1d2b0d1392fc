/*
 * Gives a history record's imageId, the key used to group records.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import history.HistoryRecord

object ImageIdMapper : (HistoryRecord) -> String {
    override fun invoke(img: HistoryRecord): String {
        return img.imageId()
    }
}
