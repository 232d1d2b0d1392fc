/*
 * Writes three four-byte files: two identical and one of the same size with different bytes. It
 * registers them with the test MediaStore provider and loads them into the application's photo
 * list before the activity starts. The activity shows a confirmation dialog whose positive button
 * starts the scan. After settling, the adapter must hold a single group of a.jpg and b.jpg.
 * Auto-select then picks b.jpg, and delete moves it to RecycleBinStore, empties the groups and
 * sets changed.
 */
package k3.activity.deduplication

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.store.RecycleBinStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider
import java.io.File

/** Two files of equal content form one group, listed (a same-size different file does not); the extra copy goes to the bin. */
@RunWith(RobolectricTestRunner::class)
class PhotoDeduplicationActivityTest {
    /**
     * Ten rounds of idling plus 30 ms sleeps, about 300 ms, for the scan and the delete that run
     * off the main thread.
     */
    private fun settle() { repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) } }

    @Test
    fun identicalFilesGroupedAndExtraRemoved() {
        val ctx = RuntimeEnvironment.getApplication()
        val dir = File(ctx.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        File(dir, "a.jpg").writeBytes(byteArrayOf(1, 2, 3, 4))
        File(dir, "b.jpg").writeBytes(byteArrayOf(1, 2, 3, 4))
        // Same length as a.jpg and b.jpg, so grouping has to compare content and not only size.
        File(dir, "c.jpg").writeBytes(byteArrayOf(9, 9, 9, 9))
        MediaStoreProvider.install(dir)
        // Filled before the activity is built so the scan sees all three files.
        MyApplication.app.photos.addAll(queryPhotos(null, ctx))

        val activity = Robolectric.buildActivity(PhotoDeduplicationActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler).adapter as DedupAdapter
        assertEquals(View.VISIBLE, activity.recyclerView!!.visibility)
        assertEquals(listOf(listOf("a.jpg", "b.jpg")), adapter.groups().map { g -> g.data.map { File(it.path).name } })

        activity.getToolbar().menu.performIdentifierAction(R.id.auto_select, 0)
        // Auto-select leaves a.jpg, the first of the group, and selects only b.jpg.
        assertEquals(listOf("b.jpg"), activity.getSelectedItems(activity.recyclerView!!).map { File(it.path).name })
        activity.getToolbar().menu.performIdentifierAction(R.id.delete, 0)
        settle()
        assertTrue(File(dir, "a.jpg").exists() && File(dir, "c.jpg").exists() && !File(dir, "b.jpg").exists())
        // The bin entry keeps b.jpg's original path.
        assertEquals(listOf(File(dir, "b.jpg").path), RecycleBinStore.load(RecycleBinStore.mmkv()).photos.map { it.originPath })
        // With its extra copy removed, the group no longer counts as a duplicate set.
        assertTrue(adapter.groups().isEmpty())
        assertTrue(activity.changed)
    }
}
