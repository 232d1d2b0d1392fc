/*
 * Checks that a dragged order of the viewer's action buttons is saved and reported. The list
 * starts with copy to clipboard and ends with set wallpaper. The test moves the last row to the
 * top through ItemDragCallback and presses back, expecting RESULT_OK with sortChanged set. It then
 * reopens the screen and expects the rotated order.
 */
package k3.pagerview

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Dragging an action to another place on the sort screen is kept: the caller hears of it, and the screen opens in the new order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ActionButtonListActivitytTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun open(): ActionButtonListActivityt =
        Robolectric.buildActivity(ActionButtonListActivityt::class.java).setup().visible().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun titles(activity: ActionButtonListActivityt): List<String> {
        val list = activity.getRecyclerView()
        // Measures and lays out at 1080x4000 by hand so the rows are attached as children in
        // display order.
        list.measure(1080, 4000); list.layout(0, 0, 1080, 4000)
        // Each row view is a TextView, so the titles are read straight from the children.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun draggedOrderIsKept() {
        MMKV.initialize(app)
        val first = open()
        val before = titles(first)
        assertEquals(app.getString(R.string.copy_to_clipboard), before[0])
        assertEquals(app.getString(R.string.set_wallpaper), before.last())

        // Drag the last row (set as wallpaper) to the top, one row at a time, then drop it.
        val list = first.getRecyclerView()
        val drag = ItemDragCallback(first.galleryAdapter)
        // Each onMove moves the dragged item up by one; with 5 rows it goes 4→3, 3→2, 2→1, 1→0,
        // leaving the wallpaper row first and the others shifted down.
        for (i in before.size - 1 downTo 1) drag.onMove(list, list.findViewHolderForAdapterPosition(i)!!, list.findViewHolderForAdapterPosition(i - 1)!!)
        // clearView acts as the drop; the reopened screen later shows that the order was saved by
        // then.
        drag.clearView(list, list.findViewHolderForAdapterPosition(0)!!)
        first.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertTrue(shadowOf(first).resultIntent.getBooleanExtra("sortChanged", false))

        val after = titles(open())
        assertEquals(listOf(before.last()) + before.dropLast(1), after)
    }
}
