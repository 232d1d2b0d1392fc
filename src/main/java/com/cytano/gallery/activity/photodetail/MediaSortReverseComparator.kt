/*
 * Orders media files descending by a field chosen through a shared mutable byte holder. The holder
 * is read on each comparison, so its owner changes later sort orders by updating its element.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import app.core.AppConstants
import kotlin.jvm.internal.Ref

/** Orders media files descending by the field selected by the current sort type. */
class MediaSortReverseComparator(private val sortOption: Ref.ByteRef) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // The arguments are swapped, with o2's field passed first, so larger values such as bigger
        // sizes or later dates come first.
        return compareValues(
            when (sortOption.element) {
                AppConstants.sizeTwo.toByte() -> (o2 as MediaFile).dateToken
                // offsetNone and any unrecognised value both fall back to dateModified. The holder
                // must stay fixed while a sort runs.
                AppConstants.offsetNone -> (o2 as MediaFile).dateModified
                AppConstants.sizeFour.toByte() -> (o2 as MediaFile).size
                else -> (o2 as MediaFile).dateModified
            },
            when (sortOption.element) {
                AppConstants.sizeTwo.toByte() -> (o1 as MediaFile).dateToken
                AppConstants.offsetNone -> (o1 as MediaFile).dateModified
                AppConstants.sizeFour.toByte() -> (o1 as MediaFile).size
                else -> (o1 as MediaFile).dateModified
            }
        )
    }
}
