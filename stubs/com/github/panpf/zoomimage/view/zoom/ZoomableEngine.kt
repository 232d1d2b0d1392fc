// Stands for zoomimage's ZoomableEngine and ScrollBarSpec (com.github.panpf.zoomimage.view.zoom):
// the scale, offset and rotation of a ZoomImageView's content, applied as its image Matrix.
package com.github.panpf.zoomimage.view.zoom

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.widget.ImageView
import com.github.panpf.zoomimage.util.RectCompat
import com.github.panpf.zoomimage.util.TransformCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Colour and size (dp) of the bars that show which part of a zoomed image is in view. */
data class ScrollBarSpec(val color: Int = 0xB2888888.toInt(), val size: Float = 3f, val margin: Float = 6f) {
    companion object {
        val Default = ScrollBarSpec()
    }
}

class ZoomableEngine(private val view: ImageView) {
    private val _transformState = MutableStateFlow(TransformCompat(1f, 1f, 0f, 0f, 0f))
    private val _minScaleState = MutableStateFlow(1f)
    private val _maxScaleState = MutableStateFlow(1f)
    private val _userOffsetBoundsRectFState = MutableStateFlow(RectCompat(0f, 0f, 0f, 0f))

    /** Total scale, offset from the centred position and rotation of the content. */
    val transformState: StateFlow<TransformCompat> = _transformState
    /** The scale at which the whole content fits the view. */
    val minScaleState: StateFlow<Float> = _minScaleState
    val maxScaleState: StateFlow<Float> = _maxScaleState
    /** The range the offset may take; zero wide on an axis where the content fits the view. */
    val userOffsetBoundsRectFState: StateFlow<RectCompat> = _userOffsetBoundsRectFState

    /** Double tap steps through fit, medium and max scale instead of fit and medium. */
    var threeStepScale = false
    /** New content with the same aspect ratio keeps the zoom and offset. */
    var keepTransformWhenSameAspectRatioContentSizeChanged = false

    private val matrix = Matrix()
    private var contentWidth = 0
    private var contentHeight = 0
    private var baseScale = 1f
    private var userScale = 1f
    private var offsetX = 0f
    private var offsetY = 0f
    private var rotation = 0
    private var animator: ValueAnimator? = null

    private val rotatedWidth get() = (if (rotation % 180 == 0) contentWidth else contentHeight).toFloat()
    private val rotatedHeight get() = (if (rotation % 180 == 0) contentHeight else contentWidth).toFloat()
    private val viewWidth get() = (view.width - view.paddingLeft - view.paddingRight).toFloat()
    private val viewHeight get() = (view.height - view.paddingTop - view.paddingBottom).toFloat()
    /** User scale (over fit) that fills the view, at least 2. */
    private val mediumScale get() = max(2f, max(viewWidth / rotatedWidth, viewHeight / rotatedHeight) / baseScale)
    private val maxUserScale get() = mediumScale * 2

    fun setContentSize(width: Int, height: Int) {
        val keep = keepTransformWhenSameAspectRatioContentSizeChanged && contentWidth > 0 && contentHeight > 0 && height > 0 &&
            abs(contentWidth.toFloat() / contentHeight - width.toFloat() / height) < 0.01f
        contentWidth = width
        contentHeight = height
        if (!keep) {
            animator?.cancel()
            userScale = 1f
            offsetX = 0f
            offsetY = 0f
        }
        update()
    }

    fun onViewSizeChanged() = update()

    /** Rotates the content to targetRotation degrees (a multiple of 90) and fits it again. */
    suspend fun rotate(targetRotation: Int) {
        require(targetRotation % 90 == 0) { "targetRotation must be a multiple of 90: $targetRotation" }
        animator?.cancel()
        rotation = (targetRotation % 360 + 360) % 360
        userScale = 1f
        offsetX = 0f
        offsetY = 0f
        update()
    }

    /** Scales by factor keeping the content point under (focusX, focusY) in place. */
    fun scaleBy(factor: Float, focusX: Float, focusY: Float) {
        if (!ready()) return
        val old = userScale
        userScale = (userScale * factor).coerceIn(1f, maxUserScale)
        val ratio = userScale / old
        val cx = focusX - view.paddingLeft - viewWidth / 2
        val cy = focusY - view.paddingTop - viewHeight / 2
        offsetX = cx - (cx - offsetX) * ratio
        offsetY = cy - (cy - offsetY) * ratio
        update()
    }

    fun scrollBy(dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        update()
    }

    /** Double tap: the next larger scale step, or back to fit after the last one. */
    fun switchScale(focusX: Float, focusY: Float) {
        if (!ready()) return
        val steps = if (threeStepScale) listOf(1f, mediumScale, maxUserScale) else listOf(1f, mediumScale)
        val target = steps.firstOrNull { it > userScale + 0.01f } ?: 1f
        animator?.cancel()
        animator = ValueAnimator.ofFloat(userScale, target).apply {
            duration = 250
            addUpdateListener { scaleBy(it.animatedValue as Float / userScale, focusX, focusY) }
            start()
        }
    }

    /** Whether the content can move to show more towards direction (> 0: right or down). */
    fun canScroll(horizontal: Boolean, direction: Int): Boolean {
        val bounds = _userOffsetBoundsRectFState.value
        val offset = if (horizontal) offsetX else offsetY
        val low = if (horizontal) bounds.left else bounds.top
        val high = if (horizontal) bounds.right else bounds.bottom
        return if (direction > 0) offset > low + 0.5f else offset < high - 0.5f
    }

    internal fun drawScrollBars(canvas: Canvas, spec: ScrollBarSpec, paint: Paint) {
        if (!ready() || userScale <= 1.01f) return
        val density = view.resources.displayMetrics.density
        val size = spec.size * density
        val margin = spec.margin * density
        val scale = baseScale * userScale
        val cw = rotatedWidth * scale
        val ch = rotatedHeight * scale
        val left = view.paddingLeft.toFloat()
        val top = view.paddingTop.toFloat()
        paint.color = spec.color
        if (cw > viewWidth + 1) {
            val start = left + (cw / 2 - viewWidth / 2 - offsetX) / cw * viewWidth
            val y = top + viewHeight - margin - size
            canvas.drawRoundRect(RectF(start, y, start + viewWidth * viewWidth / cw, y + size), size / 2, size / 2, paint)
        }
        if (ch > viewHeight + 1) {
            val start = top + (ch / 2 - viewHeight / 2 - offsetY) / ch * viewHeight
            val x = left + viewWidth - margin - size
            canvas.drawRoundRect(RectF(x, start, x + size, start + viewHeight * viewHeight / ch), size / 2, size / 2, paint)
        }
    }

    private fun ready() = contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0

    private fun update() {
        if (!ready()) return
        baseScale = min(viewWidth / rotatedWidth, viewHeight / rotatedHeight)
        userScale = userScale.coerceIn(1f, maxUserScale)
        val scale = baseScale * userScale
        val maxX = max(0f, (rotatedWidth * scale - viewWidth) / 2)
        val maxY = max(0f, (rotatedHeight * scale - viewHeight) / 2)
        offsetX = offsetX.coerceIn(-maxX, maxX)
        offsetY = offsetY.coerceIn(-maxY, maxY)
        matrix.reset()
        matrix.postTranslate(-contentWidth / 2f, -contentHeight / 2f)
        matrix.postRotate(rotation.toFloat())
        matrix.postScale(scale, scale)
        matrix.postTranslate(viewWidth / 2 + offsetX, viewHeight / 2 + offsetY)
        view.imageMatrix = matrix
        _minScaleState.value = baseScale
        _maxScaleState.value = baseScale * maxUserScale
        _userOffsetBoundsRectFState.value = RectCompat(-maxX, -maxY, maxX, maxY)
        _transformState.value = TransformCompat(scale, scale, offsetX, offsetY, rotation.toFloat())
    }
}
