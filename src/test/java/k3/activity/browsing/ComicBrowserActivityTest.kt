/*
 * Builds a Comics folder holding a Chapter1 subfolder with three tall pages, written out of order,
 * plus a cover in Comics itself. It registers the tree with the test MediaStore provider and opens
 * ComicBrowserActivity on the album id of p1.png. The test checks that only the chapter's pages
 * are listed, sorted by name, and checks the title and the "index/count  zoom" subtitle. It then
 * checks that scrolling past the first page moves to the second. Finally, a fresh instance created
 * after a full destroy must open again on page 2.
 */
package k3.activity.browsing

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ComicBrowserActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Pumps the main looper up to 200 times with 10 ms sleeps, about two seconds, returning as
     * soon as done holds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    }

    @Test
    fun pagesOfTheAlbumShowPageForwardAndResume() {
        MMKV.initialize(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Comics/Chapter1").apply { mkdirs() }
        // Pages are 40x200 and written in the order p3, p1, p2, so sorting by name is observable.
        listOf("p3.png", "p1.png", "p2.png").forEach { name ->
            File(dir, name).outputStream().use { Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // cover.png sits one level up in Comics, so it is not in the chapter's album and must not
        // be listed.
        File(dir.parentFile, "cover.png").outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaStoreProvider.install(dir.parentFile!!)
        // Every page in Chapter1 shares this album id.
        val albumId = queryPhotos(context = app).first { it.name == "p1.png" }.albumId
        val intent = Intent(app, ComicBrowserActivity::class.java).putExtra("albumId", albumId)

        val controller = Robolectric.buildActivity(ComicBrowserActivity::class.java, intent).setup()
        val reader = controller.get()
        val subtitle = reader.findViewById<TextView>(R.id.subtitle_text)
        idleUntil { reader.comics.isNotEmpty() }
        assertEquals(listOf("p1.png", "p2.png", "p3.png"), reader.comics.map { (it as ComicItem).fileName })
        assertEquals("p1.png", reader.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals("1/3  100%", subtitle.text.toString())

        val list = reader.listView
        val exactly = { size: Int -> android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY) }
        // Re-measures with exact 480x800 specs until the first page is laid out taller than the
        // viewport, so one scroll of its height plus 10 px lands inside page 2.
        idleUntil { list.measure(exactly(480), exactly(800)); list.layout(0, 0, 480, 800); list.childCount > 0 && list.getChildAt(0).height > 800 }
        list.scrollBy(0, list.getChildAt(0).height + 10)
        idleUntil { subtitle.text.startsWith("2/") }
        assertEquals("p2.png", reader.findViewById<TextView>(R.id.title_text).text.toString())
        // Runs the whole lifecycle to destroy, so anything the activity stores on those callbacks
        // is written as on a real exit.
        controller.pause().stop().destroy()

        val again = Robolectric.buildActivity(ComicBrowserActivity::class.java, intent).setup().get()
        idleUntil { again.comics.isNotEmpty() }
        // Same intent, new instance: it resumes on page 2 of 3.
        assertEquals("2/3  100%", again.findViewById<TextView>(R.id.subtitle_text).text.toString())
    }
}
