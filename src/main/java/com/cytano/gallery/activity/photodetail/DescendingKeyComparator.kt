package com.cytano.gallery.activity.photodetail

import app.config.AppConfigItem

/** Orders config items by label, descending. */
class DescendingKeyComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Swapped arguments give exactly the reverse of AscendingKeyComparator's order.
        return compareValues((o2 as AppConfigItem).label, (o1 as AppConfigItem).label)
    }
}
