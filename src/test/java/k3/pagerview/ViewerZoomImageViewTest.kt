package k3.pagerview

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Zoomed in on a picture with no vertical slack, a vertical drag pulls the picture along (damped) and it settles back on release. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ViewerZoomImageViewTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun touch(view: ViewerZoomImageView, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        MotionEvent.obtain(now, now, action, 540f, y, 0).also { view.dispatchTouchEvent(it) }.recycle()
    }

    @Test
    fun verticalDragMovesAndSettles() {
        val view = ViewerZoomImageView(app)
        view.setImageBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888))
        view.measure(1080, 1920); view.layout(0, 0, 1080, 1920)
        // At the smallest scale the drag is the pager's, not the picture's.
        assertTrue(!view.isVerticalDragAllowed)
        view.zoomable.scaleBy(2f, 540f, 960f)
        assertTrue(view.isVerticalDragAllowed)

        touch(view, MotionEvent.ACTION_DOWN, 960f)
        touch(view, MotionEvent.ACTION_MOVE, 1000f)
        touch(view, MotionEvent.ACTION_MOVE, 1400f)
        assertTrue(view.dragState.dragging)
        // 400 px of drag is damped to 400 / (400 / 288 + 1) ≈ 167 px, within 15 % of the height.
        assertEquals(400f / (400f / (1920 * 0.15f) + 1f), view.dragOffsetY, 1f)
        touch(view, MotionEvent.ACTION_UP, 1400f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(0f, view.dragOffsetY, 0.01f)
    }
}
