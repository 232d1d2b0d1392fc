/*
 * Exercises ComicPhotoActivity's long-press sort dialog, its file-type filter, and the favourites
 * and video views over two PNGs in DCIM/Camera. Setup writes the images, loads the library into
 * `MyApplication.app` and stores the album-name map in `MapParcelStore`. Each test opens the
 * activity on an album id and reads the grid adapter's current list back as file names. Sort and
 * filter settings live in the shared `AppConfig` and `AlbumSortStore`, so the constructor
 * snapshots them and `restore` writes them back after every test.
 */
package com.cytano.gallery.activity.browsing

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.test.core.app.ApplicationProvider
import app.album.api.Photo
import app.config.AppConfig
import app.core.AppConstants
import app.event.StringMapParcel
import app.store.AlbumSortStore
import app.store.HiddenAlbums
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import media.MapParcelStore
import media.queryPhotos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/** The comic reader's long-press jobs on DCIM/Camera (a.png, b.png). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ComicPhotoActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Finds the key whose value is the Camera folder's absolute path; `first` throws if the
     * library is not loaded.
     */
    private val camera get() = MyApplication.app.albumNames.entries.first { it.value == "$root/DCIM/Camera" }.key
    /**
     * JUnit creates a new instance per test, so this captures the settings as each test begins.
     */
    private val saved = AppConfig.config.photoConfig.run { Triple(sortField, descOrAsc, filterTypes) }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    /**
     * Casts each list item to `Photo` and keeps its name.
     */
    private fun names(a: ComicPhotoActivity) = (a.gridView.adapter as ListAdapter<*, *>).currentList.map { (it as Photo).name }
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Lays out the newest dialog's list so row `index` has a bound holder, then clicks it.
     */
    private fun pick(index: Int) {
        val rv = dialog().getRecyclerView().apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick(); settle()
    }

    @Before
    fun seed() {
        MMKV.initialize(app)
        listOf("a.png", "b.png").forEach { n -> File(root, "DCIM/Camera/$n").apply { parentFile!!.mkdirs() }.outputStream()
            .use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        MediaStoreProvider.install(File(root, "DCIM"))
        shadowOf(app).grantPermissions(*AppConfig.mediaPermissions)
        // Replaces the app's photo list with the provider's rows, which also fills `albumNames`
        // used by `camera`.
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        MapParcelStore.set(StringMapParcel(MyApplication.app.albumNames))
    }

    @After
    fun restore() {
        AppConfig.config.photoConfig.apply { sortField = saved.first; descOrAsc = saved.second; filterTypes = saved.third }
        // Also drops any per-album sort saved with "this album alone".
        AppConfig.save(); AlbumSortStore.remove("$root/DCIM/Camera")
    }

    private fun open(album: Long = camera) = Robolectric.buildActivity(ComicPhotoActivity::class.java,
        Intent(app, ComicPhotoActivity::class.java).putExtra(AppConstants.albumIdKey, album)).setup().get().also { settle() }

    /** Sorts by file name, descending, for this album alone ([own]) or as every album's default. */
    private fun sortByNameDescending(own: Boolean): ComicPhotoActivity {
        // Sets a starting sort field and order and clears the type filter; under these settings
        // the grid lists a.png before b.png.
        AppConfig.config.photoConfig.apply { sortField = AppConstants.flagOne; descOrAsc = AppConstants.byteOne; filterTypes = listOf() }
        val activity = open()
        assertEquals(listOf("a.png", "b.png"), names(activity))
        activity.gridView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
            .findViewHolderForAdapterPosition(0).let { it as PhotoViewHolder }.imageView.performLongClick()
        // Row 0 of the long-press menu opens the sort dialog.
        pick(0)
        val view = dialog().getCustomView()
        // The `ping_sort` switch chooses between this album only and every album's default.
        view.findViewById<SwitchCompat>(R.id.ping_sort).isChecked = own
        view.findViewById<RadioGroup>(R.id.sort_field_group).check(R.id.sort_field_file_name)
        view.findViewById<RadioGroup>(R.id.sort_type_group).check(R.id.sort_type_desc_btn)
        // Confirming reloads the grid, so both callers expect b.png before a.png.
        dialog().getActionButton(WhichButton.POSITIVE).performClick(); settle()
        return activity
    }

    @Test
    fun photoSortReloadsTheGridInTheChosenOrder() {
        assertEquals(listOf("b.png", "a.png"), names(sortByNameDescending(own = true)))
    }

    /** Without "this album alone" the choice becomes the default sort field that the grid sorts by. */
    @Test
    fun photoSortForAllAlbumsSetsTheDefaultSortField() {
        // Read first so the test can show that sorting for all albums leaves the group setting
        // alone.
        val group = AppConfig.config.photoConfig.group
        assertEquals(listOf("b.png", "a.png"), names(sortByNameDescending(own = false)))
        assertEquals(group, AppConfig.config.photoConfig.group)
    }

    @Test
    fun fileFilterSelectAllReloadsTheEmptiedGrid() {
        AppConfig.config.photoConfig.filterTypes = listOf(AppConstants.levelOne) // gifs only: the pngs are filtered out
        val activity = open()
        assertEquals(listOf<String>(), names(activity))
        activity.gridView.rootView.findViewById<android.view.View>(R.id.not_found_button).performClick() // the empty grid's button
        // Row 1 of the dialog opened by the empty-grid button leads to the type filter. Its
        // neutral button selects every type, giving four types and both PNGs.
        pick(1)
        dialog().getActionButton(WhichButton.NEUTRAL).performClick(); settle()
        assertEquals(setOf("a.png", "b.png"), names(activity).toSet())
        assertEquals(4, AppConfig.config.photoConfig.filterTypes.size)
    }

    /** The favourites and video views list their items, and the library keeps each in its own album. */
    @Test
    fun favouritesAndVideoViewsLeaveEveryItemInItsAlbum() {
        // Adds a 64-byte v.mp4, then serves and queries the folder again so the library contains a
        // video.
        File(root, "DCIM/Camera/v.mp4").writeBytes(ByteArray(64))
        MediaStoreProvider.install(File(root, "DCIM"))
        MyApplication.app.replacePhotos(queryPhotos(context = app))
        val a = MyApplication.app.photos.first { it.name == "a.png" }.id.toString()
        // Toggles the mark on a.png by its id. The `finally` block toggles it back even when an
        // assertion fails, so the mark does not reach other tests.
        HiddenAlbums.toggle(a)
        try {
            assertEquals(listOf("a.png"), names(open(AppConstants.markedAlbumId)))
            assertEquals(listOf("v.mp4"), names(open(AppConstants.categoryAlbumId)))
        } finally {
            HiddenAlbums.toggle(a)
        }
        // All three items still carry the Camera album id, so neither view moved anything.
        assertEquals(setOf(camera), MyApplication.app.photos.map { it.albumId }.toSet())
    }
}
