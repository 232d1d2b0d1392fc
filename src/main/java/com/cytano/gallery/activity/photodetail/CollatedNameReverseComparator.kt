/*
 * Orders photos descending by collated name, building each name's sort key with a default-locale
 * Collator and comparing the keys in swapped order.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo
import app.core.CollationUtils
import java.text.Collator

/** Orders photos by collated name, descending. */
class CollatedNameReverseComparator : Comparator<Any?> {
    /**
     * Passing o2's key first inverts the result, so a name that collates later comes first.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues(
            CollationUtils.buildSortKey(
                Collator.getInstance(), (o2 as Photo).name
            ),
            CollationUtils.buildSortKey(
                Collator.getInstance(),
                (o1 as Photo).name
            )
        )
    }
}
