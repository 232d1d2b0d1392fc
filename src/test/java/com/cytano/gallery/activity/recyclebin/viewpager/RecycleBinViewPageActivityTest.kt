/*
 * Robolectric tests for the recycle-bin viewer. Setup writes a.jpg and b.jpg, 2048 bytes each,
 * into "recycle_bin" and saves their records, with a deleted 1000 ms after b. It then opens the
 * viewer on a.jpg and checks its title. Each test presses one of the viewer's buttons, confirms
 * where a dialog appears, and checks the bin file, the original path, the store, the pager's paths
 * or the test MediaStore provider. The expiry test changes the shared timeline order and resets it
 * in a finally block.
 */
package com.cytano.gallery.activity.recyclebin.viewpager

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import adapter.RecycleBinViewPagerAdapter
import app.album.api.MediaItem
import app.core.AppConstants
import app.event.PhotoListParcel
import app.store.RecycleBinStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.preview.R
import java.io.File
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

/** RecycleBinActivity tap -> the bin viewer on a.jpg (b.jpg next to it), as the bin records them on delete. */
@RunWith(RobolectricTestRunner::class)
class RecycleBinViewPageActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var viewer: RecycleBinViewPageActivity
    private lateinit var a: MediaItem

    /** As AlbumHelper.moveToRecycleBin writes it: bucketId the delete time, size and sortKey the file's size. */
    private fun trash(name: String, deleted: Long): MediaItem {
        // 2048 bytes, matching the record's size fields and the size the details dialog is
        // expected to show.
        val bin = File(ctx.getExternalFilesDir("recycle_bin"), name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        // Only the path is built; nothing exists at the original location until a restore.
        val origin = File(ctx.getExternalFilesDir(null), "DCIM/$name")
        return MediaItem(Uri.fromFile(bin).toString(), 2048L, deleted, deleted, deleted, "image/jpeg", 1, 2048L, 0L, 1, 0L,
            origin.absolutePath, bin.absolutePath, false, 0, "", false)
    }

    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    private fun paths() = (viewer.binding.viewPager.adapter as RecycleBinViewPagerAdapter).paths
    /**
     * Current paths of every record now in the bin store.
     */
    private fun bin() = RecycleBinStore.load(RecycleBinStore.mmkv()).photos.map { it.currentPath }
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Before
    fun open() {
        testsupport.MediaStoreProvider.install()
        val now = System.currentTimeMillis()
        // a is deleted at now and b 1000 ms earlier.
        a = trash("a.jpg", now); val b = trash("b.jpg", now - 1000)
        RecycleBinStore.save(RecycleBinStore.mmkv(), PhotoListParcel(mutableListOf(a, b)))
        viewer = Robolectric.buildActivity(RecycleBinViewPageActivity::class.java,
            Intent(ctx, RecycleBinViewPageActivity::class.java).putExtra(AppConstants.filePathKey, a.currentPath)).setup().get()
        idle()
        assertEquals("a.jpg", viewer.binding.toolbar.title.toString())
    }

    @Test
    fun deleteForeverRemovesFileAndRecord() {
        viewer.binding.btnDelete.performClick()
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertFalse(File(a.currentPath).exists())
        assertFalse(a.currentPath in bin())
        // The pager is left with one path, b's.
        assertEquals(1, paths().size)
    }

    @Test
    fun restorePutsFileBackAtOriginalPath() {
        viewer.binding.btnRecover.performClick()
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertTrue(File(a.originPath).exists())
        assertFalse(File(a.currentPath).exists())
        assertFalse(a.currentPath in bin())
        // The provider's files table must hold exactly one row whose _data is the original path
        // after the restore.
        ctx.contentResolver.query(testsupport.MediaStoreProvider.filesUri, arrayOf("_data"), "_data = ?", arrayOf(a.originPath), null)!!.use { assertEquals(1, it.count) }
    }

    /** Move out of the bin restores without asking and drops the page. */
    @Test
    fun moveOutRestoresAndDropsPage() {
        // No dialog is answered: the move runs straight from the button press.
        viewer.binding.btnMove.performClick()
        idle()
        assertTrue(File(a.originPath).exists())
        assertFalse(a.currentPath in bin())
        assertEquals(1, paths().size)
    }

    /** Oldest first, an expired record ahead of the tapped one is purged and the pager still opens on the tapped file. */
    @Test
    fun expiredRecordIsPurgedAndPagerOpensOnTappedFile() {
        val config = app.config.AppConfig.config.timeLineConfig
        // Set to oldest first for this test only; finally puts it back to stateNone so that later
        // tests see the default.
        config.descOrAsc = AppConstants.byteOne
        try {
            // 31 days back is 31 * 24 * 3600 * 1000 = 2,678,400,000 ms before now.
            val old = trash("old.jpg", System.currentTimeMillis() - 31L * 24 * 3600 * 1000)
            val items = RecycleBinStore.load(RecycleBinStore.mmkv()).photos
            // The stored a and b are reloaded and old is appended, so the store holds three
            // records before the viewer opens.
            RecycleBinStore.save(RecycleBinStore.mmkv(), PhotoListParcel((items + old).toMutableList()))
            val b = items.first { it.currentPath.endsWith("b.jpg") }.currentPath
            viewer = Robolectric.buildActivity(RecycleBinViewPageActivity::class.java,
                Intent(ctx, RecycleBinViewPageActivity::class.java).putExtra(AppConstants.filePathKey, b)).setup().get()
            idle()
            assertEquals(b, viewer.currentPath())
            // Oldest first would give old, b, a; once old is purged, b is page 1 of 2.
            assertEquals("1/2", viewer.binding.toolbar.subtitle.toString())
            val end = System.currentTimeMillis() + 3000
            // The purge of the store record finishes later, so the test polls for up to 3 s.
            while (old.currentPath in bin() && System.currentTimeMillis() < end) Thread.sleep(20)
            assertFalse(old.currentPath in bin())
            assertFalse(File(old.currentPath).exists())
        } finally { config.descOrAsc = AppConstants.stateNone }
    }

    @Test
    fun detailsShowSizeAndOriginalPath() {
        viewer.binding.btnDetail.performClick()
        idle()
        val text = dialog().findViewById<TextView>(R.id.media_info_tv).text.toString()
        // The label spacing is part of the expected text: " :  " after the original-path label and
        // "  :  " after the size label, with formatFileSize(2048L) for the size.
        assertTrue(text, text.contains(ctx.getString(R.string.original_path) + " :  " + a.originPath))
        assertTrue(text, text.contains(ctx.getString(R.string.size) + "  :  " + app.file.FileUtils.formatFileSize(2048L)))
    }
}
