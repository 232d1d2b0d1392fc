/*
 * Drives the photo review screen end to end. Three small files are written into a camera folder,
 * indexed through the test media provider and added to the application's shared photo list, and
 * then the activity is opened for that album. The first photo is marked for deletion and the other
 * two are kept before committing. The checks cover the files on disk, the origin paths stored in
 * the recycle bin, and whether the screen closes.
 */
package k3.activity.review

import android.content.Intent
import android.os.Looper
import app.store.RecycleBinStore
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.MediaStoreProvider
import java.io.File
import java.time.Duration

/** Swiping through an album: the photo marked for deletion goes to the recycle bin on commit, the kept ones stay. */
@RunWith(RobolectricTestRunner::class)
class PhotoReviewActivityTest {
    /**
     * Runs the main-looper tasks that fall due within the next second of fake time, so posted UI
     * work finishes before the next step or assertion.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun deletedGoesToBinKeptStay() {
        val ctx = RuntimeEnvironment.getApplication()
        val dir = File(ctx.getExternalFilesDir(null), "DCIM/Cam").apply { mkdirs() }
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { File(dir, it).writeBytes(byteArrayOf(1, 2, 3)) }
        MediaStoreProvider.install(dir)
        val photos = queryPhotos(null, ctx)
        MyApplication.app.photos.addAll(photos)

        val intent = Intent(ctx, PhotoReviewActivity::class.java).putExtra("album_id", photos[0].albumId).putExtra("album_name", "Cam")
        val activity = Robolectric.buildActivity(PhotoReviewActivity::class.java, intent).setup().get()
        settle()
        // The order comes from the activity's loaded state, not from a, b, c, so order[0] is
        // whichever photo was shown first.
        val order = activity.state!!.photos.map { File(it.currentPath) }
        assertEquals(3, order.size)
        activity.findViewById<android.view.View>(R.id.btn_delete).performClick(); settle()
        activity.findViewById<android.view.View>(R.id.btn_keep).performClick(); settle()
        activity.findViewById<android.view.View>(R.id.btn_keep).performClick(); settle()
        // Only the one pending deletion is counted in the button text; the two keeps add nothing.
        assertEquals("Apply(1)", activity.btnCommit!!.text.toString())
        activity.btnCommit!!.performClick(); settle()

        assertFalse(order[0].exists())
        assertTrue(order[1].exists() && order[2].exists())
        // Exactly one bin entry is expected, and its origin path must be the deleted file's path.
        assertEquals(listOf(order[0].path), RecycleBinStore.load(RecycleBinStore.mmkv()).photos.map { it.originPath })
        assertTrue(activity.isFinishing)
    }
}
