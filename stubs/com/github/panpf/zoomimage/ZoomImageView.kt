// Stands for zoomimage's ZoomImageView and GlideZoomImageView (com.github.panpf.zoomimage): an
// ImageView whose content is pinched, dragged, double-tapped between scales and rotated in 90° steps
// through its image Matrix (ZoomableEngine). Glide loads into it as into any ImageView.
package com.github.panpf.zoomimage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.github.panpf.zoomimage.view.subsampling.SubsamplingEngine
import com.github.panpf.zoomimage.view.zoom.ScrollBarSpec
import com.github.panpf.zoomimage.view.zoom.ZoomableEngine
import kotlin.math.abs

open class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    // Made on first use: the super constructor may set a drawable before this class's fields exist.
    private var zoomableOrNull: ZoomableEngine? = null
    val zoomable: ZoomableEngine get() = zoomableOrNull ?: ZoomableEngine(this).also { zoomableOrNull = it }
    /**
     * This engine only keeps the tile settings and loads no tiles, so a zoomed image stays at the
     * resolution Glide decoded; zoomimage's engine loads sharper tiles of large images as they are
     * zoomed.
     */
    val subsampling = SubsamplingEngine()
    var scrollBar: ScrollBarSpec? = ScrollBarSpec.Default
        set(value) {
            field = value
            invalidate()
        }

    private val scrollBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomable.scaleBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent) = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomable.switchScale(e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At an edge the drag goes to the parent (a pager) instead.
            val horizontal = abs(distanceX) > abs(distanceY)
            val direction = if ((if (horizontal) distanceX else distanceY) > 0) 1 else -1
            if (e2.pointerCount == 1 && !zoomable.canScroll(horizontal, direction)) parent?.requestDisallowInterceptTouchEvent(false)
            zoomable.scrollBy(-distanceX, -distanceY)
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    /**
     * Any requested scale type is dropped here, so content always fits centred; zoomimage's
     * ZoomImageView instead turns the scale type into its content scale and alignment.
     */
    override fun setScaleType(scaleType: ScaleType?) = super.setScaleType(ScaleType.MATRIX)

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        zoomable.setContentSize(drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0)
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        zoomable.setContentSize(drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        zoomable.onViewSizeChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.pointerCount > 1) parent?.requestDisallowInterceptTouchEvent(true)
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        return true
    }

    override fun canScrollHorizontally(direction: Int) = zoomable.canScroll(true, direction)

    override fun canScrollVertically(direction: Int) = zoomable.canScroll(false, direction)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        scrollBar?.let { zoomable.drawScrollBars(canvas, it, scrollBarPaint) }
    }
}

/** Glide loads into it as into any ImageView; the zoom follows each new drawable. */
open class GlideZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ZoomImageView(context, attrs, defStyle)
