// Stands for zoomimage's value classes TransformCompat and RectCompat (com.github.panpf.zoomimage.util).
package com.github.panpf.zoomimage.util

/** Scale, offset (from the centred position, in view pixels) and rotation in degrees of the content. */
data class TransformCompat(
    val scaleX: Float,
    val scaleY: Float,
    val offsetX: Float,
    val offsetY: Float,
    val rotation: Float,
)

data class RectCompat(val left: Float, val top: Float, val right: Float, val bottom: Float)
