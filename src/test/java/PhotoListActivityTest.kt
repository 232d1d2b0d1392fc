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

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PhotoListActivityTest {
    private fun photo(id: Long, name: String, album: Long) =
        Photo(id, name, 1, 0, 10, 0, 0, id * 1000, album, "", 0, 4, 3, Uri.parse("content://media/external/images/media/$id"), "", 0, "/sdcard/x/$name")

    @Test
    fun listsTheAlbumsPhotosOnly() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        MyApplication.instance.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg", 7), photo(2, "b.jpg", 8), photo(3, "c.jpg", 7))) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PhotoListActivity::class.java)
            .putExtra("albumId", 7L).putExtra("albumName", "Holiday")
        val activity = Robolectric.buildActivity(PhotoListActivity::class.java, intent).setup().get()
        assertEquals(setOf(1L, 3L), activity.currentItems().map { it.dateAdded }.toSet())
        activity.applyItem(activity.findItemById(3L))
        assertEquals(listOf(3L), activity.selectedPhotos().map { it.id })
    }

    /** The album tab's built-in albums: Recent holds every photo, Videos the videos. */
    @Test
    fun builtInAlbumsListTheirPhotos() {
        com.tencent.mmkv.MMKV.initialize(ApplicationProvider.getApplicationContext())
        val video = photo(2, "b.mp4", 8).apply { mediaType = 3 }
        MyApplication.instance.photos.apply { clear(); addAll(listOf(photo(1, "a.jpg", 7), video)) }
        fun open(id: Long) = Robolectric.buildActivity(PhotoListActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), PhotoListActivity::class.java).putExtra("albumId", id)).setup().get()
            .currentItems().map { it.dateAdded }.toSet()
        assertEquals(setOf(1L, 2L), open(AppConstants.allAlbumId))
        assertEquals(setOf(2L), open(AppConstants.categoryAlbumId))
    }
}
