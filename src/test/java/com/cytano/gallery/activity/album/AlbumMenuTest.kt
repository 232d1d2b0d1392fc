/*
 * Drives the album tab of MainActivity under Robolectric. Each test writes three small PNGs to
 * external storage, serves them through the test media provider, resets the album settings and
 * opens the tab. It then long-presses an album tile and picks a menu row by its position. The
 * helpers build on each other: `cell` lays out the grid and finds a tile by album name, and `menu`
 * long-presses that tile's image, clicks a row and returns the newest dialog. Results are read
 * from the adapter's current list, the shared `AppConfig` album settings, files on disk and the
 * next started activity.
 */
package com.cytano.gallery.activity.album

import android.app.Application
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.album.api.PhotoBatch
import app.config.AppConfig
import app.core.AppConstants
import app.file.FileUtils
import app.album.move.AlbumHelper
import app.store.PhotoDataStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.MainActivity
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.browsing.ComicPhotoActivity
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.activity.privacy.PrivacyAlbumActivity
import com.cytano.gallery.fragment.album.CoverSelectPhotoActivity
import com.cytano.gallery.preview.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** The album tab's long-press menu, run on MainActivity over DCIM/Camera (a, b) and Pictures/Screenshots (s). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AlbumMenuTest {
    /**
     * The Robolectric application context, used to start MMKV, grant permissions and find the
     * app's `recycle_bin` folder.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * External storage root; every fixture path and expected path is built from it, e.g.
     * `$root/DCIM/Camera`.
     */
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Set in `launch` and read by every helper to reach views and the album fragment.
     */
    private lateinit var a: MainActivity

    /**
     * Runs the main looper 20 times with 20 ms sleeps in between, about 400 ms in total. Work that
     * background threads post back to the main thread after one idle is picked up by a later idle.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Creates parent folders and writes a real 4x3 PNG. The details test adds these file lengths
     * together, so the files must not be empty.
     */
    private fun image(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Before
    fun launch() {
        // MMKV must be started before `AppConfig` or the stores read or write anything.
        MMKV.initialize(app)
        image("DCIM/Camera/a.png"); image("DCIM/Camera/b.png"); image("Pictures/Screenshots/s.png")
        // Serves DCIM and Pictures, which gives the tab its Camera and Screenshots albums.
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        // Grants the media permissions plus all-files access in one call.
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        AppConfig.setAgreement(true)
        // Overwrites any saved photo batch with an empty one.
        PhotoDataStore.save(PhotoBatch(emptyList<Any>()))
        // Empties the hidden, pinned-order and `ass` lists and saves them. The pin and hide tests
        // compare these lists to exactly `listOf(shots)`, which only holds if they start empty.
        AppConfig.config.albumConfig.apply { excludAlbums.clear(); sort.clear(); ass.clear() }
        AppConfig.save()
        // the layout is inflated off the main thread: settle until it is in place
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { m -> var n = 0; do settle() while (m.findViewById<View>(R.id.nav_view) == null && ++n < 20) }
        // Switches to the album tab, which puts `albumFream` and its adapter in place.
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.bottom_album; settle()
    }

    /**
     * A getter, so every read sees the adapter's list after the latest action rather than a
     * snapshot.
     */
    private val list get() = a.albumFream.galleryAdapter!!.currentList
    /**
     * Throws if no album has that name.
     */
    private fun id(name: String) = list.first { it.albumsName == name }.albumId

    /**
     * Measures and lays out the grid at 1080x1920 so its view holders are bound. Without this,
     * `findViewHolderForAdapterPosition` returns null and the `!!` throws. An unknown name gives
     * index -1 and also fails there.
     */
    private fun cell(name: String): View {
        val rv = a.albumFream.rv
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(list.indexOfFirst { it.albumsName == name })!!.itemView
    }

    /**
     * The same layout step for a dialog's list; `row` is the adapter position.
     */
    private fun clickRow(rv: RecyclerView, row: Int) {
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick(); settle()
    }

    /**
     * Returns whatever dialog is newest after the click. That is the one the entry opened, e.g.
     * the details dialog for row 6, or still the menu if the entry opened none.
     */
    private fun menu(album: String, item: Int): MaterialDialog {
        cell(album).findViewById<View>(R.id.p_image).performLongClick(); settle()
        clickRow((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView(), item)
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /**
     * Collects text depth-first, each view before its children. This lets tests search a dialog's
     * content without knowing its layout ids.
     */
    private fun View.texts(): List<String> = (if (this is TextView) listOf(text.toString()) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList())

    /**
     * Each call removes one intent from the queue, so the calls must follow the actions in order.
     */
    private fun started() = shadowOf(a).nextStartedActivity

    @Test
    fun tapsAndMenuEntriesOpenTheirScreensForTheAlbum() {
        val camera = id("Camera")
        // A plain tap on a tile opens the photo list with both the album id and the name as
        // extras.
        cell("Camera").findViewById<View>(R.id.p_image).performClick(); settle()
        started().let { assertEquals(PhotoListActivity::class.java.name, it.component!!.className); assertEquals(camera, it.getLongExtra("albumId", 0)); assertEquals("Camera", it.getStringExtra("albumName")) }
        // Row 0 opens the reader and row 8 opens cover selection, both carrying the Camera album
        // id.
        menu("Camera", 0)
        started().let { assertEquals(ComicPhotoActivity::class.java.name, it.component!!.className); assertEquals(camera, it.getLongExtra(AppConstants.albumIdKey, 0)) }
        menu("Camera", 8)
        started().let { assertEquals(CoverSelectPhotoActivity::class.java.name, it.component!!.className); assertEquals(camera, it.getLongExtra("albumId", 0)) }
        // `autoRefresh(0)` starts pull-to-refresh at once; the test expects it to start the
        // private album screen.
        a.albumFream.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh(0); settle()
        assertEquals(PrivacyAlbumActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun detailsShowNameCountsSizeAndPath() {
        // Row 6 opens details. The expected size is the sum of both PNG lengths formatted by
        // `FileUtils.formatFileSize`, and each line is laid out as label, two spaces, colon, two
        // spaces, value.
        val d = menu("Camera", 6)
        val texts = d.window!!.decorView.texts()
        val size = File(root, "DCIM/Camera/a.png").length() + File(root, "DCIM/Camera/b.png").length()
        // Passing the collected texts as the message shows everything found if the name line is
        // missing.
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.name) + "  :  Camera"))
        assertTrue(texts.contains(a.getString(R.string.photo) + "  :  2") && texts.contains(a.getString(R.string.video) + "  :  0"))
        assertTrue(texts.contains(a.getString(R.string.file_size) + "  :  " + FileUtils.formatFileSize(size)))
        assertTrue(texts.contains(a.getString(R.string.file_path) + "  :  $root/DCIM/Camera"))
        (ShadowDialog.getLatestDialog() as MaterialDialog).dismiss()
        menu("Camera", 2) // media info: count and folder
        // Matches a single text holding both the count 2 and the folder path.
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).window!!.decorView.texts().any { it.startsWith("2") && it.endsWith("$root/DCIM/Camera") })
    }

    @Test
    fun pinPutsTheAlbumFirstAndUnpinRestores() {
        val shots = id("Screenshots")
        // Row 7 pins the album.
        menu("Screenshots", 7)
        assertEquals(shots, list.first { it.isRegularAlbum }.albumId) // first after the built-in albums
        // The pinned order holds just this album's id.
        assertEquals(listOf(shots), AppConfig.config.albumConfig.sort)
        assertEquals(View.VISIBLE, cell("Screenshots").findViewById<View>(R.id.isTop).visibility)
        // The same row 7 now unpins. No following dialog is needed, so the row is clicked
        // directly.
        cell("Screenshots").findViewById<View>(R.id.p_image).performLongClick(); settle()
        clickRow((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView(), 7)
        assertTrue(AppConfig.config.albumConfig.sort.isEmpty())
        assertFalse(list.first { it.isRegularAlbum }.albumId == shots)
    }

    @Test
    fun hideRemovesTheAlbumFromTheTab() {
        val shots = id("Screenshots")
        // Row 5 hides the album; the hidden list stores album objects, so their ids are compared.
        menu("Screenshots", 5)
        assertEquals(listOf(shots), AppConfig.config.albumConfig.excludAlbums.map { it.id })
        assertFalse(list.any { it.albumId == shots })
        // `AppConfig` is saved, so the hidden entry would otherwise carry over until the next
        // `launch`.
        AppConfig.config.albumConfig.excludAlbums.clear(); AppConfig.save()
    }

    @Test
    fun renameMovesTheAlbumAndDeleteEmptiesIt() {
        // Row 1 asks for a new name. Confirming "Trip" moves both files into DCIM/Trip.
        val input = menu("Camera", 1)
        input.getInputField().setText("Trip")
        input.getActionButton(WhichButton.POSITIVE).performClick(); settle()
        val trip = Environment.getExternalStoragePublicDirectory("DCIM/Trip")
        assertTrue(File(trip, "a.png").exists() && File(trip, "b.png").exists())
        // Row 3 asks for confirmation. On OK, s.png leaves its folder and lands in the recycle bin
        // under a name that ends in `_s.png`.
        menu("Screenshots", 3).getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertFalse(File(root, "Pictures/Screenshots/s.png").exists())
        assertTrue(app.getExternalFilesDir("recycle_bin")!!.list()!!.any { it.endsWith("_s.png") })
    }

    @Test
    fun selectModeDeletesTheWholeAlbum() {
        // Row 10 starts select mode with this album already selected, which shows the toolbar's
        // delete action.
        menu("Screenshots", 10)
        assertEquals(listOf(id("Screenshots")), a.albumFream.galleryAdapter!!.selectedIds)
        assertTrue(a.toolbar.menu.findItem(R.id.delete).isVisible)
        a.toolbar.menu.performIdentifierAction(R.id.delete, 0); settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertFalse(File(root, "Pictures/Screenshots/s.png").exists())
        assertFalse(list.any { it.albumsName == "Screenshots" }) // its tile goes without a restart
        // Camera's files are untouched, so only the selected album's media is removed.
        assertTrue(File(root, "DCIM/Camera/a.png").exists())
    }

    @Test
    fun moveToPutsTheAlbumsPhotosIntoAnotherAlbum() {
        // Row 4 opens a sheet of target albums.
        val sheet = menu("Screenshots", 4)
        // The clicked row is Camera's index in `AlbumHelper.buildAlbums` plus one, because the
        // sheet puts one row ahead of the album list. If Camera is at index 0, row 1 is clicked.
        clickRow(sheet.getRecyclerView(), AlbumHelper.buildAlbums(MyApplication.app.photos, AppConfig.config.albumConfig).indexOfFirst { it.albumsName == "Camera" } + 1)
        assertTrue(File(root, "DCIM/Camera/s.png").exists())
        assertFalse(File(root, "Pictures/Screenshots/s.png").exists())
        assertFalse(sheet.isShowing) // the media rows follow the scanner's callback, which Robolectric never makes
    }

    @Test
    fun cleanUpSendsTheAlbumsMediaToTheRecycleBin() {
        // Row 9 confirms a clean-up of Camera: both of its files go to the recycle bin and its
        // tile is gone, while Screenshots is untouched.
        menu("Camera", 9).getActionButton(WhichButton.POSITIVE).performClick(); settle()
        assertFalse(File(root, "DCIM/Camera/a.png").exists() || File(root, "DCIM/Camera/b.png").exists())
        assertTrue(app.getExternalFilesDir("recycle_bin")!!.list()!!.let { bin -> bin.any { it.endsWith("_a.png") } && bin.any { it.endsWith("_b.png") } })
        assertFalse(list.any { it.albumsName == "Camera" })
        assertTrue(File(root, "Pictures/Screenshots/s.png").exists())
    }
}
