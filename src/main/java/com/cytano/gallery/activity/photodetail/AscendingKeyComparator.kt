package com.cytano.gallery.activity.photodetail

import app.config.AppConfigItem

/** Orders config items by label, ascending. */
class AscendingKeyComparator : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // A null or non-AppConfigItem argument throws on the cast.
        return compareValues((o1 as AppConfigItem).label, (o2 as AppConfigItem).label)
    }
}
