/*
 * Sets the toolbar title after a short pause, to the photo's name when one was captured, or else
 * to the file name of the indexed path.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo
import app.file.FilePathUtils
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef

suspend fun updateTitle(
    photo: ObjectRef<Photo?>,
    list: ObjectRef<List<String?>>,
    index: IntRef,
    activity: ViewPagerActivity
) {
    // The references are read after this 100 ms pause, not before it.
    delay(100L)
    if (photo.element == null) {
        // Without a photo, the title falls back to the path's file name.
        val path = list.element[index.element]
        // A file name never replaces a title that is already set.
        if (activity.binding.toolbar.title == null) {
            val fileName = FilePathUtils.getLastSegment(path)
            activity.binding.toolbar.title = fileName
        }
    } else {
        val toolbar = activity.binding.toolbar
        toolbar.title = photo.element!!.name
        activity.binding.toolbar.requestLayout()
    }
}
