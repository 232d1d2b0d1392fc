/*
 * Orders by dateModified, largest first, by swapping the operands; null dates sort last.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import base.PhotoItem

class SortDescComparator : Comparator<PhotoItem> {
    override fun compare(o1: PhotoItem, o2: PhotoItem): Int {
        return compareValues(
            o2.dateModified(),
            o1.dateModified()
        )
    }

}
