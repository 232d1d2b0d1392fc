/*
 * Orders photos ascending by name under the default locale's collation, comparing a sort key built
 * from each photo's name.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.Photo
import app.core.CollationUtils
import java.text.Collator

/** Orders photos by collated name, ascending. */
class CollatedNameComparator : Comparator<Any?> {
    /**
     * Both arguments must be non-null Photo instances, or the cast throws.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        return compareValues(
            CollationUtils.buildSortKey(
                Collator.getInstance(), (o1 as Photo).name
            ),
            CollationUtils.buildSortKey(
                Collator.getInstance(),
                (o2 as Photo).name
            )
        )
    }
}
