/*
 * Drives the search screen end to end: real PNG files are written to emulated external storage and
 * indexed by the test media provider. They are then loaded into the application's photo list
 * before the activity starts, and a query is typed into its SearchView. Results arrive
 * asynchronously, so a polling helper pumps the main looper until the adapter holds the expected
 * count. The grid is then laid out by hand so that rows exist, and the album row's label and the
 * intent its click starts are checked. A query with no hits must leave the list empty.
 */
package com.cytano.gallery.activity.search

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.preview.R
import common.SearchResult
import java.io.File
import media.queryPhotos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.MediaStoreProvider

/** MainActivity's search screen: a query typed into its SearchView lists matching files and albums; an album hit opens PhotoListActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SearchActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Root of emulated storage; files written under it are what MediaStoreProvider exposes to
     * queryPhotos.
     */
    private val root = Environment.getExternalStorageDirectory()

    /**
     * Writes a 4-by-3 PNG at the given path under root, creating missing parent folders first, and
     * returns the File.
     */
    private fun image(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Polls up to 50 rounds, each draining the main looper and then sleeping 20 ms. It returns as
     * soon as the adapter's current list has the expected size. After the last round it returns
     * whatever list is there, so the caller's assertion reports the mismatch.
     */
    private fun settle(activity: SearchActivity, expected: Int): List<SearchResult> {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.galleryAdapter.currentList.size == expected) return activity.galleryAdapter.currentList
            Thread.sleep(20)
        }
        return activity.galleryAdapter.currentList
    }

    @Test
    fun queryListsFileAndAlbumAndAlbumHitOpensTheAlbum() {
        // MMKV is initialized before any activity or photo loading runs.
        com.tencent.mmkv.MMKV.initialize(app)
        // sea.png sits in folder Holiday, so "holiday" hits that album. holiday_cake.png hits by
        // file name, and dog.png matches neither, which is why exactly two results are expected.
        image("DCIM/Holiday/sea.png"); image("Pictures/Other/holiday_cake.png"); image("Pictures/Other/dog.png")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        // Loads the provider's rows into the application's photo list before the activity is
        // built.
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.searchView.setQuery("holiday", true)
        val results = settle(activity, 2)
        // matchType 1 marks the album hit and 0 the file-name hit. The results are compared as a
        // set, so their order does not matter.
        assertEquals(setOf("Holiday" to 1.toByte(), "holiday_cake.png" to 0.toByte()), results.map { it.name to it.matchType }.toSet())
        val grid = activity.gridView
        // With no window attached the grid never lays itself out; measuring and laying it out by
        // hand creates the two child rows.
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        assertEquals(2, grid.childCount)
        // The album row is picked by the SearchResult stored in its tag rather than by position,
        // since the order is not fixed.
        val albumRow = (0 until 2).map { grid.getChildAt(it) }.first { (it.tag as SearchResult).matchType == 1.toByte() }
        assertEquals(app.getString(R.string.album), albumRow.findViewById<TextView>(R.id.searchItemTpye).text.toString())

        albumRow.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PhotoListActivity::class.java.name, started.component!!.className)
        val sea = MyApplication.app.photos.first { it.name == "sea.png" }
        // sea.png is the only photo in Holiday, so its albumId is the id the album row must pass
        // on.
        assertEquals(sea.albumId, started.getLongExtra("albumId", -1))
        assertEquals("Holiday", started.getStringExtra("albumName"))
        assertEquals(PhotoListActivity.SOURCE_SEARCH, started.getIntExtra("source", -1))

        activity.searchView.setQuery("zebra", true)
        // Waiting for size 0 makes settle poll until the two earlier results have been replaced.
        assertTrue(settle(activity, 0).isEmpty())
    }
}
