/*
 * Drives the history screen through Robolectric as a user would. The @Before step writes a small
 * PNG and a 16-byte mp4 under DCIM/H, stores two history records that point at them, starts
 * HistoryImageActivity and waits until both are listed. Each test then taps, long-presses or picks
 * toolbar menu items, and checks the intent that was started, the toolbar title or what the
 * adapter lists. listed reads the adapter's buckets, so every check reflects what the screen would
 * draw. The @After step writes back an empty history and a cleared type filter so no state reaches
 * the next test.
 */
package com.cytano.gallery.activity.latestimage

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import media.queryPhotos
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.config.PinStorage
import app.event.HistoryImages
import app.store.HistoryImagesStore
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.latestimage.viewpager.HistoryImageViewPageActivity
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import history.HistoryRecord
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The history screen's own jobs: open a record, select one then all and back out, the type filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class HistoryImageJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Robolectric's external storage root; all test media is written beneath it.
     */
    private val root = Environment.getExternalStorageDirectory()
    private lateinit var history: HistoryImageActivity

    /**
     * Polls up to 100 times: it runs queued main-looper work, stops once the condition holds, and
     * otherwise sleeps 20 ms so background loads can post their results. It returns silently after
     * about two seconds of sleeping, so a timeout shows up as the assertion that follows failing.
     */
    private fun settle(until: () -> Boolean) { repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(20) } }
    /**
     * File names of every item in every bucket, in adapter order.
     */
    private fun listed() = (history.recyclerView!!.adapter as HistoryImageAdapter).buckets.flatMap { it.images }.map { File(it.path).name }
    /**
     * Measures and lays the list out at 1080x1920 first, because a RecyclerView creates no child
     * views until it is laid out. It then returns the child whose adapter item path ends with the
     * name, and throws if no such child is on screen.
     */
    private fun cell(name: String) = history.recyclerView!!.run {
        measure(1080, 1920); layout(0, 0, 1080, 1920)
        (0 until childCount).map { getChildAt(it) }.first { v -> (adapter as HistoryImageAdapter).imageAt(getChildAdapterPosition(v)).path.endsWith(name) }
    }
    /**
     * Fires the toolbar menu item as a tap would, then drains the main looper so the work its
     * handler posted finishes before the test reads state.
     */
    private fun menu(id: Int) { history.toolbar!!.menu.performIdentifierAction(id, 0); shadowOf(Looper.getMainLooper()).idle() }

    @Before
    fun open() {
        // MMKV has to be initialized before any MMKV-backed store is read or written.
        MMKV.initialize(app)
        PinStorage.savePin("")
        // Starts from an empty type filter; the settle below expects both files to show under it.
        AppConfig.config.photoConfig.filterTypes = ArrayList()
        // A real 4x3 PNG, so the file decodes as an image; the mp4 beside it is only 16 zero
        // bytes.
        val a = File(root, "DCIM/H/a.png").apply { parentFile!!.mkdirs(); outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val v = File(root, "DCIM/H/v.mp4").apply { writeBytes(ByteArray(16)) }
        // Record ids are strings; the tap test expects "11" to come back as the Long extra 11.
        HistoryImagesStore.save(HistoryImages(mutableListOf(HistoryRecord("11", "u-a", a.absolutePath), HistoryRecord("12", "u-v", v.absolutePath))))
        history = Robolectric.buildActivity(HistoryImageActivity::class.java).setup().get()
        // Both records must be listed before any test acts on the screen.
        settle { listed().size == 2 }
    }

    @After
    fun clean() { HistoryImagesStore.save(HistoryImages()); AppConfig.config.photoConfig.filterTypes = ArrayList(); AppConfig.save() }

    @Test
    fun tappingARecordOpensItInThePager() {
        // Clicking the a.png cell must start the pager for result with the record's id parsed to
        // Long, its UUID and the FROM_HISTORY flag.
        cell("a.png").performClick()
        val started = shadowOf(history).nextStartedActivityForResult.intent
        assertEquals(HistoryImageViewPageActivity::class.java.name, started.component!!.className)
        assertEquals(11L, started.getLongExtra("imageId", -1))
        assertEquals("u-a", started.getStringExtra("fileUUID"))
        assertTrue(started.getBooleanExtra(IntentKeys.FROM_HISTORY, false))
    }

    @Test
    fun longPressSelectsThenSelectAllAndBackClears() {
        // A long press enters selection mode with that item selected; the title then counts
        // selected items over the total.
        cell("a.png").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val selected = history.getString(R.string.selected)
        assertEquals("$selected(1/2)", history.toolbar!!.title.toString())
        menu(R.id.select_all)
        assertEquals("$selected(2/2)", history.toolbar!!.title.toString())
        // Once every item is selected, the same menu item is retitled to deselect all, so it acts
        // as a toggle.
        assertEquals(history.getString(R.string.deselect_all), history.toolbar!!.menu.findItem(R.id.select_all).title.toString())
        // Back leaves selection mode instead of closing the screen: the selection empties, the
        // title returns to browser history and the activity keeps running.
        history.onBackPressed()
        assertTrue(HistoryImageActivity.getSelectedItems(history.recyclerView!!).isEmpty())
        assertEquals(history.getString(R.string.browser_history), history.toolbar!!.title.toString())
        assertTrue(!history.isFinishing)
    }

    /** Indexes a.png in the media provider and the library, and lists it in the history under its real id. */
    private fun indexedA(): Long {
        // Backs the media provider with the DCIM/H folder and grants the media permissions so that
        // queryPhotos can read it; the library is then replaced with the query result.
        MediaStoreProvider.install(File(root, "DCIM/H")); shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val a = MyApplication.app.photos.first { it.name == "a.png" }.id
        // Rewrites the history as a single record keyed by the library's real id, so share and
        // delete can build a content URI for it.
        HistoryImagesStore.save(HistoryImages(mutableListOf(HistoryRecord(a.toString(), "u-a", File(root, "DCIM/H/a.png").absolutePath))))
        HistoryImageActivity.restartLoading(history); settle { listed() == listOf("a.png") }
        // Leaves a.png selected, so the selection bar's buttons act on it.
        cell("a.png").performLongClick(); shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    @Test
    fun selectionBarSharesTheChosenImage() {
        val a = indexedA()
        history.findViewById<View>(R.id.share).performClick()
        // Share goes through a chooser that wraps the send intent; its stream is the media content
        // URI built from the id that indexedA returned.
        val chooser = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://media/external/images/media/$a", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun selectionBarDeletesTheChosenImageToTheBin() {
        val a = indexedA()
        history.findViewById<View>(R.id.delete).performClick(); shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick(); settle { listed().isEmpty() }
        assertFalse(File(root, "DCIM/H/a.png").exists())
        assertTrue(app.getExternalFilesDir("recycle_bin")!!.list()!!.any { it.endsWith("_a.png") })
        assertTrue(MyApplication.app.photos.none { it.id == a } && listed().isEmpty())
    }

    @Test
    fun typeFilterShowsImagesThenVideosThenAll() {
        // Each tap on the filter item moves one step through a cycle: images only, then videos
        // only, then both again. Each step is awaited before it is checked.
        menu(R.id.fileTypeFilter); settle { listed() == listOf("a.png") }
        assertEquals(listOf("a.png"), listed())
        menu(R.id.fileTypeFilter); settle { listed() == listOf("v.mp4") }
        assertEquals(listOf("v.mp4"), listed())
        menu(R.id.fileTypeFilter); settle { listed().size == 2 }
        assertEquals(setOf("a.png", "v.mp4"), listed().toSet())
    }
}
