/*
 * Orders items by dateModified, smallest first; compareValues puts a null date before any value.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import base.PhotoItem

class SortAscComparator : Comparator<PhotoItem> {
    override fun compare(o1: PhotoItem, o2: PhotoItem): Int {
        return compareValues(
            o1.dateModified(),
            o2.dateModified()
        )
    }

}
