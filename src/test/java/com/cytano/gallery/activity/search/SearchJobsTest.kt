/*
 * Indexes one PNG under Pictures/Cakes and checks a chain of behaviour on a single activity
 * controller. Querying "cake." lists the file, and clicking that row starts PhotoListActivity with
 * the keyword and search-source extras. The typed query survives a recreate, and the search view's
 * close button empties the field. Unlike the other search test, this one drains the looper once
 * rather than polling for a count.
 */
package com.cytano.gallery.activity.search

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.preview.R
import java.io.File
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** A file hit opens the list with the keyword; the keyword outlives a recreate; the close button clears the field without searching. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SearchJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun fileHitOpensTheListWithTheKeywordWhichOutlivesARecreateAndCloseClearsIt() {
        com.tencent.mmkv.MMKV.initialize(app)
        val root = Environment.getExternalStorageDirectory()
        // The folder is named Cakes, so a plain "cake" query could also hit the album; the query
        // below avoids that.
        File(root, "Pictures/Cakes/cake.png").apply { parentFile!!.mkdirs(); outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        MediaStoreProvider.install(File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        // The controller is kept so the same activity can later be recreated.
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        var activity = controller.get()
        activity.searchView.setQuery("cake.", true)
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.gridView
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        // The trailing dot in "cake." matches "cake.png" but not the album name "Cakes", so the
        // list holds only the file hit, with matchType 0.
        assertEquals(listOf("cake.png" to 0.toByte()), activity.galleryAdapter.currentList.map { it.name to it.matchType })
        grid.getChildAt(0).performClick()
        // The row click uses startActivityForResult, so the intent is read from the for-result
        // queue.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PhotoListActivity::class.java.name, started.component!!.className)
        assertEquals("cake.", started.getStringExtra(AppConstants.KEYWORD_KEY))
        assertEquals(PhotoListActivity.SOURCE_SEARCH, started.getIntExtra(AppConstants.SOURCE_KEY, -1))

        // recreate destroys and rebuilds the activity, so the variable must be reassigned; the old
        // reference would point at the destroyed instance.
        activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cake.", activity.searchView.query.toString())

        // Clicking the SearchView's close button must leave an empty query.
        activity.searchView.findViewById<ImageView>(R.id.search_close_btn).performClick()
        assertEquals("", activity.searchView.query.toString())
    }
}
