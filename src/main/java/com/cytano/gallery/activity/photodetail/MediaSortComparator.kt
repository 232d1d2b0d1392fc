/*
 * Orders media files ascending by one field chosen through a shared mutable byte holder. The
 * holder is read again on every comparison, so whoever owns it changes the order of later sorts by
 * updating its element.
 */
package com.cytano.gallery.activity.photodetail

import app.album.api.MediaFile
import app.core.AppConstants
import kotlin.jvm.internal.Ref

/** Orders media files ascending by the field selected by the current sort type. */
class MediaSortComparator(private val sortOption: Ref.ByteRef) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // The holder must not change while a sort runs, or comparisons stop being consistent.
        return compareValues(
            when (sortOption.element) {
                AppConstants.sizeTwo.toByte() -> (o1 as MediaFile).dateToken
                // Both offsetNone and any unrecognised value sort by dateModified.
                AppConstants.offsetNone -> (o1 as MediaFile).dateModified
                AppConstants.sizeFour.toByte() -> (o1 as MediaFile).size
                else -> (o1 as MediaFile).dateModified
            },
            when (sortOption.element) {
                AppConstants.sizeTwo.toByte() -> (o2 as MediaFile).dateToken
                AppConstants.offsetNone -> (o2 as MediaFile).dateModified
                AppConstants.sizeFour.toByte() -> (o2 as MediaFile).size
                else -> (o2 as MediaFile).dateModified
            }
        )
    }
}
