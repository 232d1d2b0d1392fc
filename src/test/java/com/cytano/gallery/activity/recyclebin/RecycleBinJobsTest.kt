/*
 * Robolectric tests of RecycleBinActivity's own jobs: deleting selected items for good, select
 * all, renewal and the dropping of expired records. trash() writes a small file into "recycle_bin"
 * and builds a record dated the given number of days back, and open() saves the records and starts
 * the activity. longPress(), menu() and confirm() then drive selection, toolbar actions and
 * dialogs in that order. start() initializes MMKV, adds an "sdcard" external dir and allows the
 * MANAGE_EXTERNAL_STORAGE app op, and clean() saves an empty bin after each test.
 */
package com.cytano.gallery.activity.recyclebin

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.album.api.MediaItem
import app.event.PhotoListParcel
import app.store.RecycleBinStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.preview.R
import gallery.recyclebin.AlbumPhotoAdapter
import gallery.recyclebin.RecycleBinPhotoHolder
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The bin's own jobs: delete selected for good, select all and empty it, renew an item, expiry of old records. */
@RunWith(RobolectricTestRunner::class)
class RecycleBinJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    private fun trash(name: String, deletedDaysAgo: Long): MediaItem {
        val file = File(ctx.getExternalFilesDir("recycle_bin"), name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // For example, deletedDaysAgo = 25 gives t = now - 2,160,000,000 ms; t is used for every
        // time field of the record.
        val t = System.currentTimeMillis() - deletedDaysAgo * day
        // The original path is "/sdcard/DCIM/<name>"; the current path is the file just written
        // into the bin.
        return MediaItem(file.toURI().toString(), 3L, t, t, t, "image/jpeg", 0, 3L, 0L, 1.toByte(), t, "/sdcard/DCIM/$name", file.absolutePath, false, 0, "", false)
    }

    private fun stored() = RecycleBinStore.load(RecycleBinStore.mmkv()).photos
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * File names of all items across the adapter's sections.
     */
    private fun listed(a: RecycleBinActivity) = (a.findViewById<RecyclerView>(R.id.recycler).adapter as AlbumPhotoAdapter).items.flatMap { it.items }.map { File(it.currentPath).name }
    private fun toolbar(a: RecycleBinActivity) = a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.my_toolbar)
    private fun menu(a: RecycleBinActivity, id: Int) { assertTrue(toolbar(a).menu.findItem(id).isVisible); toolbar(a).menu.performIdentifierAction(id, 0); idle() }
    /**
     * Presses the latest dialog's positive button and drains the looper.
     */
    private fun confirm() { (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick(); idle() }

    private fun open(vararg items: MediaItem): RecycleBinActivity {
        RecycleBinStore.save(RecycleBinStore.mmkv(), PhotoListParcel(items.toMutableList()))
        return Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
    }

    /**
     * Lays the grid out so that its children exist, then finds the RecycleBinPhotoHolder whose
     * tagged item has the given file name and long-presses its image.
     */
    private fun longPress(a: RecycleBinActivity, name: String) {
        val grid = a.findViewById<RecyclerView>(R.id.recycler)
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }.filterIsInstance<RecycleBinPhotoHolder>()
            .first { File((it.container.tag as MediaItem).currentPath).name == name }.getImage().performLongClick()
        idle()
    }

    @Before
    fun start() { com.tencent.mmkv.MMKV.initialize(ctx); ShadowEnvironment.addExternalDir("sdcard")
        // The app op is set to allowed for this process's uid and package.
        shadowOf(ctx.getSystemService(android.app.AppOpsManager::class.java))
            .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), ctx.packageName, android.app.AppOpsManager.MODE_ALLOWED)
    }

    @After
    fun clean() = RecycleBinStore.save(RecycleBinStore.mmkv(), PhotoListParcel(mutableListOf()))

    @Test
    fun deleteSelectedForGoodThenSelectAllEmptiesTheBin() {
        val a = open(trash("a.jpg", 1), trash("b.jpg", 2), trash("c.jpg", 3))
        longPress(a, "a.jpg")
        // One of the three items is selected after the long press.
        assertEquals(a.getString(R.string.selected) + "(1/3)", toolbar(a).title.toString())
        menu(a, R.id.delete); confirm()
        assertFalse(File(ctx.getExternalFilesDir("recycle_bin"), "a.jpg").exists())
        // The store keeps b and c in their saved order; the listed names are sorted because the
        // test does not rely on the adapter's order.
        assertEquals(listOf("b.jpg", "c.jpg"), stored().map { File(it.currentPath).name })
        assertEquals(listOf("b.jpg", "c.jpg"), listed(a).sorted())

        longPress(a, "b.jpg")
        // A new long press starts a selection, and select all widens it to both remaining items,
        // "(2/2)".
        menu(a, R.id.select_all)
        assertEquals(a.getString(R.string.selected) + "(2/2)", toolbar(a).title.toString())
        menu(a, R.id.delete); confirm()
        assertTrue(stored().isEmpty() && listed(a).isEmpty())
        assertFalse(File(ctx.getExternalFilesDir("recycle_bin"), "c.jpg").exists())
        // With the bin empty, the delete action is no longer shown.
        assertFalse(toolbar(a).menu.findItem(R.id.delete).isVisible)
    }

    @Test
    fun renewalAddsTheEnteredDaysToTheItem() {
        // Both items are 25 days old; only a.jpg is selected.
        val a = open(trash("a.jpg", 25), trash("b.jpg", 25))
        longPress(a, "a.jpg")
        menu(a, R.id.renewal_file); confirm()
        // confirm() accepts the dialog without typing anything, and afterwards a.jpg's orientation
        // field holds 30 while b.jpg's stays 0.
        assertEquals(listOf(30, 0), stored().map { it.orientation })
        assertFalse(toolbar(a).menu.findItem(R.id.renewal_file).isVisible)
    }

    @Test
    fun recordsOlderThanTheirKeepTimeAreDroppedFromListAndStore() {
        // 40 days old but given 30 in orientation; old.jpg at 31 days with 0 is expected to go,
        // new.jpg at 1 day to stay.
        val kept = trash("renewed.jpg", 40).apply { orientation = 30 }
        val a = open(trash("old.jpg", 31), trash("new.jpg", 1), kept)
        // The list already excludes old.jpg once the activity is set up.
        assertEquals(listOf("new.jpg", "renewed.jpg"), listed(a).sorted())
        // The store is updated later: this polls up to 100 times 20 ms, and once two records
        // remain, the remaining iterations return at once without sleeping.
        repeat(100) { if (stored().size == 2) return@repeat; Thread.sleep(20) }
        assertEquals(listOf("new.jpg", "renewed.jpg"), stored().map { File(it.currentPath).name }.sorted())
        assertFalse(File(ctx.getExternalFilesDir("recycle_bin"), "old.jpg").exists()) // the expired file goes with its record
    }
}
