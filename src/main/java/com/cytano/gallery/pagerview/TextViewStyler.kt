/*
 * Fills the host's three text views with the attributes of the photo held in the reference; when
 * the reference holds null, nothing is shown or changed.
 */
package com.cytano.gallery.pagerview

import app.album.api.Photo
import app.album.move.MediaAttrDisplay
import kotlin.jvm.internal.Ref.ObjectRef

fun styleTextViews(photo: ObjectRef<Photo?>, activity: ViewPagerActivity, host: ViewPagerActivity) {
    val current = photo.element
    if (current != null) {
        val text1 = host.binding.text1
        val text2 = host.binding.text2
        val text3 = host.binding.text3
        MediaAttrDisplay.INSTANCE.showPhotoAttributes(activity, text1, text2, text3, current)
    }
}
