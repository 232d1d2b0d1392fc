/*
 * Seeds album names into the application's map and creates a group through AlbumRepository. It
 * then opens AlbumGroupActivity twice: without extras it lists groups, and with the
 * "album_group_id" extra from the tapped row it lists that group's albums. The second screen is
 * kept through its controller so that a long click, a menu action and finish can be checked. Each
 * is checked against both the visible rows and the repository.
 */
package k3.activity.albumgroup

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** A created group is listed and opens on its albums, each named by its folder; removing a selected album leaves the others and reports a change. */
@RunWith(RobolectricTestRunner::class)
class AlbumGroupActivityTest {
    /**
     * Five rounds of idling plus 20 ms sleeps let background loads post their results to the main
     * thread.
     */
    private fun settle() { repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
    /**
     * A RecyclerView creates no children until measured and laid out; measure(0, 0) passes
     * UNSPECIFIED specs, and a 1080x1920 layout fits every row used here.
     */
    private fun rows(rv: RecyclerView): List<String> { rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() } }

    @Test
    fun groupHoldsChosenAlbumsAndRemovesSelected() {
        // Ids 11 and 22 map to folder paths; rows show only the last path segment, hence Camera
        // and Beach.
        MyApplication.app.albumNames.apply { put(11L, "/storage/emulated/0/DCIM/Camera"); put(22L, "/storage/emulated/0/Pictures/Beach") }
        val id = AlbumRepository.createGroup("Trips", listOf(11L, 22L))

        val list = Robolectric.buildActivity(AlbumGroupActivity::class.java).setup().get()
        settle()
        val groups = list.findViewById<RecyclerView>(R.id.recycle_view)
        assertEquals(listOf("Trips"), rows(groups))
        groups.getChildAt(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(id, open.getLongExtra("album_group_id", 0))

        val controller = Robolectric.buildActivity(AlbumGroupActivity::class.java, open).setup()
        val screen = controller.get()
        settle()
        val albums = screen.findViewById<RecyclerView>(R.id.recycle_view)
        assertEquals(listOf("Camera", "Beach"), rows(albums))
        // Long-clicking the first row selects Camera.
        albums.getChildAt(0).performLongClick()
        // A RoboMenuItem with id 1 triggers the removal of the selected album.
        screen.onOptionsItemSelected(RoboMenuItem(1))
        settle()
        assertEquals(listOf("Beach"), rows(albums))
        // The removal reaches the repository, not just the adapter.
        assertEquals(listOf(22L), AlbumRepository.getGroups().single().albumIds)
        screen.finish()
        // Finishing after a change yields RESULT_OK with changed set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("changed", false))
    }
}
