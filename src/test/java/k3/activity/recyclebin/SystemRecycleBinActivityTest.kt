/*
 * Each test registers files with the test MediaStore provider and marks rows trashed through
 * is_trashed, using date_expires as well where sorting matters. It then opens
 * SystemRecycleBinActivity and reads its MediaAdapter's groups. The first three tests drive the
 * sort, type-filter and column menus through MaterialDialog single-choice lists. The last test
 * selects an item and restores or deletes it, granting the provider's consent and replaying the
 * intent-sender result. The sort order, type filter and span count persist in AppConfig, so reset
 * restores them and saves after every test to keep them from leaking into the next one.
 */
package k3.activity.recyclebin

import android.app.Activity
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import app.config.AppConfig
import com.cytano.gallery.preview.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider
import java.io.File

/** Trashed MediaStore rows are listed (the list shows, and gives way to the empty view once none are left); restoring one (after the user's consent) brings it back, deleting one removes it. */
@RunWith(RobolectricTestRunner::class)
class SystemRecycleBinActivityTest {
    /**
     * Five rounds of idling plus 20 ms sleeps for the bin's background queries.
     */
    private fun settle() { repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    fun reset() { AppConfig.config.timeLineConfig.run { descOrAsc = 0; filterTypes = ArrayList(); spanCount = 3 }; AppConfig.save() }

    /** An image trashed later than a video (its expiry is later); returns the bin and the listed mime types. */
    private fun binOfImageAndVideo(): Pair<SystemRecycleBinActivity, () -> List<String>> {
        val ctx = RuntimeEnvironment.getApplication()
        val dir = File(ctx.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        listOf("a.jpg", "v.mp4").forEach { File(dir, it).writeBytes(byteArrayOf(1, 2, 3)) }
        MediaStoreProvider.install(dir)
        // a.jpg expires later, at 2,000,000,000 against 1,900,000,000, so the default order lists
        // the image first and ascending order lists the video first.
        listOf("a.jpg" to 2_000_000_000L, "v.mp4" to 1_900_000_000L).forEach { (name, expires) ->
            ctx.contentResolver.update(MediaStore.Files.getContentUri("external"), ContentValues().apply { put("is_trashed", 1); put("date_expires", expires) }, "_display_name = ?", arrayOf(name))
        }
        val activity = Robolectric.buildActivity(SystemRecycleBinActivity::class.java).setup().get()
        settle()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler)
        // The lambda re-reads the adapter on each call, so it reflects later menu changes.
        return activity to { (rv.adapter as MediaAdapter).groups.flatMap { it.items }.map { it.mimeType } }
    }

    /**
     * Opens the menu's choice dialog, checks the given row and confirms it.
     */
    private fun choose(activity: SystemRecycleBinActivity, menuId: Int, row: Int) {
        activity.toolbar!!.menu.performIdentifierAction(menuId, 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).apply { checkItem(row); getActionButton(WhichButton.POSITIVE).performClick() }
        settle()
    }

    @Test
    fun sortAscendingListsTheOldestTrashedFirst() {
        val (activity, listed) = binOfImageAndVideo()
        assertEquals(listOf("image/jpeg", "video/mp4"), listed())
        // Row 1 of the sort dialog is ascending order.
        choose(activity, R.id.photoSort, 1)
        assertEquals(listOf("video/mp4", "image/jpeg"), listed())
    }

    @Test
    fun typeFilterKeepsTheChosenType() {
        val (activity, listed) = binOfImageAndVideo()
        // Row 0 of the type filter keeps only the video.
        choose(activity, R.id.fileTypeFilter, 0)
        assertEquals(listOf("video/mp4"), listed())
    }

    @Test
    fun gridCountItemsSetTheColumnsAndTheReopenedBinKeepsThem() {
        val (activity, _) = binOfImageAndVideo()
        fun span(a: SystemRecycleBinActivity) = (a.findViewById<RecyclerView>(R.id.recycler).layoutManager as GridLayoutManager).spanCount
        val before = span(activity)
        activity.toolbar!!.menu.performIdentifierAction(R.id.gridadd, 0)
        // gridadd raises the column count by exactly one.
        assertEquals(before + 1, span(activity))
        // Row 5 of the column dialog sets six columns.
        choose(activity, R.id.gridSelfChoose, 5)
        assertEquals(6, span(activity))
        // A new instance reads the saved span count of 6.
        assertEquals(6, span(Robolectric.buildActivity(SystemRecycleBinActivity::class.java).setup().get()))
    }

    @Test
    fun trashedRowsAreRestoredOrDeleted() {
        val ctx = RuntimeEnvironment.getApplication()
        val dir = File(ctx.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { File(dir, it).writeBytes(byteArrayOf(1, 2, 3)) }
        val provider = MediaStoreProvider.install(dir)
        val trashed = MediaStore.Files.getContentUri("external")
        // Trashes a.jpg and b.jpg; c.jpg stays untrashed.
        ctx.contentResolver.update(trashed, ContentValues().apply { put("is_trashed", 1) }, "_display_name != ?", arrayOf("c.jpg"))

        val controller = Robolectric.buildActivity(SystemRecycleBinActivity::class.java).setup()
        val activity = controller.get()
        settle()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler)
        fun names() = (rv.adapter as MediaAdapter).groups.flatMap { it.items }.map { it.id }
        // Only the two trashed rows are listed.
        assertEquals(2, names().size)
        assertEquals(View.VISIBLE, rv.visibility)

        fun act(itemId: Int) {
            val a = rv.adapter as MediaAdapter
            // Selects the first adapter position whose itemAt is non-null, skipping positions that
            // hold no item.
            activity.onSelectPosition((0 until a.itemCount).first { a.itemAt(it) != null })
            activity.toolbar!!.menu.performIdentifierAction(itemId, 0)
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            settle()
            // Approves the provider's pending request, then hands the activity RESULT_OK under the
            // request code of its last intent-sender launch, as after the system consent.
            provider.approve()
            shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
            settle()
        }
        // Counts the rows a plain query returns: 2 after the restore (c.jpg and the restored
        // file), and still 2 after the delete, so the deleted row was not among them.
        fun visible() = ctx.contentResolver.query(trashed, arrayOf("_id"), null, null, null)!!.use { it.count }
        val first = names()[0]
        act(R.id.restore_file)
        assertEquals(2, visible())
        assertEquals(1, names().size)
        assertEquals(false, names().contains(first))
        act(R.id.delete)
        assertEquals(0, names().size)
        // With nothing left, the list is hidden.
        assertEquals(View.GONE, rv.visibility)
        assertEquals(2, visible())
        // At least one of the two trashed files is gone from disk after the delete.
        assertEquals(false, File(dir, "a.jpg").exists() && File(dir, "b.jpg").exists())
    }
}
