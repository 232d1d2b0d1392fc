/*
 * Seeds three PNG files into DCIM/Camera and Pictures/Screenshots and installs a
 * MediaStoreProvider over both folders. It then loads the photos into MyApplication, which fills
 * its albumNames map. Album ids are looked up by folder path in that map. Each test drives a
 * screen and checks the files, the saved albumConfig or the albums that a fresh AlbumViewModel
 * loads. settle idles the main looper 20 times with 20 ms sleeps so background results reach the
 * main thread.
 */
package com.cytano.gallery.activity.album

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.album.api.MediaFile
import app.album.move.AlbumHelper
import app.album3.AlbumViewModel
import app.album.move.ShortcutHelper
import app.config.AlbumEntry
import app.config.AppConfig
import app.config.ShortcutInfo
import app.core.AppConstants
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.ExcludeAlbumActivity
import com.cytano.gallery.activity.browsing.ComicPhotoActivity
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.fragment.album.CoverSelectPhotoActivity
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import media.queryPhotos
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

/** Album jobs on two seeded folders (DCIM/Camera: a, b; Pictures/Screenshots: s), loaded as MainActivity loads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AlbumJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Getters rather than stored fields, so the lookup happens after seed has filled albumNames.
     */
    private val camera get() = albumId("$root/DCIM/Camera")
    private val shots get() = albumId("$root/Pictures/Screenshots")

    /**
     * Writes a real 4×3 PNG, creating missing folders first.
     */
    private fun image(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Matches the album whose stored path equals the given one; first throws if no album has it.
     */
    private fun albumId(path: String) = MyApplication.app.albumNames.entries.first { it.value == path }.key
    private fun photo(name: String) = MyApplication.app.photos.first { it.name == name }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Uses a new view model on every call, reading the current albumConfig, so changes saved
     * earlier in a test show up.
     */
    private fun albums() = AlbumViewModel(app).run { loadAlbums(AppConfig.config.albumConfig); settle(); getAlbumsLiveData().value!! }

    /**
     * Measures and lays out the list at 1080×1920 so the view holder at the position exists. It
     * clicks the child view with the given id, or the whole row when none is given.
     */
    private fun click(rv: RecyclerView, position: Int, child: Int = View.NO_ID) {
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == View.NO_ID) item else item.findViewById(child)).performClick()
        settle()
    }

    @Before
    fun seed() {
        // MMKV must be initialized before AppConfig's settings are read or changed below.
        MMKV.initialize(app)
        image("DCIM/Camera/a.png"); image("DCIM/Camera/b.png"); image("Pictures/Screenshots/s.png")
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        // Grants the media permissions before queryPhotos runs on the next line.
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        // Clears three lists of albumConfig, so choices saved in one test do not reach the next.
        AppConfig.config.albumConfig.apply { excludAlbums.clear(); ass.clear(); sort.clear() }
    }

    @Test
    fun movesASelectedPhotoIntoAnotherAlbum() {
        val intent = Intent().putExtra("albumId", shots).putExtra("albumName", "Screenshots")
        val activity = Robolectric.buildActivity(PhotoListActivity::class.java, intent).setup().get()
        // Selects only s.png, so the move acts on that one photo.
        activity.applyItem(activity.findItemById(photo("s.png").id))
        shadowOf(activity).clickMenuItem(R.id.move)
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        // Finds the camera album in buildAlbums' order over the same photos and config, then adds
        // one to get its position in the sheet's list.
        val target = AlbumHelper.buildAlbums(MyApplication.app.photos, AppConfig.config.albumConfig).indexOfFirst { it.albumId == camera } + 1
        click(sheet.getRecyclerView(), target)
        // The file must exist in the target folder and be gone from the source folder.
        assertTrue(File(root, "DCIM/Camera/s.png").exists())
        assertFalse(File(root, "Pictures/Screenshots/s.png").exists())
    }

    @Test
    fun chosenCoverIsSavedAndShownByTheAlbumList() {
        val b = photo("b.png")
        val activity = Robolectric.buildActivity(CoverSelectPhotoActivity::class.java, Intent().putExtra("albumId", camera)).setup().get()
        settle()
        // Looks up b.png's position in the adapter's current list by its media id.
        val position = activity.galleryAdapter.currentList.indexOfFirst { it.mediaId == b.id }
        click(activity.recyclerView, position, R.id.picker_image)
        // The chosen cover is checked after back, through the saved config and through a freshly
        // loaded album list.
        activity.onBackPressed()
        assertEquals(b.id, AppConfig.config.albumConfig.ass.single { it.albumId == camera }.imageId)
        assertEquals(b.uri, albums().first { it.albumId == camera }.uri)
    }

    @Test
    fun pinsAnAlbumShortcut() {
        // The album id goes in as a string, together with the label "Camera".
        ShortcutHelper.INSTANCE.createPhotoShortcut(app, ShortcutInfo(camera.toString(), "Camera", R.mipmap.ic_icon_circle, true))
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Camera", pinned.shortLabel)
        // The pinned shortcut's intent must carry "1" as its isPhoto extra.
        assertEquals("1", pinned.intent!!.getStringExtra("isPhoto"))
    }

    @Test
    fun hiddenAlbumLeavesTheAlbumTabAndIsListedOnTheHiddenPage() {
        assertTrue(albums().any { it.albumId == shots })
        // Adds the album to the exclusions and saves the config; a freshly loaded album list then
        // leaves it out.
        AppConfig.config.albumConfig.excludAlbums.add(AlbumEntry(shots, "$root/Pictures/Screenshots", false))
        AppConfig.save()
        assertFalse(albums().any { it.albumId == shots })
        val activity = Robolectric.buildActivity(ExcludeAlbumActivity::class.java).setup().get()
        settle()
        // The hidden page must list exactly the screenshots album.
        assertEquals(listOf(shots), activity.galleryAdapter.currentList.map { (it as com.cytano.gallery.activity.PickerAlbum).albumId })
        // Clicking the row's close view and going back brings the album back into the album list.
        click(activity.gridView, 0, R.id.close)
        activity.onBackPressed()
        assertTrue(albums().any { it.albumId == shots })
    }

    @Test
    fun comicReaderListsTheAlbumsPhotos() {
        val intent = Intent(app, ComicPhotoActivity::class.java).putExtra(AppConstants.albumIdKey, camera)
        val activity = Robolectric.buildActivity(ComicPhotoActivity::class.java, intent).setup().get()
        settle()
        // Compares names as a set, so the order of the two camera photos does not matter.
        assertEquals(setOf("a.png", "b.png"), (activity.gridView.adapter as androidx.recyclerview.widget.ListAdapter<*, *>).currentList
            .map { (it as app.album.api.Photo).name }.toSet())
    }
}
