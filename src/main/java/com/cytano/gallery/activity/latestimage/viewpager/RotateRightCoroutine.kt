/*
 * Rotates the zoom view to its current rotation plus 90: 180 gives 270. Callers check that target
 * is a GlideZoomImageView, since the cast throws otherwise.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import com.github.panpf.zoomimage.GlideZoomImageView
import kotlin.math.roundToInt

internal class RotateRightCoroutine(private val target: Any?) {
    suspend fun run() {
        val zoomImageView = target as GlideZoomImageView
        val rotateDegrees =
            zoomImageView.zoomable.transformState.value.rotation.roundToInt() + 90
        val zoomable = zoomImageView.zoomable
        zoomable.rotate(rotateDegrees)
    }
}
