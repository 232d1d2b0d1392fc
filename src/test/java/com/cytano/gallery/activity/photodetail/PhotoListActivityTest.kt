/*
 * Tests how PhotoListActivity picks and orders photos from MyApplication's library based on the
 * albumId extra. A regular album lists only its matching photos, while the built-in all and
 * category ids list every photo or only the videos. The options menu sorts, filters and changes
 * the grid. The menu test reopens the activity to show that its sort and grid choices persist
 * through AppConfig's timeLineConfig2.
 */
package com.cytano.gallery.activity.photodetail

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.album.api.Photo
import app.core.AppConstants
import com.cytano.gallery.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.config.AppConfig
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.preview.R

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PhotoListActivityTest {
    /**
     * The album argument is what the albumId extra is matched against; the id also forms the
     * content URI.
     */
    private fun photo(id: Long, name: String, album: Long) =
        Photo(id, name, 1, 0, 10, 0, 0, id * 1000, album, "", 0, 4, 3, Uri.parse("content://media/external/images/media/$id"), "", 0, "/sdcard/x/$name")

    @Test
    fun listsTheAlbumsPhotosOnly() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        MyApplication.app.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg", 7), photo(2, "b.jpg", 8), photo(3, "c.jpg", 7))) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PhotoListActivity::class.java)
            .putExtra("albumId", 7L).putExtra("albumName", "Holiday")
        val activity = Robolectric.buildActivity(PhotoListActivity::class.java, intent).setup().get()
        assertEquals(setOf(1L, 3L), activity.currentItems().map { it.id }.toSet())
        // applyItem on photo 3's item selects it, so selectedPhotos holds only that id.
        activity.applyItem(activity.findItemById(3L))
        assertEquals(listOf(3L), activity.selectedPhotos().map { it.id })
    }

    /** The album tab's built-in albums: Recent holds every photo, Videos the videos. */
    @Test
    fun builtInAlbumsListTheirPhotos() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        // Only this entry gets mediaType 3, and the category album must list just this one.
        val video = photo(2, "b.mp4", 8).apply { mediaType = 3 }
        MyApplication.app.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg", 7), video)) }
        // Opens the list for one album id and returns the set of ids shown.
        fun open(id: Long) = Robolectric.buildActivity(PhotoListActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), PhotoListActivity::class.java).putExtra("albumId", id)).setup().get()
            .currentItems().map { it.id }.toSet()
        assertEquals(setOf(1L, 2L), open(AppConstants.allAlbumId))
        assertEquals(setOf(2L), open(AppConstants.categoryAlbumId))
    }

    /** The menu's sort, order, video-only and grid choices reorder/filter the list and are kept for the next opening. */
    @Test
    fun menuSortsFiltersAndKeepsTheGrid() {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        com.tencent.mmkv.MMKV.initialize(ctx)
        // Resets the sort to none, descending, no filter and three columns, so the first menu pick
        // starts from a known state.
        AppConfig.config.timeLineConfig2.apply { sortField = AppConstants.offsetNone; descOrAsc = AppConstants.sortDesc; filterTypes = emptyList(); spanCount = 3 }
        val sized = { id: Long, name: String, size: Long -> photo(id, name, 7).apply { this.size = size } }
        MyApplication.app.photos.apply { clear(); addAll(listOf(sized(1, "a.jpg", 30), sized(2, "b.mp4", 10).apply { mediaType = 3 }, sized(3, "c.jpg", 20))) }
        val open = { Robolectric.buildActivity(PhotoListActivity::class.java, Intent(ctx, PhotoListActivity::class.java).putExtra("albumId", 7L)).setup().get() }
        val activity = open()
        val shown = { activity.currentItems().map { it.id } }
        val menu = { id: Int -> shadowOf(activity).clickMenuItem(id) }
        // In descending order, the name sort gives c, b, a, which are ids 3, 2, 1.
        menu(R.id.sortName); assertEquals(listOf(3L, 2L, 1L), shown())
        // sortOrder flips the direction, giving a, b, c.
        menu(R.id.sortOrder); assertEquals(listOf(1L, 2L, 3L), shown())
        // The size sort keeps the ascending order: 10, 20 and 30 bytes are ids 2, 3 and 1.
        menu(R.id.sortSize); assertEquals(listOf(2L, 3L, 1L), shown())
        // videoOnly toggles: the first pick shows only b.mp4, and the second shows all three
        // again.
        menu(R.id.videoOnly); assertEquals(listOf(2L), shown())
        menu(R.id.videoOnly); assertEquals(3, shown().size)
        menu(R.id.gridSelfChoose)
        val rv = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        // Picks position 1 in the grid dialog's list, which the reopened screen shows as two
        // columns.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val next = open()
        // A fresh activity still lists by ascending size and uses two columns, so both choices
        // were stored.
        assertEquals(listOf(2L, 3L, 1L), next.currentItems().map { it.id })
        assertEquals(2, (next.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_view).layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
    }
}
