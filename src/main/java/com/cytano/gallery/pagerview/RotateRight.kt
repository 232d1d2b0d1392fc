/*
 * Sets rotation to the current angle, rounded to an Int, plus 90; suspends.
 */
package com.cytano.gallery.pagerview

import com.github.panpf.zoomimage.GlideZoomImageView

import kotlin.math.roundToInt

internal suspend fun GlideZoomImageView.rotateRight() {
    zoomable.rotate(zoomable.transformState.value.rotation.roundToInt() + 90)
}
