/*
 * Rotates the zoom view to its current rotation minus 90: 90.4 rounds to 90, giving 0. target must
 * be a GlideZoomImageView, or the cast throws.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import com.github.panpf.zoomimage.GlideZoomImageView
import kotlin.math.roundToInt

internal class RotateLeftCoroutine(
    private val target: Any?
) {
    suspend fun run() {
        val zoomImageView = target as GlideZoomImageView
        val rotateDegrees =
            zoomImageView.zoomable.transformState.value.rotation.roundToInt() - 90
        zoomImageView.zoomable.rotate(rotateDegrees)
    }
}
