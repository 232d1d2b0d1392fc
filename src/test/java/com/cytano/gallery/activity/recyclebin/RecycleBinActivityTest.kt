/*
 * Two Robolectric tests of recycle-bin restore. Each test places a file under the external files
 * dir "recycle_bin", saves a MediaItem record for it through RecycleBinStore into MMKV, and calls
 * AlbumHelper.restorePhotosStatic directly. The first test also opens RecycleBinActivity to check
 * that the record is listed, then expects the file back at its original path and the store
 * emptied. The second test blocks the original path and expects both the file and the record to
 * stay.
 */
package com.cytano.gallery.activity.recyclebin

import app.album.api.MediaItem
import app.album.move.AlbumHelper
import app.store.RecycleBinStore
import gallery.recyclebin.AlbumPhotoAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A trashed file is listed by the bin; restoring it puts it back at its original path and out of the bin. */
@RunWith(RobolectricTestRunner::class)
class RecycleBinActivityTest {
    @Test
    fun trashedItemIsListedAndRestored() {
        val ctx = RuntimeEnvironment.getApplication()
        testsupport.MediaStoreProvider.install()
        // Only the parent folder is created; the file itself should appear there only after the
        // restore.
        val origin = File(ctx.getExternalFilesDir(null), "DCIM/a.jpg").apply { parentFile!!.mkdirs() }
        // Three bytes, matching the 3L sizes given to the item below.
        val trashed = File(ctx.getExternalFilesDir("recycle_bin"), "a.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val now = System.currentTimeMillis()
        // origin.absolutePath and trashed.absolutePath go in as the item's original and current
        // paths; the item's currentPath is what the adapter and store are checked against.
        val item = MediaItem(trashed.toURI().toString(), 3L, now, now, now, "image/jpeg", 0, 3L, 0L, 1.toByte(), now,
            origin.absolutePath, trashed.absolutePath, false, 0, "", false)
        val mmkv = RecycleBinStore.mmkv()
        RecycleBinStore.save(mmkv, app.event.PhotoListParcel(mutableListOf(item)))

        val activity = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler).adapter as AlbumPhotoAdapter
        // The adapter holds sections, so their items are flattened before the paths are compared.
        assertEquals(listOf(trashed.absolutePath), adapter.items.flatMap { it.items }.map { it.currentPath })

        var done = false
        // The restore gets the store's current contents and the MMKV instance; the callback sets
        // done, and the looper is drained so that it can run.
        AlbumHelper.restorePhotosStatic(activity, listOf(trashed.absolutePath), RecycleBinStore.load(mmkv), mmkv) { done = true }
        ShadowLooper.idleMainLooper()
        assertTrue(done)
        assertTrue(origin.exists())
        assertFalse(trashed.exists())
        assertTrue(RecycleBinStore.load(mmkv).photos.isEmpty())
    }

    /** A bin file that cannot go back to its original path stays listed in the bin. */
    @Test
    fun itemThatCannotBeRestoredStaysInTheBin() {
        val ctx = RuntimeEnvironment.getApplication()
        // The original folder's path is now taken by a plain file, so the rename back fails.
        val taken = File(ctx.getExternalFilesDir(null), "Pictures").apply { writeBytes(byteArrayOf(0)) }
        val trashed = File(ctx.getExternalFilesDir("recycle_bin"), "b.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val now = System.currentTimeMillis()
        val item = MediaItem(trashed.toURI().toString(), 3L, now, now, now, "image/jpeg", 0, 3L, 0L, 1.toByte(), now,
            File(taken, "b.jpg").absolutePath, trashed.absolutePath, false, 0, "", false)
        val mmkv = RecycleBinStore.mmkv()
        RecycleBinStore.save(mmkv, app.event.PhotoListParcel(mutableListOf(item)))

        // No looper drain is needed here: the checks run straight after the call.
        AlbumHelper.restorePhotosStatic(ctx, listOf(trashed.absolutePath), RecycleBinStore.load(mmkv), mmkv) {}
        assertTrue(trashed.exists())
        // The record still points at the file in the bin.
        assertEquals(listOf(trashed.absolutePath), RecycleBinStore.load(mmkv).photos.map { it.currentPath })
    }
}
